/*
 * Immutable snapshot pairing a peer with its state and last-seen time, built by PeerStoreImpl.
 */
package app.peer;

import org.joda.time.DateTime;

public class PeerEntry{

    public final Peer peer;
    public final PeerState state;
    public final DateTime lastSeen;

    public PeerEntry(Peer peer, PeerState state, DateTime lastSeen){
        this.peer = peer;
        this.state = state;
        this.lastSeen = lastSeen;
    }

}
