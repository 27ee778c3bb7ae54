/*
 * Drives one incoming peer connection on the socket's thread. handshake() registers with
 * SessionRegistry, runs the protocol in runHandshake, then reports back through onFinished. The
 * protocol checks a short type tag and asks the registry to start the incoming request. It then
 * polls every 50 ms until tryAnswer on another thread, or an abort byte from the peer, sets the
 * volatile answer byte. An accept writes byte 2 and negotiates through Handshake with a slot from
 * the registry, while a decline writes byte 3; state and result are shared across threads under
 * lock.
 */
package app.connection;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import audio.AudioSessionController;
import app.session5.Handshake;
import app.peer.Peer;
import app.session3.SocketHandshake;
import voice.AudioFrame;
import voice.StreamConfig;
import voice.StreamListener;
import voice.StreamSource;

/**
 * Handles a single incoming peer connection through {@link SocketHandshake}:
 * waits for the local answer and, when accepted, runs
 * {@link Handshake}.
 */
class PeerSession implements SocketHandshake {

    /**
     * Progresses None, then WaitingAnswer, then Finished; a wrong type tag or a network failure
     * goes straight to Finished without passing WaitingAnswer.
     */
    public enum SessionState {
        None,
        WaitingAnswer,
        Finished
    }

    /**
     * Read by SessionRegistry.onFinished once handshake ends: Accepted may lead to talking, and
     * the four failure values each become a cancelled incoming call.
     */
    public enum SessionResult {
        None,
        NetworkProblem,
        IncorrectType,
        Aborted,
        Declined,
        Accepted
    }

    private final Object lock = new Object();
    private final Peer peer;
    private final SessionRegistry manager;
    /**
     * 0 means unanswered, 2 accept and 3 decline (both from tryAnswer), 4 peer abort; volatile so
     * the polling loop sees values written under lock by other threads.
     */
    private volatile byte answer;
    private SessionState state;
    private SessionResult result;
    private StreamListener transport;
    private AudioFrame remoteInfo;

    public PeerSession(Peer peer1, SessionRegistry manager1) {
        peer = peer1;
        manager = manager1;
        answer = (byte) 0;
        state = SessionState.None;
        result = SessionResult.None;
        transport = null;
        remoteInfo = null;
    }

    private void runHandshake(Socket socket, DataInputStream input, DataOutputStream output) throws IOException {
        // The peer must first send the type value 2; anything else is answered with byte 3 and
        // ends as IncorrectType.
        if (input.readShort() != 2) {
            output.writeByte(3);
            output.flush();
            synchronized (lock) {
                state = SessionState.Finished;
                result = SessionResult.IncorrectType;
            }
            return;
        }
        // If an answer already exists, for example because register refused this session, the
        // request is never started and the loop below is skipped.
        if (answer == 0) {
            synchronized (lock) {
                state = SessionState.WaitingAnswer;
            }
            // tryStart may itself call tryAnswer(false), in which case the loop exits at once and
            // byte 3 is sent.
            manager.tryStart(this);
        }
        while (answer == 0) {
            // Checking available() first keeps the poll from blocking on a read; only a byte 4
            // aborts, and any other byte read here is consumed without effect.
            if (input.available() >= 1 && input.readByte() == 4) {
                synchronized (lock) {
                    // Re-checked under lock so a concurrent tryAnswer and this abort cannot both
                    // take effect.
                    if (answer == 0) {
                        answer = (byte) 4;
                        state = SessionState.Finished;
                        result = SessionResult.Aborted;
                        return;
                    }
                }
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
        // After an answer, each read blocks at most 10000 ms, which bounds the negotiation below.
        socket.setSoTimeout(10000);
        if (answer == 2) {
            AudioSessionController.Slot slot = manager.getSettings(this);
            StreamSource stream = slot.stream;
            StreamConfig options = slot.options;
            int slotId = slot.id;
            output.writeByte(2);
            // The two null checks tell the negotiation which of stream and options this side has;
            // a null handshake result ends as Aborted.
            Handshake.HandshakeResult handshake = Handshake.negotiateReceiveFirst(
                    input, output, slotId,
                    stream != null, options != null,
                    peer, stream, options);
            if (handshake == null) {
                synchronized (lock) {
                    state = SessionState.Finished;
                    result = SessionResult.Aborted;
                }
                return;
            }
            transport = handshake.config;
            remoteInfo = handshake.session;
            synchronized (lock) {
                state = SessionState.Finished;
                result = SessionResult.Accepted;
            }
            return;
        }
        // Reached only for answer 3, since answer 4 returns from inside the loop.
        output.writeByte(3);
        output.flush();
        synchronized (lock) {
            state = SessionState.Finished;
            result = SessionResult.Declined;
        }
    }

    /**
     * Registers first so the registry can refuse or replace the session, turns any IOException
     * into NetworkProblem, and calls onFinished after every path; the method returns false in
     * every case.
     */
    @Override
    public boolean handshake(Socket socket, DataInputStream input, DataOutputStream output, Peer peer) {
        manager.register(this);
        try {
            runHandshake(socket, input, output);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            synchronized (lock) {
                state = SessionState.Finished;
                result = SessionResult.NetworkProblem;
            }
        }
        manager.onFinished(this);
        return false;
    }

    public StreamListener getTransport() {
        return transport;
    }

    public AudioFrame getRemoteInfo() {
        return remoteInfo;
    }

    public Peer getPeer() {
        return peer;
    }

    public SessionResult getResult() {
        SessionResult sessionResult;
        synchronized (lock) {
            sessionResult = result;
        }
        return sessionResult;
    }

    /**
     * Only the first answer counts: returns false once answer is nonzero, whether from an earlier
     * accept or decline or from a peer abort.
     */
    public boolean tryAnswer(boolean accept) {
        synchronized (lock) {
            if (answer == 0) {
                if (accept) {
                    answer = (byte) 2;
                } else {
                    answer = (byte) 3;
                }
                return true;
            }
            return false;
        }
    }
}
