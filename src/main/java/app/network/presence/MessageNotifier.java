/*
 * Keeps presence checks running between start and stop. Store-change broadcasts switch the
 * PresenceScheduler between idle and periodic checking, peers the scheduler reports as overdue are
 * removed from the store, and packet and handshake events can request an extra ping. The packet
 * and handshake listeners are added once and stay attached after stop, where running being false
 * makes them do nothing.
 */
package app.network.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import handshake.HandshakeDispatcher;
import app.peer.Peer;
import app.peer.PeerEntry;
import app.peer.PeerStore;
import app.server.ServerEvents;
import app.state.SavedConfig;

public class MessageNotifier {
    private final PeerStore store;
    private final ServerEvents notifier;
    private final PresenceScheduler scheduler;
    private final Context context;
    private final HandshakeDispatcher eventBus;
    private volatile boolean running;
    /**
     * Keeps a second start from adding the packet and handshake listeners again.
     */
    private boolean listenersAdded;

    public MessageNotifier(PresenceScheduler scheduler, PeerStore store, Context context,
                           ServerEvents notifier, HandshakeDispatcher eventBus) {
        this.scheduler = scheduler;
        this.store = store;
        this.context = context;
        this.notifier = notifier;
        this.eventBus = eventBus;
    }


    /**
     * Each PEER_ONLINE_CHANGED broadcast re-reads store emptiness: an empty store cancels the
     * scheduler's periodic check, a non-empty one schedules it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //if contents of store changed, disable or enable ping scheduler
            scheduler.setIdle(store.isEmpty());
        }
    };

    /**
     * Skips a peer whose entry has state 0; otherwise pings when there is no entry or lastSeen is
     * over 60 seconds old. Example: seen 70 seconds ago, lastSeen plus 60 is already past, so a
     * ping is scheduled; seen 30 seconds ago, nothing happens.
     */
    private void maybeNotify(Peer peer) {
        if (!running) return;
        PeerEntry info = store.getEntry(peer);
        if (info != null && info.state.state == 0) return;

        if (info == null || info.lastSeen.plusSeconds(60).isBeforeNow())
            scheduler.scheduleSend(peer);
    }

    /**
     * The three handlers differ only in the value they ignore: socket 10 on connect, socket 1 on
     * datagrams, handshake state 10.
     */
    private void onAck(Peer peer, int socket) {
        if (socket != 10) maybeNotify(peer);
    }

    private void onNack(Peer peer, int socket) {
        if (socket != 1) maybeNotify(peer);
    }

    private void onTimeout(Peer peer, int state) {
        if (state != 10) maybeNotify(peer);
    }

    public synchronized void onMessageUpdated(Peer to, SavedConfig message) {
        store.evict(to);

    }

    public void start() {
        {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(PeerStore.PEER_ONLINE_CHANGED);
            // Registered before the scheduler starts so that a store change during startup still
            // reaches setIdle. The scheduler itself reads the store's emptiness in start.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, ifilter);
        }

        scheduler.setListener(new PresenceScheduler.Listener() {
            @Override
            public void onPingDue(PresenceScheduler source, Peer peer) {
                store.remove(peer);
            }
        });

        // running turns true only after the scheduler has started, so callbacks after a restart
        // cannot schedule pings early.
        scheduler.start();
        running = true;
        if (listenersAdded) return;
        listenersAdded = true;

        notifier.addListener(new ServerEvents.PacketListener() {
            @Override
            public void onDatagramReceived(Peer peer, int socketId) {
                onNack(peer, socketId);
            }

            @Override
            public void onSocketConnected(Peer peer, int socketId) {
                onAck(peer, socketId);
            }
        });

        eventBus.addListener(new HandshakeDispatcher.HandshakeListener() {
            @Override
            public void onHandshakeDone(HandshakeDispatcher dispatcher, Peer peer, int state) {
                onTimeout(peer, state);
            }
        });
    }

    public void stop() {
        // Cleared first so that callbacks stop scheduling pings before the scheduler shuts down.
        running = false;
        // Unregistered first, so store broadcasts cannot call setIdle on a scheduler that is
        // shutting down.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        scheduler.stop();
        scheduler.setListener(null);
    }
}
