package app.profilesync;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.peer.Peer;
import app.profile2.ChangeResult;
import app.profile2.ProfileCache;
import app.profileaccess.ProfileAccessor;
import handshake.HandshakeDispatcher;
import handshake.HandshakeJob;
import sync.PeerSync;
import userdata.UserPropertyCache;

/**
 * Fetches a peer's profile over the profile stream its ProfileAccessor answers, and stores the
 * values whose tokens differ from the cache (or that the cache marks as changed) for that peer;
 * values the peer no longer has are removed. Listeners hear onFinished with the peer's values
 * (key → value) and version, or onDropped when the stream fails or the peer is already syncing.
 */
public class HandshakeProfileBinder implements PeerSync {
    private final UserPropertyCache cache;
    private final HandshakeDispatcher dispatcher;
    private final List listeners = new LinkedList();

    public HandshakeProfileBinder(UserPropertyCache cache, HandshakeDispatcher dispatcher) {
        this.cache = cache;
        this.dispatcher = dispatcher;
    }

    @Override
    public synchronized void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void requestSync(Peer peer) {
        dispatcher.startHandshake(new HandshakeJob(peer, ProfileAccessor.PROFILE_STREAM) {
            @Override
            protected boolean isReady() {
                return true;
            }

            @Override
            protected boolean perform(Socket socket, DataInputStream input, DataOutputStream output) {
                store(getPeer(), input);
                return true;
            }

            @Override
            protected void onNoResponse() {
                notifyDropped(getPeer());
            }

            @Override
            protected void onCancelled() {
                notifyDropped(getPeer());
            }
        });
    }

    private void store(Peer peer, DataInputStream input) {
        int version;
        Map values;
        try {
            version = input.readInt();
            values = ProfileAccessor.readValues(input);
        } catch (IOException e) {
            notifyDropped(peer);
            return;
        }
        long userId = peer.getUser().getId();
        // null means a sync of this user is already open.
        ProfileCache known = cache.getProperties(userId);
        if (known == null) {
            notifyDropped(peer);
            return;
        }
        Map received = new HashMap();
        for (Object obj : values.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            String key = (String) entry.getKey();
            ChangeResult value = (ChangeResult) entry.getValue();
            received.put(key, value.payload);
            Integer code = (Integer) known.properties.get(key);
            if (code == null || code != value.code || known.updatedKeys.contains(key)) {
                cache.setProperty(userId, key, value.payload, value.code);
            }
        }
        for (Object key : known.properties.keySet()) {
            if (!values.containsKey(key)) {
                cache.clearAvatar(userId, (String) key);
            }
        }
        cache.setPriority(userId, version);
        notifyFinished(peer, received, version);
    }

    private synchronized void notifyDropped(Peer peer) {
        for (Listener l : (List<Listener>) this.listeners) {
            l.onDropped(peer);
        }
    }

    private synchronized void notifyFinished(Peer peer, Map values, int version) {
        for (Listener l : (List<Listener>) this.listeners) {
            l.onFinished(peer, values, version);
        }
    }
}
