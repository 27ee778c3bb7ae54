/*
 * Starts outgoing challenge handshakes with peers and exposes a SessionProtocol as this session's
 * transport. sendRequest and sendResponse differ only in the type byte, 1 or 2, given to a new
 * ChallengeSession. dispatch connects that session's accept and result events to the caller's
 * SessionCallback, then hands the session to the HandshakeDispatcher. setListener passes the
 * listener on to the protocol, which needs it to serve incoming connections. Opening and closing
 * need no work here.
 */
package app.session2;

import app.messages.Challenge;

import handshake.HandshakeDispatcher;

import app.peer.Peer;

import app.session3.CallSession;

import app.session3.Transport;

import socket.protocol.ChallengeSession;

public class SessionController extends CallSession {
    private final HandshakeDispatcher dispatcher;
    private final SessionProtocol handler;
    private SessionListener listener;

    public SessionController(SessionProtocol handler, HandshakeDispatcher dispatcher) {
        this.handler = handler;
        this.dispatcher = dispatcher;
    }

    private void dispatch(final Peer peerInfo, final Challenge info, byte type, final SessionCallback callback) {
        ChallengeSession session = new ChallengeSession(peerInfo, info, type);
        // The listener is attached before startHandshake so that no accept or result event can be
        // missed.
        session.setListener(new ChallengeSession.ChallengeListener() {
            @Override
            public void onChallengeResult(ChallengeSession session, Challenge.ChallengeResult result) {
                // Passes on the peer and challenge read back from the session, not the captured
                // arguments.
                callback.onSessionResult(session.getPeer(), session.getChallenge(), result);
            }

            @Override
            public void onChallengeAccepted(ChallengeSession session) {
                callback.onSessionStarted(session.getPeer(), session.getChallenge());
            }
        });
        this.dispatcher.startHandshake(session);
    }

    @Override
    public Transport getProtocol() {
        return this.handler;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    public void sendRequest(Peer peerInfo, Challenge info, SessionCallback callback) {
        dispatch(peerInfo, info, (byte) 1, callback);
    }

    public void sendResponse(Peer peerInfo, Challenge info, SessionCallback callback) {
        dispatch(peerInfo, info, (byte) 2, callback);
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
        this.handler.setListener(listener);
    }
}
