package talkie.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.peer.PeerState;
import app.settings.persist.ConfigRecord;
import app.settings.persist.ConfigSerializer;
import codec.PacketCodec;
import filetransfer.StatusPacket;
import protocol.ProtocolConstants;

/**
 * Another copy of the app, played on 127.0.0.1 in the app's own wire formats, for job tests that
 * start the app from its Application. {@link #enableLoopbackOnly()} runs before the session
 * starts: through the app's settings it enables only the loopback interface, points the multicast
 * group at 127.0.0.1 and picks a free UDP port ({@link #appPort}); the broadcast address of
 * 127.0.0.0/8 stays on this machine and a network that large is never swept. The Wi-Fi shadow
 * answers an empty scan, as the platform does when nothing was found. A peer has a handle,
 * a name, a UDP socket and a TCP server socket on 127.0.0.1; it sends framed datagrams
 * (announces), reads what the app sends, opens the app's TCP handshake and answers the app's.
 */
public class LoopbackPeer implements Closeable {
    public static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /** The protocol version (header flags byte) this peer speaks: 3 carries every field. */
    public static final byte VERSION = 3;
    /** The app's UDP port, set by enableLoopbackOnly. */
    public static int appPort;

    public final long handle = new Random().nextLong();
    public final String name;
    public final DatagramSocket udp;
    public final ServerSocket tcp;
    /** The app's TCP port, learned from what the app sends this peer. */
    public volatile int appTcpPort;

    /** A framed datagram or TCP handshake from the app: its record, then the payload. */
    public static class Packet {
        public int type;
        /** The sender's protocol version (header flags byte). */
        public byte version;
        public long handle;
        public String label;
        public int udpPort;
        public int tcpPort;
        public DataInputStream in;
        public DataOutputStream out;
        public Socket socket;
    }

    /** Before the app's session starts: only loopback enabled, fixed targets on 127.0.0.1. */
    public static void enableLoopbackOnly() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        String lo = "lo";
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isLoopback()) lo = ni.getName();
        }
        try (DatagramSocket free = new DatagramSocket(0)) {
            appPort = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("multicastGroup", LOOPBACK.getHostAddress())
                .putInt("udpPrimaryPort", appPort)
                .putString("additionalInterfaces", ";" + lo)
                .commit();
    }

    public LoopbackPeer(String name) throws IOException {
        this.name = name;
        udp = new DatagramSocket(0, LOOPBACK);
        tcp = new ServerSocket(0, 5, LOOPBACK);
    }

    /** The app's datagram format: header, record (type, this peer's ports, handle, name), payload. */
    public byte[] frame(int type, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        PacketCodec.writeHeader(out, VERSION);
        ByteBuffer record = ByteBuffer.allocate(202);
        PacketCodec.putRecord(record, type, udp.getLocalPort(), tcp.getLocalPort(), handle, name);
        out.write(record.array(), 0, record.position());
        out.write(payload);
        return bytes.toByteArray();
    }

    public void send(int type, byte[] payload) throws IOException {
        byte[] data = frame(type, payload);
        udp.send(new DatagramPacket(data, data.length, LOOPBACK, appPort));
    }

    /** A presence announce (type 1): online, asking the app to answer. */
    public void announce() throws IOException {
        ConfigRecord record = new ConfigRecord();
        record.mode = VERSION;
        record.enabled = true;
        record.params = new PeerState();
        record.params.state = 1;
        record.params.priority = 1;
        // The number this peer goes by on the network (pairing.PairingStore).
        record.params.lastSeenId = (int) (handle >>> 33);
        send(1, ConfigSerializer.serialize(record));
    }

    /** The next datagram from the app, or null after timeoutMs. */
    public Packet receive(int timeoutMs) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        udp.setSoTimeout(timeoutMs);
        try {
            udp.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return read(new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength())), null);
    }

    /** The app's presence record in a received packet of type 1 or 5. */
    public static ConfigRecord presence(Packet packet) {
        return ConfigSerializer.deserialize(packet.in, packet.version);
    }

    /** Opens the app's TCP handshake for a stream type, as handshake.HandshakeThread does. */
    public Packet connect(int type) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(LOOPBACK, appTcpPort), 5000);
        socket.setSoTimeout(10000);
        Packet p = new Packet();
        p.socket = socket;
        p.in = new DataInputStream(socket.getInputStream());
        p.out = new DataOutputStream(socket.getOutputStream());
        filetransfer.PacketCodec.writeCommand(p.out, VERSION);
        StatusPacket ack = filetransfer.PacketCodec.readStatusPacket(p.in);
        if (ack == null || ack.status != 1) throw new IOException("handshake refused");
        filetransfer.PacketCodec.writeInfoPacket(p.out, type, udp.getLocalPort(), tcp.getLocalPort(), handle, name);
        p.type = type;
        return p;
    }

    /** Answers the app's next TCP handshake, as transport.TcpServer does; null after timeoutMs. */
    public Packet accept(int timeoutMs) throws IOException {
        tcp.setSoTimeout(timeoutMs);
        Socket socket;
        try {
            socket = tcp.accept();
        } catch (SocketTimeoutException e) {
            return null;
        }
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Packet p = read(in, out);
        if (p == null) return null;
        p.socket = socket;
        return p;
    }

    /** Reads header and record; on TCP (out given) acknowledges the header between the two. */
    private Packet read(DataInputStream in, DataOutputStream out) throws IOException {
        PacketCodec.ByteHeader header = PacketCodec.readHeader(in);
        if (header == null || header.type != ProtocolConstants.headerId || header.timestamp != ProtocolConstants.headerToken) {
            return null;
        }
        if (out != null) filetransfer.PacketCodec.writeControlPacket(out, (byte) 1, VERSION);
        PacketCodec.SessionRecord record = PacketCodec.readRecord(in);
        if (record == null) return null;
        Packet p = new Packet();
        p.type = record.streamId;
        p.version = header.flags;
        p.udpPort = record.sampleRate;
        p.tcpPort = record.channelCount;
        p.handle = record.startTime;
        p.label = record.label;
        p.in = in;
        p.out = out;
        appTcpPort = p.tcpPort;
        return p;
    }

    @Override
    public void close() throws IOException {
        udp.close();
        tcp.close();
    }
}
