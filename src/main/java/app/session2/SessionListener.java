/*
 * Notified when a remote device connects or disconnects, with the command string involved.
 */
package app.session2;

import app.devices2.DeviceInfo;

import app.network2.NetworkInfo2;

public interface SessionListener {
    void onPeerConnected(NetworkInfo2 networkInfo, DeviceInfo remote, String command);

    void onPeerDisconnected(DeviceInfo remote, String command);
}
