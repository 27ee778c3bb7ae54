/*
 * Pushes peer state updates into the peer store and, for enabled configs, also sends a discovery
 * packet over a datagram socket. open creates the socket and close releases it. The
 * socket-touching methods synchronize on the instance, so close cannot run while applyConfig is
 * sending.
 */
package monitor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.DatagramSocket;
import java.net.SocketException;

import app.peer.Peer;
import app.peer.PeerState;
import app.peer.PeerStore;
import app.settings.persist.ConfigRecord;
import discovery.DiscoveryBroadcaster;

public class PacketSender {

    private final PeerStore channel;
    private final DiscoveryBroadcaster sender;
    private DatagramSocket socket;

    public PacketSender(PeerStore channel, DiscoveryBroadcaster sender) {
        this.channel = channel;
        this.sender = sender;
    }

    public void reportState(Peer peer, PeerState s) {
        this.channel.updateState(peer, s);
    }

    public void forwardState(Peer peer, PeerState s) {
        this.channel.updateState(peer, s);
    }

    public synchronized void applyConfig(Peer peer, ConfigRecord record, boolean fromGroup) {
        DatagramSocket socket = this.socket;
        // Before open, or after close or a failed open, the config is dropped entirely, including
        // its state update.
        if (socket == null) {
            return;
        }

        if (record.enabled) {
            this.sender.sendPacket(peer, false, socket);
        }

        this.channel.updateState(peer, record.params);
    }

    public synchronized void open() {
        try {
            this.socket = new DatagramSocket();
        } catch (SocketException e) {
            // A failed open is only reported, so the socket stays null.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public synchronized void close() {
        DatagramSocket socket = this.socket;
        if (socket != null) {
            socket.close();
            this.socket = null;
        }
    }
}
