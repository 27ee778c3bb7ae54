package callbacks;

import app.files.AddressHash;
import app.network2.NetworkInfo2;
import app.peer.Peer;

import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.util.List;

/**
 * Sends through discovery.PacketSender. The stopped flag ends range loops early.
 */
public class PacketSender {
    private final discovery.PacketSender sender;
    private final String group;
    private volatile boolean stopped;

    public PacketSender(discovery.PacketSender sender, String group) {
        this.sender = sender;
        this.group = group;
    }

    /**
     * A multicast socket gets a send to the group and then the unicast send too. A plain
     * socket gets only the unicast.
     */
    private void sendDirect(DatagramSocket s, NetworkInfo2 p, int hops, int fallbackHops, int originHops, boolean jitter) {
        if (s instanceof MulticastSocket) {
            // multicast
            MulticastSocket ms = (MulticastSocket) s;
            sender.sendMulticast(ms, group, hops, false, fallbackHops, originHops, jitter);
        }

        sender.sendUnicast(s, AddressHash.toAddress(p.getSignal()), hops, false, fallbackHops, originHops, jitter);
    }

    /**
     * Covers indexes strictly between getIndex and getSignal; index 10 and signal 14 send to 11,
     * 12 and 13. stopped is checked before each send so cancel takes effect mid-loop.
     */
    private void sendRange(DatagramSocket s, NetworkInfo2 p, int hops, int fallbackHops, int originHops, boolean jitter) {
        // fill in gaps
        for (int i = p.getIndex() + 1; i < p.getSignal(); i++) {
            synchronized (this) {
                if (stopped) {
                    return;
                }
            }

            sender.sendUnicast(s, AddressHash.toAddress(i), hops, false, fallbackHops, originHops, jitter);
        }
    }

    synchronized void cancel() {
        stopped = true;
    }

    void send(DatagramSocket s, NetworkInfo2 p, int minHops, int hop, int hopLimit, boolean jitter, boolean range) {
        if (range) {
            // Spans above 2048 are skipped entirely, which caps a range at 2047 sends.
            if (p.getSignal() - p.getIndex() > 2048) {
                return;
            }

            sendRange(s, p, minHops, hop, hopLimit, jitter);
        } else {
            sendDirect(s, p, minHops, hop, hopLimit, jitter);
        }
    }

    synchronized void resume() {
        stopped = false;
    }

    /**
     * An empty excluding list sends to every peer.
     */
    void sendExcept(DatagramSocket s, List<Peer> peers, List<Integer> excluding, int fallbackHopLimit, int hopLimit, boolean jitter) {
        for (Peer p : peers) {
            if (excluding.contains(p.getPort())) {
                continue;
            }

            sendOne(s, p, fallbackHopLimit, hopLimit, jitter);
        }
    }

    void sendOne(DatagramSocket s, Peer p, int fallbackHopLimit, int hopLimit, boolean jitter) {
        // The peer's flags value fills the hops slot.
        sender.sendUnicast(s, p.getAddress(), p.getPort(), false, fallbackHopLimit, hopLimit, jitter);
    }
}
