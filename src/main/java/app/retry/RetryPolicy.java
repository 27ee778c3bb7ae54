package app.retry;

import app.peer.Peer;

/**
 * Asked by PresenceScheduler to reach a peer that stopped answering pings; true when an attempt
 * was started.
 */
public interface RetryPolicy {
    boolean retry(Peer peer);
}
