package transport;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import app.files.IoUtils;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import codec.PacketCodec;
import lookup.PacketResolver;
import protocol.ProtocolConstants;

/**
 * Answers the connecting side of handshake.HandshakeThread on a thread per connection: reads its
 * command, acknowledges it, reads its info record, resolves the peer and hands the streams to the
 * handler. When the handler returns false the connection is closed here.
 */
public class TcpServer {
    public interface ConnectionHandler {
        boolean onConnection(TcpServer sender, Socket socket, DataInputStream input, DataOutputStream output, Peer peer, int peerId);

        void onStopped(TcpServer sender);
    }

    private final byte instanceId;
    private final PacketResolver resolver;
    private ConnectionHandler handler;

    public TcpServer(byte instanceId, PacketResolver resolver) {
        this.instanceId = instanceId;
        this.resolver = resolver;
    }

    public synchronized void setHandler(ConnectionHandler handler) {
        this.handler = handler;
    }

    public void stop() {
        ConnectionHandler h;
        synchronized (this) {
            h = handler;
            handler = null;
        }
        if (h != null) h.onStopped(this);
    }

    public void accept(final Socket socket) {
        new Thread() {
            @Override
            public void run() {
                if (!serve(socket)) IoUtils.closeSocket(socket);
            }
        }.start();
    }

    private boolean serve(Socket socket) {
        ConnectionHandler h;
        synchronized (this) {
            h = handler;
        }
        if (h == null) return false;
        DataInputStream input;
        DataOutputStream output;
        try {
            socket.setSoTimeout(30000);
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        PacketCodec.ByteHeader header = PacketCodec.readHeader(input);
        if (header == null || header.type != ProtocolConstants.headerId || header.timestamp != ProtocolConstants.headerToken) return false;
        if (!filetransfer.PacketCodec.writeControlPacket(output, (byte) 1, instanceId)) return false;
        PacketCodec.SessionRecord record = PacketCodec.readRecord(input);
        if (record == null) return false;
        NetworkInfo2 network = resolver.findEntry(socket.getInetAddress());
        if (network == null) return false;
        Peer peer = resolver.buildPacket(network, socket.getInetAddress(), record.sampleRate, record.channelCount, record.startTime, record.label, header.mode, header.flags);
        return h.onConnection(this, socket, input, output, peer, record.streamId);
    }
}
