/*
 * Receives UDP datagrams on a multicast group on its own thread and keeps the group joined on
 * whichever enabled networks the registry reports. run creates and binds a socket, falling back
 * once to an ephemeral port if the requested one cannot be bound, resolves the group address from
 * preferences, takes a Wi-Fi multicast lock, reports onReady, and then polls until
 * setPacketListener supplies a listener. Each pass of the receive loop refreshes group
 * memberships, waits up to one second for a datagram, and hands it to the listener as a stream
 * over a reused buffer. stopListening sets the stop flag and closes the socket; the thread then
 * frees its resources, marks the status Stopped and calls the stopped callback.
 */
package app.net.listen;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.net.ClientStatus;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;

public class MulticastListenerThread extends Thread {
    private final Context context;
    private final NetworkRegistry interfaceProvider;
    private LifecycleListener lifecycleListener;
    private StoppedCallback stoppedCallback;
    private PacketListener packetListener;
    /**
     * Assigned only when the receive loop is about to start, so stopListening closes it only from
     * then on; before that a stop is noticed through the flag.
     */
    private DatagramSocket socket = null;
    private final int port;
    private volatile boolean stopRequested = false;
    private volatile boolean started = false;
    private final ClientStatus state = new ClientStatus();

    public interface LifecycleListener {
        void onFailed(MulticastListenerThread multicastListenerThread, int i);

        void onReady(MulticastListenerThread multicastListenerThread);
    }

    public interface PacketListener {
        void onPacket(MulticastListenerThread multicastListenerThread, DataInputStream dataInputStream, InetAddress inetAddress, DatagramSocket datagramSocket);
    }

    public interface StoppedCallback {
        void onStopped(MulticastListenerThread multicastListenerThread);
    }

    public MulticastListenerThread(int port, Context context, NetworkRegistry provider) {
        this.port = port;
        this.context = context;
        this.interfaceProvider = provider;
    }

