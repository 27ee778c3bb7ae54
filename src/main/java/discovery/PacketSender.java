/*
 * Builds a ConfigRecord from the caller's values, serializes it and hands the bytes to the session
 * holder's send over a UDP socket. The target is either one unicast address or a multicast address
 * resolved from a string. When the caller passes no socket, each method opens a temporary one and
 * closes it on every exit after creating it. Each failure (a null from the serializer, socket
 * creation or host lookup) returns false instead of throwing.
 */
package discovery;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import app.peer.Peer;
import app.peer.PeerState;

import app.settings.persist.ConfigRecord;
import app.settings.persist.ConfigSerializer;

import sessionstate.SessionHolder;

public class PacketSender {
    private final SessionHolder transport;
    /**
     * Copied into the mode field of every record this class builds.
     */
    private final byte protocolVersion;

    public PacketSender(SessionHolder transport, byte protocolVersion) {
        this.transport = transport;
        this.protocolVersion = protocolVersion;
    }

    public boolean sendUnicast(DatagramSocket socket, InetAddress address, int port, boolean enabled, int priority, int flags, boolean includeAddress) {
        ConfigRecord config;
        byte[] data;
        boolean closeSocket;

        config = new ConfigRecord();
        config.mode = protocolVersion;
        config.enabled = enabled;
        config.params = new PeerState();
        // includeAddress becomes the state byte (true gives 1, false gives 0), and flags is stored
        // as lastSeenId.
        config.params.state = (byte) (includeAddress ? 1 : 0);
        config.params.priority = priority;
        config.params.lastSeenId = flags;

        data = ConfigSerializer.serialize(config);

        // A null from the serializer aborts before any socket is opened, so nothing needs closing.
        if (data == null) return false;

        closeSocket = false;

        if (socket == null) {
            try {
                // Passing null creates an unbound socket, which is used for this one send and
                // closed straight after.
                socket = new DatagramSocket(null);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }

            closeSocket = true;
        }

        boolean res = transport.send(socket, address, port, 1, data);

        if (closeSocket) socket.close();

        return res;
    }

    /**
     * Takes the address and port from the peer and otherwise behaves exactly like sendUnicast.
     */
    public boolean sendToPeer(DatagramSocket socket, Peer peer, boolean enabled, int priority, int flags, boolean includeAddress) {
        return sendUnicast(socket, peer.getAddress(), peer.getPort(), enabled, priority, flags, includeAddress);
    }

    public boolean sendMulticast(MulticastSocket socket, String address, int port, boolean enabled, int priority, int flags, boolean includeAddress) {
        ConfigRecord config;
        byte[] data;
        boolean closeSocket;

        config = new ConfigRecord();
        config.mode = protocolVersion;
        config.enabled = enabled;
        config.params = new PeerState();
        config.params.state = (byte) (includeAddress ? 1 : 0);
        config.params.priority = priority;
        config.params.lastSeenId = flags;

        data = ConfigSerializer.serialize(config);

        if (data == null) return false;
        closeSocket = false;

        if (socket == null) {
            try {
                socket = new MulticastSocket();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }

            closeSocket = true;
        }

        InetAddress inetAddress;

        try {
            inetAddress = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            // The temporary socket is already open at this point, so it is closed before returning
            // false.
            if (closeSocket) socket.close();
            return false;
        }

        boolean res = transport.send(socket, inetAddress, port, 5, data);

        if (closeSocket) socket.close();

        return res;
    }
}
