package net.draverix;

import app.devices2.DeviceInfo;
import app.peer.Peer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of the peer entries registered for one network.
 */
class AddressIndex {
    private final Map entries = new HashMap();
    /** Returns the key string for the given inet address, port and device */
    private String keyOf(InetAddress address, int port, DeviceInfo key) {
        return address.toString()+":"+port+":"+key.getId();
    }
    /** Put this entry into the table. */
    public void put(Peer entry) {
        String id = keyOf(entry.getAddress(), entry.getPort(), entry.getUser());
        entries.put(id, entry);
    }
    /** Looks up the entry for the given device, address and port. */
    public Peer find(DeviceInfo device, InetAddress address, int port) {
        String id = keyOf(address, port, device);
        Peer handle = (Peer) entries.get(id);
        // DeviceInfo objects with equal ids share a key, but only the stored instance matches; a
        // later put replaces the stored entry.
        if (handle != null && handle.getUser() == device) return handle;
        return null;
    }
}
