package call.session;

import app.peer.Peer;
import handshake.HandshakeDispatcher;

/**
 * Accepts new peer connections.
 *
 * <p>For each peer, this class creates a {@link ConnectionSession}, reports it
 * to the {@link ConnectionStateHandler}, and hands it to the
 * {@link HandshakeDispatcher}.
 * </p>
 */
public class ConnectionAcceptor {
    private final HandshakeDispatcher connectionManager;
    private final ConnectionStateHandler handler;

    /**
     * Creates a new acceptor for peer connections.
     *
     * @param connectionManager the dispatcher that runs the session handshakes
     * @param handler           the handler responsible for connection lifecycle management
     */
    public ConnectionAcceptor(HandshakeDispatcher connectionManager, ConnectionStateHandler handler) {
        this.connectionManager = connectionManager;
        this.handler = handler;
    }

    /**
     * Creates a connection session for the given peer and starts its handshake.
     *
     * @param peer the peer to be accepted
     */
    public void accept(Peer peer) {
        ConnectionSession session = new ConnectionSession(peer, this.handler);
        // The handler learns of the session before its handshake starts, so onSessionOpened always
        // precedes any completion or failure report for it.
        this.handler.onSessionOpened(session);
        this.connectionManager.startHandshake(session);
    }
}
