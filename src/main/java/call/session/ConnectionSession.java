package call.session;

import app.peer.Peer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import handshake.HandshakeJob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A short connection session with a peer, created by {@link ConnectionAcceptor}.
 *
 * <p>It writes a single request code to the peer and reports the outcome
 * to the associated {@link ConnectionStateHandler}.
 * </p>
 */
public class ConnectionSession extends HandshakeJob {
    private final ConnectionStateHandler handler;

    /**
     * Creates a new connection session for the given peer.
     *
     * @param peer    the peer participating in this session
     * @param handler the handler responsible for managing connection state
     */
    public ConnectionSession(Peer peer, ConnectionStateHandler handler) {
        super(peer, 32);
        this.handler = handler;
    }

    /**
     * Writes the request code to the peer and reports completion to the handler.
     *
     * @param socket the connected socket
     * @param dis    input stream for incoming data
     * @param dos    output stream for outgoing data
     * @return always true
     */
    @Override
    protected boolean perform(Socket socket, DataInputStream dis, DataOutputStream dos) {
        try {
            // On a write error the failure is recorded and the session cancelled.
            // onSessionCompleted below still runs whether or not the write succeeded, and the
            // method returns true in both cases.
            dos.writeInt(3);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            this.cancel();
        }
        this.handler.onSessionCompleted(this);
        return true;
    }

    /**
     * Determines whether this session is ready to start.
     *
     * @return true immediately, as no preconditions are required
     */
    @Override
    protected boolean isReady() {
        return true;
    }

    /**
     * Reports the session as failed.
     */
    @Override
    protected void onNoResponse() {
        // No response and cancellation both go to onSessionFailed, which does the same as
        // completion.
        this.handler.onSessionFailed(this);
    }

    /**
     * Reports the session as failed.
     */
    @Override
    protected void onCancelled() {
        this.handler.onSessionFailed(this);
    }
}
