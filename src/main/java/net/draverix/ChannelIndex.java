package net.draverix;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of the peer entries registered in all networks.
 */
public class ChannelIndex {
    /**
     * One AddressIndex per network, keyed by NetworkInfo2 equality; no index is ever removed.
     */
    private final Map indexes = new HashMap();
    /**
     * Put this entry into the index of the given network.
     * Ignored when no index exists yet for the network.
     */
    public void put(NetworkInfo2 networkInfo, Peer entry) {
        net.draverix.AddressIndex index = (net.draverix.AddressIndex) indexes.get(networkInfo);
        if (index == null) return;
        index.put(entry);
    }
    /**
     * Looks up the entry for the given network, device, address and port.
     * Adds a new index on demand for a network not seen before.
     */
    public Peer find(NetworkInfo2 networkInfo, DeviceInfo device, InetAddress address, int port) {
        net.draverix.AddressIndex index = (net.draverix.AddressIndex) indexes.get(networkInfo);
        // Even a miss registers an index, so the next put for this network is stored rather than
        // ignored.
        if (index == null) {
            index = new net.draverix.AddressIndex();
            indexes.put(networkInfo, index);
        }
        return index.find(device, address, port);
    }
}
