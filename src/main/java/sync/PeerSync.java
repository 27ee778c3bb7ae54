package sync;

import java.util.Map;

import app.peer.Peer;

/**
 * Synchronises a peer's profile over a handshake; listeners hear when a sync ends or is dropped.
 */
public interface PeerSync {

    interface Listener {
        void onDropped(Peer peer);

        void onFinished(Peer peer, Map connections, int i);
    }

    void addListener(Listener listener);

    void requestSync(Peer peer);
}
