/*
 * Implements CallManagerApi purely by delegation. Record queries go to the app.call2 CallManager,
 * audio route reads and writes go to the AudioRouter, and call actions become CallListener
 * notifications. It keeps no state of its own, so its answers are only as current as those three
 * objects.
 */
package app.call;

import app.audio.AudioRouter;
import app.call.state.CallListener;
import app.call2.CallStatus;
import app.devices2.DeviceInfo;
import voice.AudioRouting.AudioRoute;

public class CallManager implements CallManagerApi {

	private final app.call2.CallManager recordDatabase;
	private final CallListener stateController;
	private final AudioRouter statusReader;

	public CallManager(app.call2.CallManager recordDatabase, CallListener stateController, AudioRouter statusReader) {
		super();

		this.recordDatabase = recordDatabase;
		this.stateController = stateController;
		this.statusReader = statusReader;
	}

	@Override
	public CallStatus findRecord(DeviceInfo device) {

		return this.recordDatabase.getCallStatus(device);
	}

	@Override
	public boolean isRecordActive(DeviceInfo device) {

		return this.recordDatabase.isWaitingAnswer(device);
	}

	@Override
	public DeviceInfo getCurrentRecord() {

		return this.recordDatabase.peekIncoming();
	}

	@Override
	public AudioRoute getLastEvent() {

		return this.statusReader.getRoute();
	}

	@Override
	public void postEvent(AudioRoute event) {

		this.statusReader.setRoute(event);
	}

	@Override
	public int getCallCount() {

		return this.recordDatabase.getActiveCount();
	}

	/**
	 * The index is passed unchanged to getCallById.
	 */
	@Override
	public CallContext getCallAt(int index) {

		return this.recordDatabase.getCallById(index);
	}

	/**
	 * Each action maps to one listener callback: cancelCall reports ended, startCall reports
	 * answered, endCall reports rejected and enqueueRequest reports started.
	 */
	@Override
	public void cancelCall(DeviceInfo device) {

		this.stateController.onCallEnded(device);
	}

	@Override
	public void startCall(DeviceInfo device) {

		this.stateController.onCallAnswered(device);
	}

	@Override
	public void endCall(DeviceInfo device) {

		this.stateController.onCallRejected(device);
	}

	@Override
	public void enqueueRequest(DeviceInfo device) {

		this.stateController.onCallStarted(device);
	}

	/**
	 * Answers with the router's Bluetooth availability check.
	 */
	@Override
	public boolean isIdle() {

		return this.statusReader.isBluetoothAvailable();
	}
}
