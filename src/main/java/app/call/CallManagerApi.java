/*
 * Declares the call-state operations handed out through CallSessionHandle. They cover looking up
 * call records and the active count, reading and setting the audio route, and starting, ending,
 * cancelling or queuing a call for a device.
 */
package app.call;

import app.call2.CallStatus;
import app.devices2.DeviceInfo;
import voice.AudioRouting.AudioRoute;

public interface CallManagerApi {

	CallStatus findRecord(DeviceInfo device);

	DeviceInfo getCurrentRecord();

	boolean isRecordActive(DeviceInfo device);

	AudioRoute getLastEvent();

	void postEvent(AudioRoute event);

	int getCallCount();

	CallContext getCallAt(int index);

	void cancelCall(DeviceInfo device);

	void startCall(DeviceInfo device);

	void endCall(DeviceInfo device);

	void enqueueRequest(DeviceInfo device);

	boolean isIdle();
}
