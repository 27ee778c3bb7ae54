/*
 * Callbacks reporting a device's session being added or removed.
 */
package app.session4;

import app.devices2.DeviceInfo;

public interface SessionListener {

    void onSessionAdded(DeviceInfo device);

    void onSessionRemoved(DeviceInfo device);
}
