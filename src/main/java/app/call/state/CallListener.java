/*
 * Callbacks for the four call lifecycle events, each given the device involved.
 */
package app.call.state;

import app.devices2.DeviceInfo;

public interface CallListener {

    void onCallStarted(DeviceInfo user);

    void onCallAnswered(DeviceInfo user);

    void onCallRejected(DeviceInfo user);

    void onCallEnded(DeviceInfo user);

}
