package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.files.AddressHash;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.network2.NetworkRegistryImpl;
import app.peer.Peer;
import app.peer.PeerStore;
import app.peer.PeerStoreFactory;
import app.server.Endpoints;
import app.server.ServerControl;
import app.server.ServerState;
import app.net.messages.MessageRouter;
import config.Config;
import discovery.DiscoveryBroadcaster;
import discovery.PacketSender;
import pairing.PairingStore;
import lookup.PacketResolver;
import net.zennora.WifiNetworkMonitor;
import sessionstate.SessionHandler;
import sessionstate.SessionHolder;

/** An announce framed by this device reaches the peer store through the UDP server and the message router, on the scanned loopback network. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceResolveTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The session's server control and the user's profile are not in the build yet: answers from a proxy. */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> answers.get(m.getName()));
    }

    private static class Devices implements DeviceRegistry {
        final Map<Long, DeviceInfo> byId = new HashMap<>();
        public DeviceInfo findOrCreate(long handle, String name) {
            return byId.computeIfAbsent(handle, h -> new DeviceInfo() {
                public long getId() { return h; }
                public String getName() { return name; }
                public long getHandle() { return h; }
            });
        }
        public DeviceInfo find(long id) { return byId.get(id); }
    }

    @Test
    public void framedAnnounceOnAnEnabledNetworkMakesThePeer() throws Exception {
        NetworkRegistryImpl registry = new NetworkRegistryImpl(context);
        List<String> events = new ArrayList<>();
        registry.addListener(new NetworkRegistry.NetworkRegistryListener() {
            public void onNetworkAdded(NetworkRegistry r, NetworkInfo2 n) { events.add("+" + n.getType()); }
            public void onNetworkRemoved(NetworkRegistry r, NetworkInfo2 n) { events.add("-" + n.getType()); }
        });
        WifiNetworkMonitor monitor = new WifiNetworkMonitor(context, registry);
        // The saved interface names are enabled once a scan has found them, and stay through rescans.
        monitor.onNetworksUpdated(java.util.Set.of("lo", "none0"));
        assertTrue(registry.getEnabledNetworks().isEmpty());
        monitor.onDisconnected();
        monitor.onDisconnected();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        NetworkInfo2 lo = registry.getNetwork(AddressHash.bytesToInt(loopback.getAddress()));
        assertNotNull(lo);
        assertEquals(NetworkInfo2.NetworkType.Loopback, lo.getType());
        assertEquals(Collections.singleton(lo), registry.getEnabledNetworks());
        assertEquals(List.of("+Loopback"), events);

        ServerState state = new ServerState();
        state.endpoints = new Endpoints(5501, 5502);
        SessionHandler session = new SessionHandler(77L, (byte) 3, answering(ServerControl.class, Map.of("getState", state)));
        Config profile = answering(Config.class, Map.of("firstName", "Ann", "lastName", "Lee"));
        session.applyConfig(profile);
        PacketSender sender = new PacketSender(new SessionHolder(session), (byte) 3);

        PeerStore peers = PeerStoreFactory.create(context);
        Devices devices = new Devices();
        UdpServer server = new UdpServer(new PacketResolver(monitor, registry, devices, peers), 0L);
        PairingStore pairing = new PairingStore(registry);
        monitor.PacketSender states = new monitor.PacketSender(peers, new DiscoveryBroadcaster(sender, profile, pairing));
        states.open();
        MessageRouter router = new MessageRouter(profile, pairing, null, null, states);
        List<Peer> got = new ArrayList<>();
        server.setHandler((s, socket, in, peer, type) -> {
            got.add(peer);
            router.receive(socket, in, type, peer);
        });

        try (DatagramSocket in = new DatagramSocket(0, loopback)) {
            in.setSoTimeout(5000);
            for (int i = 0; i < 2; i++) {
                assertTrue(sender.sendUnicast(null, loopback, in.getLocalPort(), false, 7, 42, true));
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                in.receive(packet);
                server.handlePacket(new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength())),
                        packet.getAddress(), in);
                // Once the network is no longer saved, datagrams from it are dropped.
                monitor.onNetworksUpdated(Collections.emptySet());
            }
        }

        assertEquals(List.of("+Loopback", "-Loopback"), events);
        assertEquals(1, got.size());
        states.close();
        Peer peer = got.get(0);
        assertSame(lo, peer.getDevice());
        assertEquals(loopback, peer.getAddress());
        assertEquals("Ann Lee", peer.getUser().getName());
        assertSame(peer.getUser(), devices.find(77L));
        assertTrue(peers.isStored(peer));
        assertSame(peer, peers.findByUser(peer.getUser()));
        assertEquals(7, peers.getEntry(peer).state.priority);
        assertEquals(Integer.valueOf(42), peers.getEntry(peer).state.lastSeenId);
        assertNull(registry.getNetwork(AddressHash.bytesToInt(new byte[]{(byte) 203, 0, 113, 9})));
    }
}
