package users;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.LinkedList;
import java.util.List;

import app.devices2.DeviceInfo;
import app.peer.Peer;
import app.peer.PeerStore;

/**
 * The online peers by user. A user whose first peer comes or whose last peer goes is announced
 * as PeerStore.USER_ONLINE_CHANGED with its "userId".
 */
public class UserIndex {
    private final Context context;
    private final List<Peer> peers = new LinkedList<Peer>();

    public UserIndex(Context context) {
        this.context = context;
    }

    public void add(Peer peer) {
        if (peers.contains(peer)) return;
        boolean wasOnline = contains(peer.getUser());
        peers.add(peer);
        if (!wasOnline) notifyChanged(peer.getUser());
    }

    public void remove(Peer peer) {
        if (peers.remove(peer) && !contains(peer.getUser())) notifyChanged(peer.getUser());
    }

    public boolean contains(DeviceInfo user) {
        for (Peer peer : peers) {
            if (peer.getUser().equals(user)) return true;
        }
        return false;
    }

    /** A new list each call: callers sort it. */
    public List<Peer> getPeersForUser(DeviceInfo user) {
        List<Peer> result = new LinkedList<Peer>();
        for (Peer peer : peers) {
            if (peer.getUser().equals(user)) result.add(peer);
        }
        return result;
    }

    /** The online users, each once: the picker and the connectivity watcher read them as DeviceInfo. */
    public List<DeviceInfo> getAll() {
        List<DeviceInfo> users = new LinkedList<DeviceInfo>();
        for (Peer peer : peers) {
            if (!users.contains(peer.getUser())) users.add(peer.getUser());
        }
        return users;
    }

    private void notifyChanged(DeviceInfo user) {
        Intent intent = new Intent(PeerStore.USER_ONLINE_CHANGED);
        intent.putExtra("userId", user.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
