package states;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import app.peer.Peer;
import app.peer.PeerState;
import app.peer.PeerStore;

/**
 * The last state each peer reported and when. Each new state is announced as
 * PeerStore.PEER_STATE_CHANGED with the peer's "peerId".
 */
public class StateTracker {
    private final Context context;
    private final Map<Peer, PeerState> states = new HashMap<Peer, PeerState>();
    private final Map<Peer, DateTime> updates = new HashMap<Peer, DateTime>();

    public StateTracker(Context context) {
        this.context = context;
    }

    public PeerState getState(Peer peer) {
        return states.get(peer);
    }

    public DateTime getLastUpdate(Peer peer) {
        return updates.get(peer);
    }

    public void setState(Peer peer, PeerState state) {
        states.put(peer, state);
        updates.put(peer, DateTime.now());
        Intent intent = new Intent(PeerStore.PEER_STATE_CHANGED);
        intent.putExtra("peerId", peer.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
