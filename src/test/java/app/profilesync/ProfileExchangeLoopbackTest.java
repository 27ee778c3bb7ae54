package app.profilesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.RoomDatabaseProvider;
import app.devices2.DeviceInfo;
import app.dispatch.RequestDispatcher;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.profile.AvatarFile;
import app.profile.ProfileDataAdapter;
import app.profile.SyncedProfileStore;
import app.profile2.ChangeResult;
import app.profileaccess.ProfileAccessor;
import app.server.Endpoints;
import app.server.ServerControl;
import app.server.ServerState;
import codec.PacketCodec;
import handshake.HandshakeDispatcher;
import sync.PeerSync;
import talkie.kernel.database_room.MainRoomDatabase;
import userdata.AvatarFileStore;
import userdata.CachedPropertyStore;
import userdata.UserPropertyCache;

/** One device fetches the other's profile over loopback, as ConnectivityWatcher asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileExchangeLoopbackTest {
    private static UserPropertyCache cache(Context ctx, MainRoomDatabase db, String me) {
        return new UserPropertyCache(new CachedPropertyStore(db.getMyPropertyDao(), new AvatarFileStore(ctx, me), ctx), ctx);
    }

    private static Peer peer(long id, int port) {
        DeviceInfo user = new DeviceInfo() {
            public long getId() { return id; }
            public String getName() { return "bob"; }
            public long getHandle() { return id; }
        };
        return new Peer() {
            public NetworkInfo2 getDevice() { return null; }
            public InetAddress getAddress() { return InetAddress.getLoopbackAddress(); }
            public int getId() { return 0; }
            public int getTcpPort() { return port; }
            public DeviceInfo getUser() { return user; }
            public byte getMajor() { return 0; }
            public byte getMinor() { return 0; }
            public int getPort() { return 0; }
        };
    }

    @Test
    public void peersProfileLandsInTheCacheOrTheSyncIsDropped() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Bob's device: its own profile, served by ProfileAccessor through the request dispatcher.
        MainRoomDatabase bobDb = RoomDatabaseProvider.createDatabase(ctx, "bob.db");
        ProfileDataAdapter bob = new ProfileDataAdapter(new SyncedProfileStore(ctx, bobDb.getUserPropertyDao(),
                new AvatarFile(ctx, "bob"), cache(ctx, bobDb, "bob"), 7));
        Map values = new HashMap();
        values.put("first_name", "Bob");
        values.put("age", 41L);
        values.put("avatar", new byte[] {4, 5, 6});
        bob.putValues(values);
        RequestDispatcher bobServer = new RequestDispatcher();
        bobServer.setHandlers(Collections.singletonList(new ProfileAccessor(bob)));
        bobServer.start();

        // Alice's device: the binder over her cache of peers' profiles.
        MainRoomDatabase aliceDb = RoomDatabaseProvider.createDatabase(ctx, "alice.db");
        UserPropertyCache aliceCache = cache(ctx, aliceDb, "alice");
        ServerState state = new ServerState();
        state.endpoints = new Endpoints(5501, 5502);
        ServerControl control = (ServerControl) Proxy.newProxyInstance(ServerControl.class.getClassLoader(),
                new Class[] {ServerControl.class}, (p, m, a) -> m.getName().equals("getState") ? state : null);
        HandshakeDispatcher dispatcher = new HandshakeDispatcher(control, 77L, (byte) 3);
        dispatcher.setLocalId(bob);
        HandshakeProfileBinder binder = new HandshakeProfileBinder(aliceCache, dispatcher);
        LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        binder.addListener(new PeerSync.Listener() {
            public void onDropped(Peer peer) { heard.add(new Object[] {"dropped", peer}); }
            public void onFinished(Peer peer, Map map, int version) { heard.add(new Object[] {"finished", peer, map, version}); }
        });

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Peer bobPeer = peer(2, server.getLocalPort());
            Thread bobSide = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // What TcpServer does before it hands the stream to the dispatcher.
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    PacketCodec.readHeader(in);
                    filetransfer.PacketCodec.writeControlPacket(out, (byte) 1, (byte) 3);
                    bobServer.dispatch(s, in, out, peer(1, 0), PacketCodec.readRecord(in).streamId);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            bobSide.start();
            binder.requestSync(bobPeer);

            Object[] event = heard.poll(10, TimeUnit.SECONDS);
            assertEquals("finished", event[0]);
            assertEquals(bobPeer, event[1]);
            assertEquals("Bob", ((Map) event[2]).get("first_name"));
            assertEquals(bob.version(), event[3]);
            bobSide.join(5000);
        }
        assertEquals("Bob", aliceCache.getDisplayName(2));
        assertNull(aliceCache.getAvatarUrl(2));
        // Peers' avatars are kept as images (AvatarFileStore re-encodes them), under bob's token.
        assertEquals(((ChangeResult) bob.snapshot().values.get("avatar")).code, aliceCache.getStatus(2).code);
        assertEquals(false, aliceCache.getRecord(2).online);
        // The record carries the synced version, so the next announce of that version asks for no sync.
        assertEquals(bob.version(), aliceCache.getRecord(2).version);

        // Nobody listening on the peer's port: the sync is dropped and the cache is left closed.
        int closedPort;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        binder.requestSync(peer(2, closedPort));
        Object[] event = heard.poll(15, TimeUnit.SECONDS);
        assertEquals("dropped", event[0]);
        assertEquals(false, aliceCache.getRecord(2).online);
        assertEquals(Integer.valueOf(bob.version()), aliceCache.getProperties(2).unreadCount);
        bobDb.close();
        aliceDb.close();
    }
}
