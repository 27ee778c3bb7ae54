/*
 * Holds the user and network details a peer advertises, with equality and hashing over every field
 * except the device, so two records carrying the same advertised values compare equal whatever
 * device object they came with.
 */
package app.wifidirect2;

import android.net.wifi.p2p.WifiP2pDevice;

import app.files.ObjectUtils;

public class PeerInfo {
    public WifiP2pDevice device;
    public String networkGroup;
    public String networkHost;
    public String userName;
    public long userId;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PeerInfo peerInfo = (PeerInfo) o;

        // Compare all fields but the device
        return userId == peerInfo.userId
                && ObjectUtils.equals(userName, peerInfo.userName)
                && ObjectUtils.equals(networkHost, peerInfo.networkHost)
                && ObjectUtils.equals(networkGroup, peerInfo.networkGroup);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit userId into an int by XORing its high and low halves, e.g. userId
        // 2^32+1 gives 1 ^ 1 = 0.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (networkHost != null ? networkHost.hashCode() : 0);
        result = 31 * result + (networkGroup != null ? networkGroup.hashCode() : 0);
        return result;
    }
}
