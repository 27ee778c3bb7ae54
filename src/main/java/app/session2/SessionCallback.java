/*
 * Reports that a challenge session was accepted and what it resulted in, with the peer and the
 * challenge.
 */
package app.session2;

import app.messages.Challenge;

import app.peer.Peer;

public interface SessionCallback {
    void onSessionResult(Peer peerInfo, Challenge info, Challenge.ChallengeResult response);

    void onSessionStarted(Peer peerInfo, Challenge info);
}
