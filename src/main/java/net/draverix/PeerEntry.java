package net.draverix;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;

import java.net.InetAddress;

/**
 * Peer whose id, device and network key are fixed; the TCP port and both status bytes can change,
 * and they are read and written under this object's lock.
 */
class PeerEntry implements Peer {
    /** Id assigned to this entry by the peer table */
    private final int id;
    /** IP address of this peer entry */
    private InetAddress address;
    private final DeviceInfo localEndpoint;
    private final NetworkInfo2 remoteKey;
    /** Port of this peer entry */
    private int port;
    private int tcpPort;
    private byte statusA;
    private byte statusB;

    /**
     * The device comes before the network key here, the reverse of PeerTable.obtain's parameter
     * order.
     */
    public PeerEntry(int id, DeviceInfo localEndpoint, NetworkInfo2 remoteKey,
                     InetAddress address, int port, int tcpPort, byte statusA, byte statusB) {
        this.id = id;
        this.address = address;
        this.localEndpoint = localEndpoint;
        this.remoteKey = remoteKey;
        this.port = port;
        this.tcpPort = tcpPort;
        this.statusA = statusA;
        this.statusB = statusB;
    }

    /**
     * Fetch the id of this peer entry.
     */
    @Override
    public int getId() {
        // PeerTable keys its id map by this value.
        return id;
    }
    /**
     * Fetch the TCP port of this peer entry
     */
    @Override
    public synchronized int getTcpPort() {
        return tcpPort;
    }
    /**
     * Fetch the IP-Address of this peer
     */
    @Override
    public synchronized InetAddress getAddress() {
        return address;
    }
    /**
     * Fetch the network key of this peer entry
     */
    @Override
    public NetworkInfo2 getDevice() {
        return remoteKey;
    }
    /**
     * Fetch the port of this peer entry
     */
    @Override
    public synchronized int getPort() {
        // AddressIndex puts the port in its lookup key.
        return port;
    }
    /**
     * Fetch the device of this peer entry
     */
    @Override
    public DeviceInfo getUser() {
        return localEndpoint;
    }
    /**
     * Fetch status A of this peer
     */
    @Override
    public synchronized byte getMajor() {
        return statusA;
    }
    /**
     * Fetch status B of this peer
     */
    @Override
    public synchronized byte getMinor() {
        return statusB;
    }
    /**
     * Update status B of this peer
     */
    synchronized void setStatusB(byte statusB) {
        this.statusB = statusB;
    }
    /**
     * Update status A of this peer
     */
    synchronized void setStatusA(byte statusA) {
        this.statusA = statusA;
    }
    /**
     * Update the TCP port of this peer
     */
    public synchronized void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }
}
