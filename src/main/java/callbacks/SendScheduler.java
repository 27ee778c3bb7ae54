package callbacks;

import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import tasks.TaskRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a send cycle every 10 seconds on one background thread. It also queues one-off sends when a
 * rate, the enabled flag or the set of networks changes.
 */
public class SendScheduler {
    private final SocketManager socketManager;
    private final NetworkRegistry networkRegistry;
    private final NetworkStateListener stateListener;
    private final TaskRunner taskRunner;
    private ScheduledExecutorService executor;

    private int currentRate;
    private int lowRate;
    private int highRate;
    /**
     * Volatile because queued tasks read it on the executor thread without the lock. A task sees
     * the value at run time, not at submit time.
     */
    private volatile boolean enabled = false;

    /**
     * An added network gets a single send through onSourceAdded. A removed network has its socket
     * closed through onSourceRemoved.
     */
    private final NetworkRegistry.NetworkRegistryListener listener = new NetworkRegistry.NetworkRegistryListener() {
        @Override
        public void onNetworkAdded(NetworkRegistry networkRegistry, NetworkInfo2 networkInfo2) {
            onSourceAdded(networkInfo2);
        }

        @Override
        public void onNetworkRemoved(NetworkRegistry networkRegistry, NetworkInfo2 networkInfo2) {
            onSourceRemoved(networkInfo2);
        }
    };

    public SendScheduler(SocketManager socketManager, NetworkRegistry networkRegistry, NetworkStateListener listener, TaskRunner runner) {
        this.socketManager = socketManager;
        this.networkRegistry = networkRegistry;
        this.stateListener = listener;
        this.taskRunner = runner;
    }

    private void sendCycle() {
        stateListener.onDisconnected();
        socketManager.sendToPeers(enabled);
    }

    /**
     * A null executor means not started or already stopped, and the event is dropped. The lock
     * keeps stop from nulling the executor between the check and the submit.
     */
    private synchronized void onSourceAdded(NetworkInfo2 p) {
        if (executor == null) {
            return;
        }

        executor.submit(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                socketManager.sendToPeer(p, enabled);
            }
        }));
    }

    private synchronized void onSourceRemoved(NetworkInfo2 p) {
        if (executor == null) {
            return;
        }

        executor.submit(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                socketManager.closeSocket(p);
            }
        }));
    }

    /**
     * An unchanged value returns early, so it pushes no limits and queues no send. A value equal
     * to lowRate still pushes the limits but sends nothing.
     */
    public synchronized void setCurrentRate(int value) {
        if (currentRate == value) {
            return;
        }

        currentRate = value;
        // SocketManager stores these as minHops = current, maxHops = low and hopLimit = high.
        socketManager.setHopLimits(value, lowRate, highRate);

        if (executor == null) {
            return;
        }

        if (currentRate == lowRate) {
            return;
        }

        executor.submit(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                socketManager.sendAll(enabled);
            }
        }));
    }

    /**
     * There is no equality check here, so every call pushes the limits again.
     */
    public synchronized void setLowRate(int value) {
        lowRate = value;
        socketManager.setHopLimits(currentRate, lowRate, highRate);

        if (executor == null) {
            return;
        }

        if (currentRate == lowRate) {
            return;
        }

        executor.submit(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                socketManager.sendToCandidates(enabled);
            }
        }));
    }

    public synchronized void setHighRate(int value) {
        highRate = value;
        socketManager.setHopLimits(currentRate, lowRate, highRate);

        if (executor == null) {
            return;
        }

        executor.submit(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                socketManager.sendToPeers(enabled);
            }
        }));
    }

    /**
     * The socket manager starts before the executor, so running is already true for the first
     * cycle at delay 0. The listener is added last, so network events always find an executor.
     */
    public synchronized void start(int defaultRate, int currentRate, int lowRate, boolean enabled) {
        this.highRate = defaultRate;
        this.currentRate = currentRate;
        this.lowRate = lowRate;

        this.enabled = enabled;

        socketManager.start();
        socketManager.setHopLimits(currentRate, lowRate, defaultRate);

        // sending task
        executor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, a slow cycle pushes the next one back instead of overlapping it.
        long interval = 10;
        executor.scheduleWithFixedDelay(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                sendCycle();
            }
        }), 0, interval, TimeUnit.SECONDS);

        networkRegistry.addListener(listener);
    }

    /**
     * Must follow start, because executor is null before it. shutdownNow interrupts a running
     * cycle. Nulling the executor under the lock stops further submits before the socket manager
     * shuts down.
     */
    public synchronized void stop() {
        executor.shutdownNow();
        executor = null;

        networkRegistry.removeListener(listener);
        socketManager.stop();
    }

    /**
     * Disabling only clears the flag. Enabling also sends to peers at once.
     */
    public synchronized void setEnabled(boolean value) {
        enabled = value;

        if (!enabled) {
            return;
        }

        if (executor == null) {
            return;
        }

        executor.submit(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                socketManager.sendToPeers(enabled);
            }
        }));
    }
}
