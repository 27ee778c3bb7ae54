package net.draverix;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Table of peer entries, indexed by id.
 */
public class PeerTable {
    /** Table entries indexed by id */
    private final Map entries = new HashMap();
    /** Incrementing id for the next entry */
    private int nextId = 0;
    /** Table entries indexed by network, device, address and port */
    private final ChannelIndex table;

    public PeerTable(ChannelIndex table) {
        this.table = table;
    }
    private void syncEntry(Peer entry, int tcpPort, byte statusA, byte statusB) {
        // Each field is set under its own lock, so a concurrent reader can see the new TCP port with
        // the old status bytes. A Peer that is not a PeerEntry throws ClassCastException here.
        if (entry.getTcpPort() != tcpPort) {
            ((PeerEntry) entry).setTcpPort(tcpPort);
        }
        if (entry.getMajor() != statusA) {
            ((PeerEntry) entry).setStatusA(statusA);
        }
        if (entry.getMinor() != statusB) {
            ((PeerEntry) entry).setStatusB(statusB);
        }
    }
    /** Returns the Peer entry with the matching id. */
    public Peer getEntry(int id) { return (Peer) entries.get(id); }
    /**
     * Returns the entry for the given network, device, address and port, creating it if needed,
     * and updates its TCP port and status.
     */
    public Peer obtain(NetworkInfo2 networkInfo, InetAddress address, int port, int tcpPort,
                       DeviceInfo device, byte statusA, byte statusB) {
        Peer entry = table.find(networkInfo, device, address, port);
        if (entry == null) {
            // Ids start at 1, so 0 is never handed out; past Integer.MAX_VALUE the counter wraps
            // to negative.
            entry = new PeerEntry(++nextId, device, networkInfo, address, port, tcpPort, statusA, statusB);
            entries.put(entry.getId(), entry);
        }
        syncEntry(entry, tcpPort, statusA, statusB);
        // Must come after find: find creates this network's index, and put silently drops entries
        // for a network without one.
        table.put(networkInfo, entry);
        return entry;
    }
}
