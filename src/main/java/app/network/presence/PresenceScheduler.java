package app.network.presence;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import discovery.DiscoveryBroadcaster;
import app.peer.Peer;
import app.peer.PeerStore;
import app.retry.RetryPolicy;
import tasks.TaskRunner;

/**
 * Periodically checks known peers and pings, retries or reports them
 * depending on when they were last seen.
 */
public class PresenceScheduler {

    private final DiscoveryBroadcaster pinger;

    private final PeerStore messageStore;
    private final RetryPolicy policy;
    private final TaskRunner taskWrapper;

    private ScheduledExecutorService executor;

    private DatagramSocket socket;

    private final Map lastPingTimes = new HashMap();

    private final Map lastRetryTimes = new HashMap();

    public PresenceScheduler(PeerStore messageStore, DiscoveryBroadcaster pinger, RetryPolicy policy, TaskRunner taskWrapper) {
        this.messageStore = messageStore;
        this.pinger = pinger;
        this.policy = policy;
        this.taskWrapper = taskWrapper;
    }

    public interface Listener {
        /**
         * Called when a peer has not been seen within any of the ping windows
         *
         * @param peer   the overdue peer
         */
        void onPingDue(PresenceScheduler scheduler, Peer peer);
    }

    private Listener listener;

    /**
     * Runs on the executor thread. The first matching window decides each peer, so the windows
     * must stay in increasing order: 20, 35, 45, then the fallback.
     */
    private void checkPending() {
        for (Peer peer : (List<Peer>) messageStore.getCachedPeers()) {
            // Checked again for every peer so that a stop during a long pass ends it early.
            synchronized (this) {
                if (socket == null) return; //shutting down
            }

            DateTime lastSeen = messageStore.getLastSeen(peer);
            // Falls back from the last-seen time to the stored timestamp, and then to epoch 0, so
            // the window tests never receive null.
            if (lastSeen == null) lastSeen = messageStore.getTimestamp(peer);

            if (lastSeen == null) lastSeen = new DateTime(0);

            //seen recently enough, nothing to do
            if (lastSeen.plusSeconds(20).isAfterNow()) continue;

            //first window: send a ping, at most once per short interval
            if (lastSeen.plusSeconds(35).isAfterNow()) {
                boolean validMeasurement;
                DateTime lastPing = (DateTime) lastPingTimes.get(peer);

                // A missing entry means this peer has never been pinged, so it counts as due.
                validMeasurement = lastPing == null || lastPing.plusSeconds(5).isBeforeNow();

                if (validMeasurement) {
                    // The ping time is recorded only when the packet actually starts, so a failed
                    // send is tried again on the next pass.
                    sendPing(peer);
                }
                continue;
            }

            //second window: ask the retry policy, at most once per interval
            if (lastSeen.plusSeconds(45).isAfterNow()) {
                boolean validCheck;
                DateTime lastRetryTime = (DateTime) lastRetryTimes.get(peer);

                validCheck = lastRetryTime == null || lastRetryTime.plusSeconds(10).isBeforeNow();

                if (validCheck) {
                    // Holds the lock so that stop cannot close the socket while the retry policy
                    // is running.
                    synchronized (this) {
                        if (socket == null) return; //shutting down

                        boolean sent = policy.retry(peer);
                        // As with pings, only a retry that was sent starts the waiting interval.
                        if (sent) lastRetryTimes.put(peer, new DateTime());
                    }
                }
                continue;
            }

            //past all windows: report the peer to the listener
            synchronized (this) {
                final Listener mListener = this.listener;
                // Runs while holding this scheduler's lock, so the listener must not block on
                // another thread that is waiting for that lock.
                if (mListener != null) listener.onPingDue(this, peer);
            }
        }
    }

    /** Sends a ping to the requested peer */
    private synchronized void sendPing(Peer peer) {
        DatagramSocket socket = this.socket;

        //if shutting down, don't attempt ping
        if (socket == null) return;
        boolean started = pinger.sendPacket(peer, true, socket);
        // Holding the lock makes the socket check and the send atomic with respect to stop.
        if (started) lastPingTimes.put(peer, new DateTime());
    }

    /** Schedules a ping to the peer on the executor. */
    public synchronized void scheduleSend(final Peer peer) {
        // Null before start and after stop. Calls made then are dropped.
        final Executor executor = this.executor;
        if (executor == null) return; //shutting down

        executor.execute(taskWrapper.wrap(new Runnable() {
            @Override
            public void run() {
                sendPing(peer);
            }
        }));
    }

    private ScheduledFuture timerFuture;

    /** Called when the contents of the known store changes; stops the periodic check when idle */
    synchronized void setIdle(boolean idle) {
        final ScheduledExecutorService executor = this.executor;
        if (executor == null) return; //shutting down

        if (idle) {
            if (timerFuture == null) return; //wasn't scheduled
            // Passing true interrupts a check that is already running.
            timerFuture.cancel(true);
            timerFuture = null;
        } else {
            if (timerFuture != null) return; //was already scheduled

            //if the peer list is nonempty, schedule recurring checks
            final Runnable pendingTimer = new Runnable() {
                @Override
                public void run() {
                    checkPending();
                }
            };
            final Runnable timerRunnable = taskWrapper.wrap(pendingTimer);
            // The first check runs after 1 s, and each later one 5 s after the previous one ends.
            // If a run throws, the executor suppresses every later run.
            timerFuture = executor.scheduleWithFixedDelay(timerRunnable, 1, 5, TimeUnit.SECONDS);
        }
    }

    synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    synchronized void start() {
        // Emptiness is read before the executor exists. setIdle needs the executor, so it can
        // only run at the end.
        boolean idle = messageStore.isEmpty();

        executor = Executors.newSingleThreadScheduledExecutor();

        //bind to any free local port
        try {
            // If binding fails, the socket stays null. The timer keeps running, but every ping and
            // retry returns early.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        setIdle(idle);
    }

    synchronized void stop() {
        // shutdownNow interrupts a running check. Clearing the executor turns scheduleSend and
        // setIdle into no-ops.
        executor.shutdownNow();
        executor = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        // Reset so that a later start can schedule the periodic check again.
        timerFuture = null;
    }
}
