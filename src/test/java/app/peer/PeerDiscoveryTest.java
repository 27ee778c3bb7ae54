package app.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devices2.DeviceInfo;
import app.net.listen.MulticastListenerThread;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistryImpl;
import app.settings.persist.ConfigRecord;
import app.settings.persist.ConfigSerializer;

@RunWith(RobolectricTestRunner.class)
public class PeerDiscoveryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    private final NetworkRegistryImpl networks = new NetworkRegistryImpl(context);

    private static DeviceInfo user(long id) {
        return new DeviceInfo() {
            public long getId() { return id; }
            public String getName() { return "user" + id; }
            public long getHandle() { return id; }
        };
    }

    private void listen() {
        IntentFilter filter = new IntentFilter(PeerStore.PEER_ONLINE_CHANGED);
        filter.addAction(PeerStore.USER_ONLINE_CHANGED);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) { broadcasts.add(intent); }
        }, filter);
    }

    private int count(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Intent i : broadcasts) if (i.getAction().equals(action)) n++;
        return n;
    }

    @Test
    public void announceOverLoopbackMakesThePeerSeen() throws Exception {
        listen();
        PeerStore store = PeerStoreFactory.create(context);
        BlockingQueue<Object[]> received = new ArrayBlockingQueue<>(1);
        BlockingQueue<Integer> ready = new ArrayBlockingQueue<>(1);
        MulticastListenerThread listener = new MulticastListenerThread(0, context, networks);
        listener.startListening(new MulticastListenerThread.LifecycleListener() {
            public void onFailed(MulticastListenerThread t, int port) { ready.add(-1); }
            public void onReady(MulticastListenerThread t) {
                t.setPacketListener((thread, in, from, socket) ->
                        received.add(new Object[]{from, ConfigSerializer.deserialize(in, 3)}));
                ready.add(t.getStatus().retryCount);
            }
        });
        int port = ready.poll(5, TimeUnit.SECONDS);
        assertTrue(port > 0);

        ConfigRecord announce = new ConfigRecord();
        announce.mode = 3;
        announce.enabled = true;
        announce.params = new PeerState();
        announce.params.state = 1;
        announce.params.priority = 7;
        announce.params.lastSeenId = 42;
        byte[] data = ConfigSerializer.serialize(announce);
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
        }
        Object[] got = received.poll(5, TimeUnit.SECONDS);
        listener.stopListening(t -> { });
        assertNotNull(got);
        ConfigRecord record = (ConfigRecord) got[1];
        assertEquals(Integer.valueOf(42), record.params.lastSeenId);

        DeviceInfo alice = user(5);
        Peer peer = store.createPeer(networks.createGroup("lo", 8, 65536), (InetAddress) got[0], port, 0, alice, record.mode, (byte) 3);
        store.updateState(peer, record.params);

        assertTrue(store.isStored(peer));
        assertSame(peer, store.findByUser(alice));
        assertSame(peer, store.findById(peer.getId()));
        assertEquals(7, store.getEntry(peer).state.priority);
        assertEquals(1, count(PeerStore.PEER_ONLINE_CHANGED));
        assertEquals(peer.getId(), broadcasts.get(0).getIntExtra("peerId", 0));
    }

    @Test
    public void onlineStateRulesAndUserBroadcasts() {
        listen();
        PeerStore store = PeerStoreFactory.create(context);
        NetworkInfo2 wifi = networks.createNetworkFromInfo("02:00:00:00:00:01", "home");
        NetworkInfo2 hotspot = networks.createGroup("ap0", 24, 1500);
        DeviceInfo bob = user(9);
        PeerState online = new PeerState();
        online.state = 1;
        PeerState offline = new PeerState();

        Peer first = store.createPeer(wifi, InetAddress.getLoopbackAddress(), 5040, 0, bob, (byte) 1, (byte) 3);
        Peer second = store.createPeer(hotspot, InetAddress.getLoopbackAddress(), 5041, 0, bob, (byte) 1, (byte) 3);
        assertSame(first, store.createPeer(wifi, InetAddress.getLoopbackAddress(), 5040, 0, bob, (byte) 1, (byte) 3));
        store.updateState(first, online);
        store.updateState(second, online);
        // Two peers of one user: one user announcement, two peer announcements, one online user.
        assertEquals(1, count(PeerStore.USER_ONLINE_CHANGED));
        assertEquals(2, count(PeerStore.PEER_ONLINE_CHANGED));
        assertEquals(1, store.getAllPeers().size());

        // Any state other than 1 takes the peer offline but keeps its state.
        store.updateState(second, offline);
        assertFalse(store.isStored(second));
        assertNotNull(store.getPeerState(second));
        assertSame(first, store.findByUser(bob));

        // Dropping a network drops its peers; the user's last peer going is announced.
        store.removeAllFor(wifi);
        assertFalse(store.hasUser(bob));
        assertTrue(store.isEmpty());
        assertNull(store.findByUser(bob));
        assertEquals(2, count(PeerStore.USER_ONLINE_CHANGED));
    }
}
