package socket.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.session2.SessionListener;

@RunWith(RobolectricTestRunner.class)
public class CommandProtocolReaderTest {
    private final List<String> heard = new ArrayList<>();
    private final Peer peer = (Peer) Proxy.newProxyInstance(Peer.class.getClassLoader(), new Class[] {Peer.class}, (p, m, a) -> null);
    private final CommandProtocolReader reader = new CommandProtocolReader(new SessionListener() {
        @Override
        public void onPeerConnected(NetworkInfo2 networkInfo, DeviceInfo remote, String command) {
            heard.add("connected " + command);
        }

        @Override
        public void onPeerDisconnected(DeviceInfo remote, String command) {
            heard.add("disconnected " + command);
        }
    });

    private byte[] send(int command, String text) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(request);
        out.writeByte(command);
        out.writeUTF(text);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        assertFalse(reader.handshake(null, new DataInputStream(new ByteArrayInputStream(request.toByteArray())), new DataOutputStream(reply), peer));
        return reply.toByteArray();
    }

    @Test
    public void commandsAreAcknowledgedAndUnknownOnesIgnored() throws Exception {
        assertArrayEquals(new byte[] {1}, send(2, "hello"));
        assertArrayEquals(new byte[] {1}, send(1, "bye"));
        assertArrayEquals(new byte[0], send(9, "ignored"));
        assertEquals(List.of("connected hello", "disconnected bye"), heard);
    }
}
