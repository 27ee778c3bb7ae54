/*
 * Packs a group id, a value and a reply-request flag into a SavedConfig and sends it to a peer
 * over UDP through SessionHolder. The port field carries the value, and the enabled field carries
 * the reply-request flag.
 */
package app.peer2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.DatagramSocket;
import java.net.SocketException;

import app.peer.Peer;
import app.state.SavedConfig;
import app.state.SavedConfigCodec;
import sessionstate.SessionHolder;

public class PacketSender {

    private final SessionHolder transport;

    public PacketSender(SessionHolder transport) {
        this.transport = transport;
    }

    void sendValue(Peer peer, int groupId, int value, boolean requestResponse, DatagramSocket s) {
        SavedConfig config = new SavedConfig();
        config.groupId = groupId;
        config.port = value;
        config.enabled = requestResponse;
        byte[] data = SavedConfigCodec.toBytes(config);
        // Nothing is sent when SavedConfigCodec returns no bytes for the config.
        if (data == null) {
            return;
        }

        // With no caller socket, a temporary socket is opened for this one send and then closed; a
        // socket passed in by the caller is left open.
        boolean reopenSocket = false;
        if (s == null) {
            try {
                reopenSocket = true;
                s = new DatagramSocket();
            } catch (SocketException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
        }

        transport.send(s, peer.getAddress(), peer.getPort(), 4, data);

        if (reopenSocket) {
            s.close();
        }
    }
}
