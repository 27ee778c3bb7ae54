package callbacks;

import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.peer.PeerStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import pairing.PairingStore;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one socket per network and records in openSockets the sockets that a send is using.
 * closeSocket and stop wait until a socket is released before closing it.
 */
public class SocketManager {
    // repeated sends per network
    private final Map sendCounts = new HashMap();
    private final Set openSockets;
    private final Map socketsByPeer;
    private final PacketSender sender;
    private final NetworkRegistry peers;
    private final PeerStore routes;
    private final PairingStore candidates;
    private final int defaultTtl;

    /**
     * Written only by setHopLimits and read without the lock by sending threads.
     */
    private volatile int minHops;
    private volatile int maxHops;
    private volatile boolean running;
    private volatile int hopLimit;

    public SocketManager(PacketSender sender, NetworkRegistry peers, PeerStore routes, PairingStore candidates, int defaultTtl) {
        this.socketsByPeer = new HashMap();
        this.openSockets = new HashSet();
        this.running = false;

        this.sender = sender;
        this.peers = peers;
        this.routes = routes;
        this.candidates = candidates;
        this.defaultTtl = defaultTtl;
    }

    /**
     * Returns null once stopped, unless forced by the final send in stop. Multicast is tried first
     * when the interface supports it; otherwise, or if that fails, a plain DatagramSocket is used.
     * Every non-null result is marked in use and must be passed to releaseSocket.
     */
    private synchronized DatagramSocket openSocket(NetworkInfo2 p, boolean forced) {
        if (!running && !forced) {
            return null;
        }

        DatagramSocket socket = (DatagramSocket) socketsByPeer.get(p);
        if (socket != null) {
            openSockets.add(socket);
            return socket;
        }
        NetworkInterface inf = p.getNetworkInterface();
        try {
            if (inf != null && inf.supportsMulticast()) {
                MulticastSocket s = new MulticastSocket();
                s.setNetworkInterface(p.getNetworkInterface());
                socket = s;
                socketsByPeer.put(p, socket);
                openSockets.add(socket);
                return socket;
            }
        } catch (SocketException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        try {
            socket = new DatagramSocket();
            socketsByPeer.put(p, socket);
            openSockets.add(socket);
            return socket;
        } catch (SocketException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

    /**
     * Sends up to three times, skipping repeated values. For example, minHops 1, defaultTtl 4 and
     * maxHops 4 give two sends, with 1 and 4. The last argument selects the range send in
     * PacketSender.send, and running fills its jitter slot.
     */
    private void sendWithHops(DatagramSocket s, NetworkInfo2 p, int minHops, boolean jitter) {
        sender.send(s, p, this.minHops, hopLimit, minHops, running, jitter);

        if (this.minHops != defaultTtl) {
            sender.send(s, p, defaultTtl, hopLimit, minHops, running, jitter);
        }

        if (this.maxHops != 0 && this.maxHops != this.minHops && this.maxHops != defaultTtl) {
            sender.send(s, p, this.maxHops, hopLimit, minHops, running, jitter);
        }
    }

    /**
     * Does nothing for a network that candidates has no hops for.
     */
    private void sendPacket(NetworkInfo2 p, boolean allowRepeat, boolean forceRepeat, boolean sendPeers, boolean forced) {
        Integer hops = candidates.lookup(p);
        if (hops == null) {
            return;
        }

        DatagramSocket socket = openSocket(p, forced);
        if (socket == null) {
            return;
        }

        // Locked because the executor thread and stop can update the same count. The first two
        // repeat-allowed sends per network always add a range send; after that, only forceRepeat
        // does.
        if (allowRepeat) {
            // allow up to two repetitions
            synchronized (this) {
                Integer count = (Integer) sendCounts.get(p);
                if (count == null) {
                    count = 0;
                }
                if (count.intValue() < 2) {
                    count++;
                    sendCounts.put(p, count);
                    forceRepeat = true;
                }
            }
        }

        // direct send
        sendWithHops(socket, p, hops.intValue(), false);

        if (forceRepeat) {
            // also send over the address range
            sendWithHops(socket, p, hops.intValue(), true);
        }

        // send to peers
        if (sendPeers) {
            List<Integer> excluding;
            if (forceRepeat) {
                // Peers whose flags equal one of the three hop values already sent are skipped.
                excluding = Arrays.asList(this.minHops, defaultTtl, this.maxHops);
            } else {
                excluding = new ArrayList<>();
            }
            sender.sendExcept(socket, routes.getPeersOf(p), excluding, hopLimit, hops, running);
        }

        releaseSocket(socket);
    }

    private synchronized void releaseSocket(DatagramSocket s) {
        openSockets.remove(s);
    }

    synchronized void start() {
        running = true;
        sender.resume();
    }

    void sendToPeers(boolean jitter) {
        Set<NetworkInfo2> activeInfo = peers.getEnabledNetworks();
        for (NetworkInfo2 p : activeInfo) {
            sendPacket(p, true, jitter, true, false);
        }
    }

    /**
     * Order matters. Clearing running blocks new unforced sends, and cancel ends range loops in
     * progress. The wait, polling every 10 ms and ignoring interrupts, lets borrowed sockets be
     * released. Only then does the final send run and the sockets close.
     */
    void stop() {
        synchronized (this) {
            running = false;
        }

        sender.cancel();

        while (true) {
            synchronized (this) {
                if (openSockets.size() == 0) {
                    break;
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // nothing to do
            }
        }

        // Forced because running is already false. No repeat means direct and peer sends only,
        // with counts left untouched.
        for (NetworkInfo2 p : candidates.getCandidates()) {
            sendPacket(p, false, false, true, true);
        }

        for (Map.Entry<NetworkInfo2, DatagramSocket> pair : (Set<Map.Entry<NetworkInfo2, DatagramSocket>>) socketsByPeer.entrySet()) {
            DatagramSocket socket = pair.getValue();
            socket.close();
        }

        sendCounts.clear();
        socketsByPeer.clear();
    }

    void sendToCandidates(boolean jitter) {
        List<NetworkInfo2> activeInfo = candidates.getCandidates();
        for (NetworkInfo2 p : activeInfo) {
            sendPacket(p, true, jitter, false, false);
        }
    }

    void sendToPeer(NetworkInfo2 p, boolean jitter) {
        sendPacket(p, true, jitter, false, false);
    }

    /**
     * Waits until no send is using this network's socket, then drops it and resets its repeat
     * count under the lock. It returns at once when stopped, because stop closes every socket
     * itself.
     */
    void closeSocket(NetworkInfo2 p) {
        while (true) {
            synchronized (this) {
                if (!running) {
                    break;
                }

                DatagramSocket socket = (DatagramSocket) socketsByPeer.get(p);
                if (socket == null || !openSockets.contains(socket)) {
                    socketsByPeer.remove(p);
                    sendCounts.remove(p);
                    if (socket != null) {
                        socket.close();
                    }
                    break;
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // do nothing
            }
        }
    }

    public void sendAll(boolean jitter) {
        sendToPeers(jitter);
    }

    /**
     * Parameter names differ from the fields they fill: first to minHops, second to maxHops, third
     * to hopLimit.
     */
    synchronized void setHopLimits(int hopLimit, int minHopLimit, int maxHopLimit) {
        this.minHops = hopLimit;
        this.maxHops = minHopLimit;
        this.hopLimit = maxHopLimit;
    }
}
