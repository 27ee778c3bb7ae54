package sessionstate;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.labels.LabelResolver;
import app.server.Endpoints;
import app.server.ServerControl;
import codec.PacketCodec;
import config.Config;

/**
 * Frames this device's datagrams as the servers read them: the 16-byte header carrying the
 * protocol version, then the record with the stream type, the two local ports (as
 * HandshakeThread sends them), the local id and the label, then the payload.
 */
public class SessionHandler {
    private final long localId;
    private final byte capabilities;
    private final ServerControl servers;
    private Config config;

    public SessionHandler(long localId, byte capabilities, ServerControl servers) {
        this.localId = localId;
        this.capabilities = capabilities;
        this.servers = servers;
    }

    public synchronized void applyConfig(Config config) {
        this.config = config;
    }

    /**
     * Null until a config is set and the servers have bound their ports.
     */
    byte[] frame(int type, byte[] data) {
        Config current;
        synchronized (this) {
            current = config;
        }
        Endpoints endpoints = servers.getState().endpoints;
        if (current == null || endpoints == null) return null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (!PacketCodec.writeHeader(out, capabilities)) return null;
        ByteBuffer record = ByteBuffer.allocate(202);
        if (!PacketCodec.putRecord(record, type, endpoints.minSize, endpoints.maxSize, localId, LabelResolver.resolve(current))) return null;
        try {
            out.write(record.array(), 0, record.position());
            out.write(data);
            out.flush();
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
