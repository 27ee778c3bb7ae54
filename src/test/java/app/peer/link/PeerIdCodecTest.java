package app.peer.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import network.NetworkConfig;

@RunWith(RobolectricTestRunner.class)
public class PeerIdCodecTest {
    private static NetworkConfig address(NetworkConfig.NetworkType type) {
        NetworkConfig address = new NetworkConfig();
        address.type = type;
        address.key = "Home";
        address.host = "aa:bb:cc:dd:ee:ff";
        address.name = "192.168.1.5";
        address.netId = -60;
        address.priority = 1500;
        address.flags = 3;
        return address;
    }

    @Test
    public void networkIdsRoundTripAndBadIdsAreRefused() {
        NetworkConfig wifi = PeerIdCodec.parseAddress(PeerIdCodec.encodeAddress(address(NetworkConfig.NetworkType.wifi)));
        assertEquals(NetworkConfig.NetworkType.wifi, wifi.type);
        assertEquals("Home", wifi.key);
        assertEquals("aa:bb:cc:dd:ee:ff", wifi.host);
        // A network name may hold a slash; the hardware address after the last one never does.
        NetworkConfig cafe = address(NetworkConfig.NetworkType.wifi);
        cafe.key = "Cafe/Guest";
        cafe = PeerIdCodec.parseAddress(PeerIdCodec.encodeAddress(cafe));
        assertEquals("Cafe/Guest", cafe.key);
        assertEquals("aa:bb:cc:dd:ee:ff", cafe.host);

        String ipId = PeerIdCodec.encodeAddress(address(NetworkConfig.NetworkType.ip_network));
        assertEquals("ip:192.168.1.5/-60/1500", ipId);
        NetworkConfig ip = PeerIdCodec.parseAddress(ipId);
        assertEquals(NetworkConfig.NetworkType.ip_network, ip.type);
        assertEquals("192.168.1.5", ip.name);
        assertEquals(-60, ip.netId);
        assertEquals(1500, ip.priority);

        NetworkConfig unknown = PeerIdCodec.parseAddress(PeerIdCodec.encodeAddress(address(NetworkConfig.NetworkType.wifi_unknown)));
        assertEquals(NetworkConfig.NetworkType.wifi_unknown, unknown.type);
        assertEquals(3, unknown.flags);

        assertNull(PeerIdCodec.parseAddress("wifi:no-slash"));
        assertNull(PeerIdCodec.parseAddress("ip:192.168.1.5/-60/"));
        assertEquals("users:7", PeerIdCodec.encodeUserId(7));
    }
}
