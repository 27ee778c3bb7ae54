package app.profileaccess;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.peer.Peer;
import app.profile.ProfileDataAdapter;
import app.profile.SyncedProfileStore;
import app.profile2.ChangeResult;
import app.session3.SocketHandshake;
import settings.ConnectivitySettings;

/**
 * Answers the profile stream (type 1) with this device's profile; HandshakeProfileBinder is the
 * side that opens it. Wire layout: the profile version as an int, the count of values as an int,
 * then per value its key (writeUTF), its token (int) and its SyncedProfileStore.typeOf byte
 * followed by the value: 3 a long, 2 a writeUTF string, 1 an int length and the bytes.
 */
public class ProfileAccessor implements ConnectivitySettings {
    public static final int PROFILE_STREAM = 1;
    private static final List streamTypes = Arrays.asList(PROFILE_STREAM);
    private static final List datagramTypes = Arrays.asList();
    private final ProfileDataAdapter service;

    public ProfileAccessor(ProfileDataAdapter service) {
        this.service = service;
    }

    @Override
    public List getStreams() {
        return streamTypes;
    }

    @Override
    public List getSockets() {
        return datagramTypes;
    }

    @Override
    public void receive(DatagramSocket socket, DataInputStream in, int type, Peer peer) {
    }

    @Override
    public SocketHandshake connect(Socket socket, DataInputStream in, DataOutputStream out, int type, Peer peer) {
        if (type != PROFILE_STREAM)
            return null;
        return new SocketHandshake() {
            @Override
            public boolean handshake(Socket socket, DataInputStream input, DataOutputStream output, Peer peer) throws IOException {
                SyncedProfileStore.Snapshot snapshot = service.snapshot();
                output.writeInt(snapshot.version);
                writeValues(output, snapshot.values);
                output.flush();
                // Nothing more is said on this stream, so the server closes it.
                return false;
            }
        };
    }

    /**
     * Writes key → ChangeResult. Values of no wire type (typeOf 0) are left out.
     */
    static void writeValues(DataOutputStream out, Map values) throws IOException {
        Map typed = new HashMap();
        for (Object obj : values.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            if (SyncedProfileStore.typeOf((ChangeResult) entry.getValue()) != 0)
                typed.put(entry.getKey(), entry.getValue());
        }
        out.writeInt(typed.size());
        Iterator iter = typed.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ChangeResult> entry = (Map.Entry<String, ChangeResult>) iter.next();
            ChangeResult value = entry.getValue();
            int type = SyncedProfileStore.typeOf(value);
            out.writeUTF(entry.getKey());
            out.writeInt(value.code);
            out.writeByte(type);
            if (type == 3) {
                out.writeLong((Long) value.payload);
            } else if (type == 2) {
                out.writeUTF((String) value.payload);
            } else {
                byte[] data = (byte[]) value.payload;
                out.writeInt(data.length);
                out.write(data);
            }
        }
    }

    /**
     * Reads what writeValues wrote, as key → ChangeResult.
     */
    public static Map readValues(DataInputStream in) throws IOException {
        Map values = new HashMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            int code = in.readInt();
            int type = in.readByte();
            Object payload;
            if (type == 3) {
                payload = in.readLong();
            } else if (type == 2) {
                payload = in.readUTF();
            } else if (type == 1) {
                int length = in.readInt();
                if (length < 0)
                    throw new IOException("Invalid value length " + length);
                payload = readBytes(in, length);
            } else {
                throw new IOException("Unknown value type " + type);
            }
            values.put(key, new ChangeResult(code, payload));
        }
        return values;
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (length > 0) {
            int n = Math.min(length, chunk.length);
            in.readFully(chunk, 0, n);
            buffer.write(chunk, 0, n);
            length -= n;
        }
        return buffer.toByteArray();
    }
}
