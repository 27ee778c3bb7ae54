package transport;

import java.io.DataInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

import app.network2.NetworkInfo2;
import app.peer.Peer;
import codec.PacketCodec;
import lookup.PacketResolver;
import protocol.ProtocolConstants;

/**
 * Reads the header and record of each datagram (see sessionstate.SessionHandler), resolves the
 * sender to a peer and hands the rest of the stream to the handler with the stream type. This
 * device's own datagrams (its announces come back on loopback and multicast) are skipped.
 */
public class UdpServer {
    public interface DatagramHandler {
        void onDatagram(UdpServer sender, DatagramSocket socket, DataInputStream input, Peer peer, int peerId);
    }

    private final PacketResolver resolver;
    private final long localId;
    private DatagramHandler handler;

    public UdpServer(PacketResolver resolver, long localId) {
        this.resolver = resolver;
        this.localId = localId;
    }

    public synchronized void setHandler(DatagramHandler handler) {
        this.handler = handler;
    }

    public synchronized void stop() {
        handler = null;
    }

    public void handlePacket(DataInputStream data, InetAddress address, DatagramSocket socket) {
        DatagramHandler h;
        synchronized (this) {
            h = handler;
        }
        if (h == null) return;
        PacketCodec.ByteHeader header = PacketCodec.readHeader(data);
        if (header == null || header.type != ProtocolConstants.headerId || header.timestamp != ProtocolConstants.headerToken) return;
        PacketCodec.SessionRecord record = PacketCodec.readRecord(data);
        if (record == null || record.startTime == localId) return;
        NetworkInfo2 network = resolver.findEntry(address);
        if (network == null) return;
        Peer peer = resolver.buildPacket(network, address, record.sampleRate, record.channelCount, record.startTime, record.label, header.mode, header.flags);
        h.onDatagram(this, socket, data, peer, record.streamId);
    }
}
