/*
 * Keeps each peer updated with a requested value until the peer confirms it. requestValue marks a
 * value as pending and sends it once. While anything is pending, a fixed-delay poll resends every
 * 10 seconds. handleResponse clears the pending entry once the peer echoes the value back, and
 * replies when the peer asks for an answer. The maps are shared between caller threads and the
 * single executor thread and are accessed under this object's lock. start() must run before any
 * send, and stop() shuts down the executor and socket.
 */
package app.peer2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import pairing.PairingStore;
import app.peer.Peer;
import app.state.SavedConfig;
import tasks.TaskRunner;

public class PeerNotifier {
    private final PacketSender sender;
    private final PairingStore addressLookup;

    /**
     * lastSentValues holds the value each peer last confirmed, pendingValues holds values still
     * waiting for confirmation, and lastSentTimes records when a send to each peer was last
     * queued.
     */
    private final Map lastSentValues;
    private final Map pendingValues;
    private final Map lastSentTimes;

    private ScheduledExecutorService executor;
    private ScheduledFuture pollTask;
    private DatagramSocket socket;

    public PeerNotifier(PacketSender sender, PairingStore addressLookup, TaskRunner taskGuard) {
        this.sender = sender;
        this.addressLookup = addressLookup;
        this.taskGuard = taskGuard;
        this.lastSentValues = new HashMap();
        this.pendingValues = new HashMap();
        this.lastSentTimes = new HashMap<>();
    }

    /**
     * Always called with the lock held. It starts the 10-second poll when something becomes
     * pending and cancels it when nothing is left. While stopped (executor is null) it does
     * nothing, and start() calls it again.
     */
    private void updatePollTask() {
        if (executor == null) {
            return;
        }

        if (pendingValues.size() > 0) {
            if (pollTask != null) {
                return;
            }

            pollTask = executor.scheduleWithFixedDelay(taskGuard.wrap(new Runnable() {
                public void run() {
                    sendPending();
                }
            }), 10, 10, TimeUnit.SECONDS);
        } else {
            if (pollTask == null) {
                return;
            }
            pollTask.cancel(true);
            pollTask = null;
        }

    }

    private void sendPending() {
        // Candidates are collected under the lock and sent after the lock is released; sendAsync
        // takes the lock again briefly to record the send time.
        List keysToSend = new LinkedList();

        class PendingValue {
            Peer peer;
            int groupId;
            int value;
        }

        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) pendingValues.entrySet()) {
                Peer peer = (Peer) entry.getKey();
                DateTime lastSentTime = (DateTime) lastSentTimes.get(peer);
                Integer groupId = addressLookup.lookup(peer.getDevice());
                // A peer whose device has no lookup id stays pending but is skipped in this round.
                if (groupId == null) {
                    continue;
                }

                // Если значение уже недавно отсылали, то не отсылаем в этом цикле поллинга.
                int minPeriod = 2;
                // A send queued at time t blocks polling for that peer until t+2s, so a value that
                // requestValue or handleResponse has just queued is not sent twice.
                if (lastSentTime != null && lastSentTime.plusSeconds(minPeriod).isAfterNow()) {
                    continue;
                }

                PendingValue keyToSend = new PendingValue();
                keyToSend.peer = (Peer) entry.getKey();
                keyToSend.groupId = groupId;
                keyToSend.value = (Integer) entry.getValue();
                keysToSend.add(keyToSend);
            }
        }

        for (PendingValue key : (List<PendingValue>) keysToSend) {
            sendAsync(key.peer, key.groupId, key.value);
        }
    }

    private void sendAsync(final Peer peer, final int groupId, final int value) {
        synchronized (this) {
            // The time is recorded when the send is queued, not when it happens. The socket field
            // is read when the task runs, and if it is null, PacketSender opens a temporary
            // socket.
            lastSentTimes.put(peer, new DateTime());
        }
        executor.execute(new Runnable() {
            public void run() {
                PeerNotifier.this.sender.sendValue(peer, groupId, value, true, socket);
            }
        });
    }

    private final TaskRunner taskGuard;

    /**
     * The response counts as a confirmation only when its port field equals the lookup id for the
     * peer's device; its groupId field then carries the value the peer holds.
     */
    void handleResponse(Peer peer, SavedConfig config) {
        Integer groupId;
        boolean wasLastSent = false;
        synchronized (this) {
            groupId = addressLookup.lookup(peer.getDevice());
            if (groupId == null) {
                return;
            }
            if (config.port == groupId) {
                Integer lastSentValue = (Integer) lastSentValues.get(peer);
                // A newly confirmed value replaces the stored one and clears any pending entry,
                // which stops the poll if it was the last one. A repeated value changes nothing,
                // but wasLastSent is still set.
                if (lastSentValue == null || lastSentValue != config.groupId) {
                    lastSentValues.put(peer, config.groupId);
                    if (pendingValues.remove(peer) != null) {
                        updatePollTask();
                    }
                }
                wasLastSent = true;
            }
        }
        // enabled means the peer wants an answer. After a confirmation, the answer is sent on the
        // calling thread without asking for another reply, so the exchange ends there. Otherwise
        // the answer goes through the executor and does ask for confirmation.
        if (config.enabled) {
            if (wasLastSent) {
                sender.sendValue(peer, groupId, config.groupId, false, socket);
            } else {
                sendAsync(peer, groupId, config.groupId);
            }
        }
    }

    /**
     * Forgets the peer's send time and pending value; any value the peer has already confirmed is
     * kept.
     */
    synchronized void removePeer(Peer peer) {
        lastSentTimes.remove(peer);
        if (pendingValues.remove(peer) != null) {
            updatePollTask();
        }
    }

    synchronized void start() {
        // A failure to create the socket is only recorded, and sends then fall back to temporary
        // sockets. updatePollTask starts polling for values that were queued while the notifier
        // was stopped.
        executor = Executors.newSingleThreadScheduledExecutor();
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        updatePollTask();
    }

    synchronized void stop() {
        // pollTask is cleared without cancel because shutdownNow already stops the scheduled runs.
        executor.shutdownNow();
        executor = null;
        pollTask = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * A value that is already pending or already confirmed for the peer is ignored. A different
     * value drops the confirmed one, becomes pending, and is sent at once if the device has a
     * lookup id. For example, with 5 confirmed, a request for 5 does nothing, while a request for
     * 7 makes 7 pending and sends it.
     */
    void requestValue(Peer peer, int groupId) {
        Integer port;
        synchronized (this) {
            Integer pendingId = (Integer) pendingValues.get(peer);
            if (pendingId != null && pendingId == groupId) {
                return;
            }
            Integer lastSentGroupId = (Integer) lastSentValues.get(peer);
            if (lastSentGroupId != null && lastSentGroupId == groupId) {
                return;
            }

            if (lastSentGroupId != null) {
                lastSentValues.remove(peer);
            }

            pendingValues.put(peer, groupId);

            updatePollTask();

            port = addressLookup.lookup(peer.getDevice());
            if (port == null) {
                return;
            }
        }
        // The lookup id goes in the group-id slot and the requested value in the value slot, the
        // layout that handleResponse later checks.
        sendAsync(peer, port, groupId);
    }
}
