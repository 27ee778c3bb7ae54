package filetransfer;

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

import protocol.ProtocolConstants;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    private static DataInputStream in(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void handshakePacketsRoundTripAndWrongHeaderIsRefused() throws Exception {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        assertTrue(PacketCodec.writeCommand(new DataOutputStream(command), (byte) 7));
        ControlPacket control = PacketCodec.readControlPacket(in(command));
        assertEquals(ProtocolConstants.headerId, control.kind);
        assertEquals(7, control.role);
        assertEquals(ProtocolConstants.headerToken, control.timestamp);

        // The answer HandshakeThread accepts: header byte, status 1 and the token.
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        assertTrue(PacketCodec.writeControlPacket(new DataOutputStream(answer), (byte) 1, (byte) 9));
        assertEquals(18, answer.size());
        StatusPacket status = PacketCodec.readStatusPacket(in(answer));
        assertEquals(ProtocolConstants.headerId, status.kind);
        assertEquals(9, status.role);
        assertEquals(1, status.status);
        assertEquals(ProtocolConstants.headerToken, status.timestamp);

        ByteArrayOutputStream info = new ByteArrayOutputStream();
        String longName = "0123456789012345678901234567890123456789012345678901234567890123456789";
        assertTrue(PacketCodec.writeInfoPacket(new DataOutputStream(info), 5000, 2, 3, 123456789012L, longName));
        InfoPacket packet = PacketCodec.readInfoPacket(in(info));
        assertEquals(5000, packet.index);
        assertEquals(2, packet.count);
        assertEquals(3, packet.limit);
        assertEquals(123456789012L, packet.time);
        assertEquals(longName.substring(0, 60), packet.name);

        // A command is not an answer (no leading short 1); a command must start with 0.
        assertNull(PacketCodec.readStatusPacket(in(command)));
        byte[] wrong = command.toByteArray();
        wrong[0] = 5;
        assertNull(PacketCodec.readControlPacket(new DataInputStream(new ByteArrayInputStream(wrong))));
        assertNull(PacketCodec.readInfoPacket(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 1}))));
    }
}
