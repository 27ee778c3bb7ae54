package app.wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    @Test
    public void packetRoundTripsAndWrongHeaderIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(PacketCodec.writePacket(new DataOutputStream(bytes), (byte) 3, 70000, 42));
        assertEquals(13, bytes.size());

        Packet packet = PacketCodec.readPacket(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(3, packet.endpoint.state);
        assertEquals(70000, packet.endpoint.priority);
        assertEquals(Integer.valueOf(42), packet.endpoint.lastSeenId);

        byte[] wrong = bytes.toByteArray();
        wrong[1] = 2;
        assertNull(PacketCodec.readPacket(new DataInputStream(new ByteArrayInputStream(wrong))));
        assertNull(PacketCodec.readPacket(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 1, 0}))));
    }
}
