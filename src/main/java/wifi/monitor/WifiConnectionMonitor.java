/*
 * Keeps two pieces of Wi-Fi state in line with the system: currentConnection, the last
 * non-disconnected reading from WifiStateReader, and pendingConnection, the target of a connect
 * request. Each change is announced with a local ACTION_UPDATED broadcast. System Wi-Fi and
 * location broadcasts call refreshState, which reads the connection and matches it against the
 * pending request by network id. On API 29+ a network callback supplies the WifiInfo used for
 * those reads. A connect obtains a configuration from WifiConnector, switches networks and starts
 * a check every 2 seconds, until the request is matched or 10 seconds pass, when it is abandoned.
 * start() must run before any connect or disable because it creates the executor; stop() undoes
 * the registrations.
 */
package wifi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.wifi.WifiNetwork;

import tasks.TaskRunner;

import hotspot.HotspotActions;

import app.broadcast.LocalBroadcasts;

import app.files.ObjectUtils;

import wifi.WifiConnector;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Tracks the current Wi-Fi connection and a requested connection,
 * broadcasting {@link HotspotActions#ACTION_UPDATED} whenever either changes.
 */
public class WifiConnectionMonitor implements HotspotActions {

    private final Context context;
    private final TaskRunner taskRunner;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final WifiConnector configFactory;
    /**
     * Written on the network-callback thread and read inside refreshState, hence volatile. It
     * stays null below API 29 or before the first callback, and WifiStateReader then falls back to
     * WifiManager.
     */
    private volatile WifiInfo transportInfo = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Created in start(); scheduleChecks dereferences it, so connecting or disabling needs start()
     * to have run first.
     */
    private ScheduledExecutorService executor;

    /**
     * Null when Wi-Fi is off, no info is available, or the supplicant reports a disconnected
     * state.
     */
    private WifiConnectionInfo currentConnection;
    /**
     * Reset by every scheduleChecks call; periodicCheck measures its 10-second limit from this
     * time.
     */
    private DateTime lastAttempt;
    /**
     * Set by startPendingConnection; cleared when refreshState sees the same network id, or by
     * resetConnection.
     */
    private WifiConfigSnapshot pendingConnection;
    /**
     * The handle of the recurring check. Each path that schedules a new check first cancels the
     * old one, so only one check runs.
     */
    private ScheduledFuture retryTask;


    public WifiConnectionMonitor(Context context, TaskRunner taskRunner) {
        this.context = context;
        this.taskRunner = taskRunner;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.configFactory = new WifiConnector(context);
    }

    /**
     * Runs every 2 seconds on the executor and refreshes first, so a request that has just been
     * matched can cancel this task. For example, with an attempt at t=0, the checks at 2, 4, 6 and
     * 8 s return early, and the first check at 10 s or later calls resetConnection.
     */
    private synchronized void periodicCheck() {
        refreshState();
        DateTime checkLimit = this.lastAttempt.plusSeconds(10);
        if (checkLimit.isAfterNow()) {
            return;
        }
        resetConnection();
    }

    private synchronized boolean connectTo(WifiConfiguration config, ScanResult scanResult) {
        int networkId = config.networkId;

        refreshState();
        // If the target is already the current network in the Connecting or Connected state,
        // nothing is switched and false tells the caller that no attempt started.
        if (this.currentConnection != null
                && this.currentConnection.networkId == networkId
                && this.currentConnection.state != WifiConnectionInfo.ConnectionState.Disconnected) {
            return false;
        }

        // Disconnecting, enabling the target with disableOthers set, and then reconnecting forces
        // a new association with the chosen network.
        this.wifiManager.disconnect();
        this.wifiManager.enableNetwork(networkId, true);
        this.wifiManager.reconnect();

        // The network id is taken from the configuration rather than the scan result, because
        // refreshState matches the pending request against the id that WifiInfo reports.
        WifiNetwork network = WifiNetwork.fromScanResult(scanResult);
        network.networkId = config.networkId;

        this.startPendingConnection(network);
        return true;
    }

    private void broadcastUpdate() {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATED);
        LocalBroadcasts.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Abandons a request: stops the checks, drops the pending target and clears both flags on the
     * current connection. Its callers, periodicCheck and disable, already hold the lock.
     */
    private void resetConnection() {
        if (this.retryTask != null) {
            this.retryTask.cancel(true);
            this.retryTask = null;
        }

        this.pendingConnection = null;

        if (currentConnection != null) {
            if (this.currentConnection.autoConnect) {
                this.currentConnection.autoConnect = false;
            }
            if (this.currentConnection.retryRequested) {
                this.currentConnection.retryRequested = false;
            }

        }

        broadcastUpdate();
    }

    /**
     * Flags the current connection as being replaced, and drops autoConnect from any earlier
     * match, before recording the new target and starting a fresh 10-second window.
     */
    private void startPendingConnection(WifiNetwork network) {
        if (this.retryTask != null) {
            this.retryTask.cancel(true);
        }

        if (this.currentConnection != null) {
            this.currentConnection.retryRequested = true;
            if (this.currentConnection.autoConnect) {
                this.currentConnection.autoConnect = false;
            }
        }

        this.pendingConnection = new WifiConfigSnapshot(network);
        broadcastUpdate();

        scheduleChecks();
    }

    /**
     * Used after the current network was disabled; there is no pending target. It requires a
     * non-null current connection, which disable checks. The retry flag and the checks let
     * periodicCheck clear the flag after 10 seconds if the network is still reported.
     */
    private void resetCurrent() {
        if (this.retryTask != null) {
            this.retryTask.cancel(true);
        }

        if (this.currentConnection.autoConnect) {
            this.currentConnection.autoConnect = false;
        }
        this.currentConnection.retryRequested = true;
        broadcastUpdate();
        scheduleChecks();
    }

    /**
     * Wrapped by the TaskRunner and scheduled with a 2-second initial delay and a 2-second gap.
     * lastAttempt is reset here, so each new request restarts the timeout.
     */
    private void scheduleChecks() {
        this.lastAttempt = DateTime.now();
        this.retryTask = this.executor.scheduleWithFixedDelay(taskRunner.wrap(new Runnable() {
            @Override
            public void run() {
                periodicCheck();
            }
        }), 2L, 2L, TimeUnit.SECONDS);
    }

    /**
     * The central reconciliation step, reached from the Wi-Fi receiver, periodicCheck, connectTo,
     * disable, refresh and start. The network callback only stores transportInfo and does not call
     * it.
     */
    private synchronized void refreshState() {
        WifiConnectionInfo latest = WifiStateReader.readConnection(wifiManager, connectivityManager, transportInfo);
        // A Disconnected reading is treated like no reading, so currentConnection never holds the
        // Disconnected state.
        if (latest != null && latest.state == WifiConnectionInfo.ConnectionState.Disconnected) {
            latest = null;
        }

        // When the connection is lost, the current state is cleared and broadcast, and the checks
        // keep running only while a pending request is still waiting.
        if (latest == null) {
            if (this.currentConnection == null) {
                return;
            }


            boolean automatic = this.currentConnection.autoConnect;
            boolean retry = this.currentConnection.retryRequested;

            this.currentConnection = null;
            broadcastUpdate();

            if (this.pendingConnection == null) {
                if (this.retryTask != null) {
                    this.retryTask.cancel(true);
                    this.retryTask = null;
                }

            }
            return;
        }

        // Any differing field counts as a change. Identical repeated readings fall through with no
        // update and no broadcast.
        if ((this.currentConnection == null ||
                latest.networkId != this.currentConnection.networkId ||
                !ObjectUtils.equals(latest.ssid, this.currentConnection.ssid) ||
                !ObjectUtils.equals(latest.bssid, this.currentConnection.bssid) ||
                latest.state != this.currentConnection.state ||
                !ObjectUtils.equals(latest.security, this.currentConnection.security) ||
                !ObjectUtils.equals(latest.signalLevel, this.currentConnection.signalLevel) ||
                !ObjectUtils.equals(latest.interfaceName, this.currentConnection.interfaceName)
        )) {

            // A fresh reading has both flags false, so they are carried over while the network id
            // stays the same.
            if (this.currentConnection != null && latest.networkId == this.currentConnection.networkId) {
                latest.retryRequested = this.currentConnection.retryRequested;
                latest.autoConnect = this.currentConnection.autoConnect;
            }

            this.currentConnection = latest;
            // The timestamp marks the last observed change, not the first association.
            latest.connectedAt = DateTime.now();

            // The request counts as matched as soon as the reported id equals the pending id;
            // autoConnect then marks it as matched but not yet complete.
            if (this.pendingConnection != null && this.pendingConnection.networkId == this.currentConnection.networkId) {
                this.pendingConnection = null;
                this.currentConnection.autoConnect = true;
                this.currentConnection.retryRequested = false;
            }

            // For example, after connecting to id 7, a Connecting reading sets autoConnect. The
            // next Connected reading clears it, and with nothing pending and no retry flag set,
            // the block below cancels the checks.
            if (this.currentConnection.state == WifiConnectionInfo.ConnectionState.Connected && this.currentConnection.autoConnect) {
                this.currentConnection.autoConnect = false;
            }

            // Stops the periodic checks once nothing is awaited any longer.
            if (this.pendingConnection == null &&
                    !this.currentConnection.autoConnect &&
                    !this.currentConnection.retryRequested) {
                if (this.retryTask != null) {
                    this.retryTask.cancel(true);
                    this.retryTask = null;
                }
            }

            broadcastUpdate();
            return;
        }

    }

    /**
     * Unsynchronized itself, but refreshState takes the monitor lock.
     */
    @Override
    public void refresh() {
        refreshState();
    }

    @Override
    public synchronized WifiConfigSnapshot getPendingConnection() {
        return pendingConnection;
    }

    /**
     * Returns false when WifiConnector has no usable saved configuration; otherwise it returns
     * whether connectTo started a switch.
     */
    @Override
    public boolean connect(ScanResult scanResult) {
        WifiNetwork network = WifiNetwork.fromScanResult(scanResult);
        WifiConfiguration configuration = this.configFactory.getConnectableConfig(network);
        if (configuration == null) {
            return false;
        }
        return this.connectTo(configuration, network.scanResult);

    }

    /**
     * Saves or adds a configuration with the given password before connecting; false if that
     * yields no configuration.
     */
    @Override
    public boolean connectWithPassword(ScanResult scanResult, String password) {
        WifiNetwork network = WifiNetwork.fromScanResult(scanResult);
        WifiConfiguration configuration = this.configFactory.saveOrAddConfig(network, password);
        if (configuration == null) {
            return false;
        }
        return this.connectTo(configuration, network.scanResult);
    }

    @Override
    public synchronized WifiConnectionInfo getCurrentConnection() {
        return currentConnection;
    }

    /**
     * Only looks up an existing configuration; nothing is added or saved here.
     */
    @Override
    public WifiConfiguration createConfiguration(WifiNetwork network) {
        return this.configFactory.findExistingConfig(network);
    }

    /**
     * The state is refreshed first, and a pending target takes precedence over the current one.
     * Returns false when the id matches neither, in which case nothing is disabled.
     */
    @Override
    public synchronized boolean disable(int networkId) {
        refreshState();
        if (this.pendingConnection != null && this.pendingConnection.networkId == networkId) {
            wifiManager.disableNetwork(networkId);
            resetConnection();
            return true;
        }

        if (this.currentConnection != null && this.currentConnection.networkId == networkId) {
            wifiManager.disableNetwork(networkId);
            resetCurrent();
            return true;
        }

        return false;
    }

    /**
     * The executor is created before the initial refresh, because a refresh can lead to paths that
     * use it. The final refreshState publishes the starting state.
     */
    public synchronized void start() {
        this.executor = Executors.newSingleThreadScheduledExecutor();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        this.context.registerReceiver(this.wifiReceiver, filter);
        if (Build.VERSION.SDK_INT >= 29) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            // From API 31, FLAG_INCLUDE_LOCATION_INFO is needed for the transport info to carry
            // location-sensitive fields such as SSID and BSSID; below that, the plain constructor
            // is used. Both callbacks do the same thing.
            int flag = Build.VERSION.SDK_INT >= 31 ? ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO : 0;
            if (flag != 0) {
                networkCallback = new ConnectivityManager.NetworkCallback(flag) {
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        // Only caches the WifiInfo; the next refreshState uses it, and no refresh
                        // is triggered from here.
                        WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                        transportInfo = wifiInfo;
                    }
                };
            } else {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                        transportInfo = wifiInfo;
                    }
                };
            }

            connectivityManager.registerNetworkCallback(request, networkCallback);
        }

        this.refreshState();
    }

    /**
     * State fields are left as they are; a later start() creates a new executor.
     */
    public synchronized void stop() {
        this.context.unregisterReceiver(this.wifiReceiver);
        this.executor.shutdownNow();
        if (this.networkCallback != null) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        }
    }

    /**
     * All four registered actions end in refreshState. The receiver runs on the main thread by
     * default and may wait on the lock while a check runs on the executor thread.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                refreshState();
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                refreshState();
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                refreshState();
            } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshState();
            }
        }
    };
}
