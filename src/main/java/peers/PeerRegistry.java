package peers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.peer.PeerStore;

/**
 * The peers that are online, each with the time it joined. Every peer that joins or leaves is
 * announced as PeerStore.PEER_ONLINE_CHANGED with its "peerId" and "userId".
 */
public class PeerRegistry {
    private final Context context;
    private final Map<Peer, DateTime> peers = new LinkedHashMap<Peer, DateTime>();

    public PeerRegistry(Context context) {
        this.context = context;
    }

    public boolean hasPeer(Peer peer) {
        return peers.containsKey(peer);
    }

    public DateTime getJoinTime(Peer peer) {
        return peers.get(peer);
    }

    public void addPeer(Peer peer) {
        if (peers.containsKey(peer)) return;
        peers.put(peer, DateTime.now());
        notifyChanged(peer);
    }

    public void removePeer(Peer peer) {
        if (peers.remove(peer) != null) notifyChanged(peer);
    }

    public List<Peer> removePeersOf(NetworkInfo2 network) {
        List<Peer> removed = new LinkedList<Peer>();
        for (Iterator<Peer> it = peers.keySet().iterator(); it.hasNext(); ) {
            Peer peer = it.next();
            if (peer.getDevice() == network) {
                it.remove();
                removed.add(peer);
            }
        }
        for (Peer peer : removed) notifyChanged(peer);
        return removed;
    }

    public List<Peer> getPeers() {
        return new LinkedList<Peer>(peers.keySet());
    }

    public boolean isEmpty() {
        return peers.isEmpty();
    }

    private void notifyChanged(Peer peer) {
        Intent intent = new Intent(PeerStore.PEER_ONLINE_CHANGED);
        intent.putExtra("peerId", peer.getId());
        intent.putExtra("userId", peer.getUser().getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
