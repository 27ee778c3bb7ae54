/*
 * Socket handshake for one peer that negotiates audio stream parameters, receiving first, with the
 * TransferNotifier consulted before and after. handshake first lets the notifier decide on resume
 * mode, then runs the exchange. An IOException is recorded to Crashlytics and marks the state as
 * Error, and afterwards the notifier may forward the results. In normal mode the peer's slot from
 * the audio controller supplies the stream, options and id. In resume mode empty values are sent
 * and the result is discarded.
 */
package app.transfer6;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import app.session5.Handshake;

import app.peer.Peer;

import app.session3.SocketHandshake;

import voice.AudioFrame;
import voice.StreamConfig;
import voice.StreamListener;
import voice.StreamSource;

import audio.AudioSessionController;

public class TransferTask implements SocketHandshake {
    private final Peer peerInfo;
    private final AudioSessionController protocolFactory;
    private final TransferNotifier lifecycle;
    /**
     * None until an exchange finishes, then Completed or Error.
     */
    private ExchangeState state = ExchangeState.None;
    /**
     * Set by the notifier inside handshake, just before runExchange reads it.
     */
    private boolean resumeRequested = false;
    private StreamListener negotiatedParams = null;
    private AudioFrame sessionInfo = null;

    public TransferTask(Peer peerInfo, AudioSessionController protocolFactory, TransferNotifier lifecycle) {
        this.peerInfo = peerInfo;
        this.protocolFactory = protocolFactory;
        this.lifecycle = lifecycle;
    }

    private void runExchange(boolean resume, DataInputStream input, DataOutputStream output) throws IOException {
        StreamSource source;
        StreamConfig config;
        boolean hasSession;
        boolean hasConfig;
        int slotId;
        if (!resume && this.protocolFactory != null) {
            // hasSession is true whenever a slot is peeked, while hasConfig depends only on
            // whether that slot carries options.
            AudioSessionController.Slot slot = this.protocolFactory.peekSlot(getPeerInfo().getId());
            hasSession = true;
            source = slot.stream;
            config = slot.options;
            hasConfig = config != null;
            slotId = slot.id;
        } else {
            hasSession = false;
            source = null;
            config = null;
            hasConfig = false;
            slotId = 0;
        }
        Handshake.HandshakeResult result = Handshake.negotiateReceiveFirst(input, output, slotId, hasSession, hasConfig, this.peerInfo, source, config);
        // In resume mode the negotiation still runs on the streams, but its result, even null,
        // leaves the state and fields unchanged.
        if (resume) {
            return;
        }
        // A null result is recorded as Error and leaves the params and session info null.
        if (result == null) {
            this.state = ExchangeState.Error;
            return;
        }
        this.negotiatedParams = result.config;
        this.sessionInfo = result.session;
        this.state = ExchangeState.Completed;
    }

    @Override
    public boolean handshake(Socket socket, DataInputStream input, DataOutputStream output, Peer remotePeer) {
        this.lifecycle.pauseIfNotTalking(this);
        try {
            runExchange(this.resumeRequested, input, output);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            this.state = ExchangeState.Error;
        }
        this.lifecycle.notifyIfTalking(this);
        return false;
    }

    public void setResume(boolean resume) {
        this.resumeRequested = resume;
    }

    public StreamListener getNegotiatedParams() {
        return negotiatedParams;
    }

    public AudioFrame getSessionInfo() {
        return sessionInfo;
    }

    public Peer getPeerInfo() {
        return this.peerInfo;
    }

    public enum ExchangeState { None, Error, Completed }
}
