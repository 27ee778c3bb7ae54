package socket.protocol;

import app.messages.Challenge;

import app.peer.Peer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import handshake.HandshakeJob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Represents a socket session that sends a {@link Challenge} value to a peer
 * and reports whether the peer accepted it.
 *
 * <p>The {@code command} byte is written before the challenge value.
 * The registered {@link ChallengeListener} is notified of acceptance or of the failure reason.
 * </p>
 */
public class ChallengeSession extends HandshakeJob {
    private final Challenge challenge;
    private final byte command;
    /**
     * Set only through setListener and never checked for null. It must be assigned before the
     * session runs, or every outcome throws NullPointerException.
     */
    private ChallengeListener listener;

    /**
     * Creates a new challenge session with a peer.
     *
     * @param peer      the connected peer participating in the challenge
     * @param challenge the challenge data to send
     * @param command   the command byte written before the challenge value
     */
    public ChallengeSession(Peer peer, Challenge challenge, byte command) {
        super(peer, 0);
        this.challenge = challenge;
        this.command = command;
    }

    /**
     * Executes the challenge exchange after a socket connection is established.
     *
     * @param socket    the connected socket
     * @param input     input stream for incoming data
     * @param output    output stream for outgoing data
     * @return always true
     */
    @Override
    protected boolean perform(Socket socket, DataInputStream input, DataOutputStream output) {
        try {
            // An IOException, including end of stream while reading the reply, is recorded and the
            // session cancelled. Any result is then reported through onCancelled; the method
            // returns true either way.
            this.exchangeChallenge(input, output);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            this.cancel();
        }
        return true;
    }

    /**
     * Sends the challenge to the remote peer and reads its answer.
     *
     * @param input  the data input stream
     * @param output the data output stream
     * @throws IOException if a network error occurs
     */
    private void exchangeChallenge(DataInputStream input, DataOutputStream output) throws IOException {
        // Wire order is the command byte, then the challenge value in writeUTF format. The flush
        // comes before the blocking read so the peer has the whole request.
        output.writeByte(this.command);
        output.writeUTF(this.challenge.getText());
        output.flush();
        // Only a reply byte of 1 counts as acceptance; every other value becomes IncorrectAnswer.
        if (input.readByte() == 1) {
            this.listener.onChallengeAccepted(this);
        } else {
            // Success goes to onChallengeAccepted, so onChallengeResult only ever receives failure
            // results.
            this.finish(Challenge.ChallengeResult.IncorrectAnswer);
        }
    }

    /**
     * Reports the given failure result to the listener.
     */
    private void finish(Challenge.ChallengeResult result) {
        this.listener.onChallengeResult(this, result);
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
     * Reports an incompatible protocol.
     */
    @Override
    protected void onNoResponse() {
        // No response from the peer is reported as IncompatableProtocol rather than as a network
        // problem.
        this.finish(Challenge.ChallengeResult.IncompatableProtocol);
    }

    /**
     * Reports a network problem.
     */
    @Override
    protected void onCancelled() {
        // Cancellation, including the one after an IOException in perform, is reported as
        // NetworkProblem.
        this.finish(Challenge.ChallengeResult.NetworkProblem);
    }

    /**
     * Returns the {@link Challenge} sent in this session.
     *
     * @return the challenge object associated with this session
     */
    public Challenge getChallenge() {
        return this.challenge;
    }

    /**
     * Registers a listener that will be notified when the challenge completes.
     *
     * @param listener the listener to notify on success or failure
     */
    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    /**
     * Listener interface for challenge completion events.
     */
    public interface ChallengeListener {
        void onChallengeResult(ChallengeSession session, Challenge.ChallengeResult result);

        void onChallengeAccepted(ChallengeSession session);
    }
}
