/*
 * Facade over SessionRegistry: answers are forwarded by device, createSession returns a new
 * PeerSession bound to the registry, and shutdown declines every pending session.
 */
package app.connection;

import app.peer.Peer;
import app.session3.SocketHandshake;

import app.devices2.DeviceInfo;

/**
 * Entry point for answering incoming peer requests and creating
 * a {@link PeerSession} for each connection.
 */
public class SessionManager {

    private final SessionRegistry registry;

    public SessionManager(SessionRegistry registry1) {
        registry = registry1;
    }

    public void accept(DeviceInfo device) {
        registry.accept(device);
    }

    public void decline(DeviceInfo device) {
        registry.decline(device);
    }

    public void cancel(DeviceInfo device) {
        registry.decline(device);
    }

    /**
     * Each call makes a fresh session, which joins the registry only when its handshake method
     * runs.
     */
    public SocketHandshake createSession(Peer peer) {
        return new PeerSession(peer, registry);
    }

    public synchronized void shutdown() {
        registry.shutdownAll();
    }
}
