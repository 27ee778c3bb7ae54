/*
 * Forwards peer-store broadcasts to PeerNotifier. register() subscribes to the online-changed and
 * state-changed broadcasts and starts the notifier; unregister() undoes both. Each broadcast
 * carries a peer id that is resolved through the store. An online change either queues the peer's
 * last seen id or drops the peer, and a state change queues the id. Network responses go straight
 * to the notifier.
 */
package app.peer2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.peer.Peer;
import app.peer.PeerState;
import app.peer.PeerStore;
import app.state.SavedConfig;

public class Dispatcher {
    private final PeerNotifier peers;
    private final PeerStore registry;
    private final Context context;

    public Dispatcher(PeerNotifier peers, PeerStore registry, Context context) {
        this.peers = peers;
        this.registry = registry;
        this.context = context;
    }

    private void onPeerFound(Peer peer) {
        // A peer the store no longer holds is removed from the notifier, which forgets its pending
        // value and last send time.
        if (registry.isStored(peer)) {
            PeerState state = registry.getPeerState(peer);
            if (state == null) {
                return;
            }
            // Without a stored state or a last seen id there is nothing to request, so the event
            // is ignored.
            Integer id = state.lastSeenId;
            if (id == null) {
                return;
            }
            peers.requestValue(peer, id);
        } else {
            peers.removePeer(peer);
        }
    }

    private void onPeerLost(Peer peer) {
        PeerState state = registry.getPeerState(peer);
        if (state == null) {
            return;
        }
        Integer groupId = state.lastSeenId;
        if (groupId == null) {
            return;
        }
        peers.requestValue(peer, groupId);
    }

    public void onResponse(Peer peer, SavedConfig config) {
        peers.handleResponse(peer, config);
    }

    /**
     * Synchronized so that register and unregister cannot interleave. Each register should be
     * paired with an unregister, because the notifier's start() replaces its executor and socket.
     */
    public synchronized void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PeerStore.PEER_ONLINE_CHANGED);
        filter.addAction(PeerStore.PEER_STATE_CHANGED);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        peers.start();
    }

    public synchronized void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        peers.stop();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A missing extra defaults to 0 and is looked up like any other id; an id the store
            // does not know ends the handling.
            int peerId = intent.getIntExtra("peerId", 0);
            Peer peer = registry.findById(peerId);
            if (peer == null) {
                return;
            }

            if (intent.getAction().equals(PeerStore.PEER_ONLINE_CHANGED)) {
                onPeerFound(peer);
            } else if (intent.getAction().equals(PeerStore.PEER_STATE_CHANGED)) {
                onPeerLost(peer);
            }
        }
    };
}