    // Leaves the group on interfaces no longer listed and joins it on newly listed ones.
    private void updateGroupMemberships(MulticastSocket sock, Set networks, Set networkInterfaces, SocketAddress group) {
        // First pass: each joined interface is looked up among the listed networks, matched by
        // reference identity rather than equals, and left if absent.
        Iterator joined = networkInterfaces.iterator();
        while (joined.hasNext()) {
            NetworkInterface networkInterface = (NetworkInterface) joined.next();
            Iterator networkIterator = networks.iterator();
            boolean remove = true;
            while (true) {
                if (networkIterator.hasNext()) {
                    if (networkInterface == ((NetworkInfo2) networkIterator.next()).getNetworkInterface()) {
                        remove = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (remove) {
                // A failed leave keeps the interface in the joined set, so the leave is retried on
                // the next call.
                try {
                    sock.leaveGroup(group, networkInterface);
                    joined.remove();
                } catch (IOException e) {
                }
            }
        }
        // Second pass joins each listed interface not yet joined; with eth and wlan joined and
        // wlan and p2p listed, the first pass leaves eth and this one joins p2p.
        Iterator listed = networks.iterator();
        while (listed.hasNext()) {
            NetworkInterface candidate = ((NetworkInfo2) listed.next()).getNetworkInterface();
            // Networks without an interface are skipped.
            if (candidate != null) {
                boolean multicast = true;
                try {
                    // If the query fails, the interface is treated as multicast-capable and a join
                    // is still attempted.
                    multicast = candidate.supportsMulticast();
                } catch (SocketException e) {
                }
                if (multicast) {
                    Iterator joinedIterator = networkInterfaces.iterator();
                    boolean add = true;
                    while (true) {
                        if (joinedIterator.hasNext()) {
                            if (candidate == (NetworkInterface) joinedIterator.next()) {
                                add = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (add) {
                        try {
                            sock.joinGroup(group, candidate);
                            // Recorded only after a successful join, so a failed join is retried
                            // on the next call.
                            networkInterfaces.add(candidate);
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The multicast group announces go to and are heard on: the "multicastGroup" setting,
     * 239.50.40.0 unless a run points it elsewhere (tests point it at 127.0.0.1).
     */
    public static String groupAddress(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("multicastGroup", "239.50.40.0");
    }

    public ClientStatus getStatus() {
        return this.state;
    }

    public synchronized void setPacketListener(PacketListener listener) {
        this.packetListener = listener;
        this.started = true;
    }

    public void startListening(LifecycleListener listener) {
        synchronized (this) {
            this.lifecycleListener = listener;
            this.state.state = ListenerState.Starting;
        }
        start();
    }

    public synchronized void stopListening(StoppedCallback callback) {
        this.stoppedCallback = callback;
        this.stopRequested = true;
        try {
            if (!(this.socket == null || this.socket.isClosed())) {
                this.socket.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void run() {
        // p starts at the requested port and drops to 0 after one failed bind; the outer loop
        // exists so that continue can retry with it.
        int p = this.port;
        while (true) {
            MulticastSocket sock;
            try {
                // Created unbound so the reuse option can be set before the bind below.
                sock = new MulticastSocket(null);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                synchronized (this) {
                    this.state.connected = true;
                    this.state.connectError = e;
                    this.state.state = ListenerState.Stopped;
                }
                // -1 marks a failure to create the socket, unlike a bind failure, which passes the
                // requested port.
                this.lifecycleListener.onFailed(this, -1);
                return;
            }
            try {
                // Set before binding because the option's effect on an already bound socket is not
                // defined.
                sock.setReuseAddress(false);
            } catch (SocketException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                if (p > 0) {
                    // A positive port binds that port on the wildcard address; otherwise
                    // bind(null) takes any free port.
                    sock.bind(new InetSocketAddress(p));
                } else {
                    sock.bind(null);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                sock.close();
                // Example: if requested port 5000 is in use, 5000 and the error go into code and
                // writeError, p becomes 0 and the next pass binds an ephemeral port; if that also
                // fails, onFailed receives 5000.
                if (p > 0) {
                    // retry once on an ephemeral port
                    synchronized (this) {
                        this.state.code = p;
                        this.state.writeError = e;
                        p = 0;
                    }
                    continue;
                }
                synchronized (this) {
                    this.state.authenticated = true;
                    this.state.authError = e;
                    this.state.state = ListenerState.Stopped;
                }
                this.lifecycleListener.onFailed(this, this.port);
                return;
            }
            int localPort = sock.getLocalPort();
            InetSocketAddress group = null;
            try {
                // The group is paired with the port the socket is actually bound to, which after
                // the fallback is the ephemeral one.
                group = new InetSocketAddress(InetAddress.getByName(groupAddress(context)), localPort);
            } catch (UnknownHostException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // If the group cannot be resolved the socket still runs, but socketAddress stays
                // null, so no group is ever joined and only datagrams sent straight to the port
                // arrive.
                synchronized (this) {
                    this.state.ready = true;
                    this.state.readError = e;
                }
            }
            InetSocketAddress socketAddress = group;
            // The multicast lock lets Wi-Fi pass multicast packets to the app; it is held from
            // here until after the socket closes, and the earlier failure returns happen before it
            // is taken.
            WifiManager.MulticastLock lock = ((WifiManager) this.context.getSystemService("wifi")).createMulticastLock("multicastLock");
            lock.acquire();
            synchronized (this) {
                // The bound port is stored in the retryCount field and differs from this.port
                // after the fallback.
                this.state.retryCount = localPort;
                this.state.state = ListenerState.Ready;
            }
            this.lifecycleListener.onReady(this);
            // wait until a packet listener is set or a stop is requested
            while (!this.started && !this.stopRequested) {
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                }
            }
            // Checking the flag and publishing the socket under the lock stopListening uses means
            // either the stop closes this socket or this check sees the stop.
            synchronized (this) {
                if (!this.stopRequested) {
                    this.state.state = ListenerState.Listening;
                    this.socket = sock;
                }
            }
            try {
                // The one-second timeout bounds each receive, so the loop rechecks stopRequested
                // and refreshes memberships at least that often.
                sock.setSoTimeout(1000);
            } catch (SocketException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // The stream always spans the whole 1024-byte buffer, so the listener gets no datagram
            // length and must find the end from the content.
            ByteArrayInputStream bufferStream = new ByteArrayInputStream(buffer, 0, buffer.length);
            DataInputStream dis = new DataInputStream(bufferStream);
            // Interfaces the socket has currently joined, updated in place by
            // updateGroupMemberships.
            HashSet networkInterfaces = new HashSet();
            while (!this.stopRequested) {
                if (socketAddress != null) {
                    // Runs on every pass, so networks that appear or disappear are joined or left
                    // within about a second.
                    updateGroupMemberships(sock, this.interfaceProvider.getEnabledNetworks(), networkInterfaces, socketAddress);
                }
                // Zeroing means bytes past a shorter datagram read as 0 rather than as leftovers
                // of an earlier, longer one.
                Arrays.fill(buffer, 0, buffer.length, (byte) 0);
                boolean packetReceived = true;
                try {
                    sock.receive(packet);
                } catch (IOException e) {
                    // A timeout is an IOException, so idle seconds and the close from
                    // stopListening end up here without being logged.
                    packetReceived = false;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    packetReceived = false;
                }
                if (packetReceived) {
                    try {
                        // Rewinds the shared stream to the start of the buffer, since the previous
                        // listener call may have read part of it.
                        dis.reset();
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        continue;
                    }
                }
                if (packetReceived) {
                    this.packetListener.onPacket(this, dis, packet.getAddress(), sock);
                }
            }
            synchronized (this) {
                // Cleared before closing so a later stopListening finds no socket to close.
                this.socket = null;
            }
            try {
                dis.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                sock.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            synchronized (this) {
                this.state.retryCount = 0;
                this.state.state = ListenerState.Stopped;
            }
            lock.release();
            this.stoppedCallback.onStopped(this);
            return;
        }
    }

    public enum ListenerState {
        Starting,
        Ready,
        Listening,
        Stopped
    }
}
