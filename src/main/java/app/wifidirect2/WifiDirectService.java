package app.wifidirect2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import p2p.P2pActions;

/**
 * Discovers nearby peers over Wi-Fi Direct DNS-SD. It keeps the system's peer list and the parsed
 * TXT record of each device address in step, and posts ACTION_PEERS_CHANGED locally when either
 * one changes. A null executor means start has not run yet, or stop has run.
 */
public class WifiDirectService {
    private final WifiP2pManager manager;
    private final Context context;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scanTask;
    private WifiP2pManager.Channel channel;
    private final List<WifiP2pDevice> peers = new LinkedList<>();
    /**
     * Keyed by device address. Entries are only added or replaced, never removed; getPeers and
     * findPeer return only those whose device is in the current peer list.
     */
    private final Map<String, PeerInfo> peerInfos = new HashMap<>();
    private WifiP2pDnsSdServiceRequest serviceRequest;

    public WifiDirectService(WifiP2pManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    private final BroadcastReceiver peersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The changed peer list is delivered with the broadcast
                WifiP2pDeviceList wifiP2pDeviceList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                updatePeers(wifiP2pDeviceList);
            }
        }
    };

    private void addServiceRequest(final WifiP2pManager.Channel channel) {
        WifiP2pManager.DnsSdTxtRecordListener txtListener = new WifiP2pManager.DnsSdTxtRecordListener() {
            /* Callback includes:
             * fullDomain: full domain name: e.g "printer._ipp._tcp.local."
             * record: TXT record dta as a map of key/value pairs.
             * device: The device running the advertised service.
             */

            @Override
            public void onDnsSdTxtRecordAvailable(
                    String fullDomain, Map<String, String> record, WifiP2pDevice device) {

                // This should not happen
                if (device == null) {
                    Toast.makeText(context, "Wi-Fi Direct: DNS error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Parse record info
                String sUserId = record.get("user_id");
                String sUserName = record.get("user_name");
                String sNetworks = record.get("networks");
                if (sNetworks == null)
                    sNetworks = "";

                // We need at least the user id
                if (sUserId == null)
                    return;

                // Create object with user info
                PeerInfo peerInfo = new PeerInfo();
                // A user_id that is not numeric is ignored, and nothing is stored.
                try {
                    peerInfo.userId = Long.parseLong(sUserId);
                } catch (NumberFormatException e) {
                    return;
                }
                peerInfo.userName = sUserName;
                peerInfo.device = device;

                // Parse network info
                for (String nstr : sNetworks.split(";")) {
                    String[] parts = nstr.split(":");

                    // Skip malformed
                    if (parts.length != 2)
                        continue;

                    // Check if it's about group or host group
                    if (parts[0].equals("g"))
                        peerInfo.networkGroup = parts[1];
                    else if (parts[0].equals("h"))
                        peerInfo.networkHost = parts[1];
                }

                // Check if a peer info with same device address already exists
                PeerInfo existing = peerInfos.get(device.deviceAddress);

                // Prevent peer info overwrite with exactly the same info
                if (existing != null && existing.equals(peerInfo))
                    return;

                // Add to our peers map
                peerInfos.put(device.deviceAddress, peerInfo);
                broadcastPeersChanged();
            }
        };

        WifiP2pManager.DnsSdServiceResponseListener servListener = new WifiP2pManager.DnsSdServiceResponseListener() {
            @Override
            public void onDnsSdServiceAvailable(
                    String instanceName, String registrationType, WifiP2pDevice device) {
            }
        };

        // The service listener does nothing; only TXT records create peer infos.
        manager.setDnsSdResponseListeners(channel, servListener, txtListener);

        serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        manager.addServiceRequest(channel, serviceRequest,
                new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("WifiDirectService", "ActionListener:onSuccess");
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.d("WifiDirectService", "ActionListener:onFailure");
                        // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
                        Toast.makeText(context, "Wifi Direct: Registering scanning failed (" + code + ")", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void prepareScan() {
    }

    private synchronized void startDiscovery() {
        // Called by executor tasks, so this can run before start has set the channel.
        if (channel == null)
            return;

        manager.discoverServices(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d("WifiDirectService", "ActionListener:onSuccess");
            }

            @Override
            public void onFailure(int code) {
                Log.d("WifiDirectService", "ActionListener:onFailure");
                // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
                Toast.makeText(context, "Wi-Fi Direct: Scanning services failed (" + code + ")", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void broadcastPeersChanged() {
        // Build broadcast intent
        Intent broadcast = new Intent();
        broadcast.setAction(P2pActions.ACTION_PEERS_CHANGED);

        // Broadcast the message locally
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(broadcast);
    }

    /**
     * Schedule a periodic scan of peers in range.
     *
     * @param delay Seconds in between scan events.
     */
    private synchronized void schedulePeriodicScan(int delay) {
        if (executor == null)
            return;

        // Runs the first discovery at once, then again delay seconds after each run ends. The
        // previous scanTask reference is overwritten, so callers cancel it first.
        scanTask = executor.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        prepareScan();
                        startDiscovery();
                    }
                },
                0,
                delay,
                TimeUnit.SECONDS
        );
    }

    /**
     * Updated the known peers list.
     */
    private synchronized void updatePeers(WifiP2pDeviceList deviceList) {
        // Get the devices from the peer list
        List<WifiP2pDevice> refreshedPeers = new LinkedList<>(deviceList.getDeviceList());

        // Update the available peers if there are any changes
        if (!refreshedPeers.equals(peers)) {
            peers.clear();
            peers.addAll(refreshedPeers);

            // Broadcast the changes
            broadcastPeersChanged();
        }

        // Log a message if no peer info is known
        if (peerInfos.size() == 0)
            Log.d("WiFiDirectService", "No devices found");
    }

    /**
     * Force a peer scan right now
     */
    public synchronized void scan() {
        if (executor == null)
            return;

        // Uses the same single thread as the periodic task, so a forced scan never overlaps a
        // scheduled one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                prepareScan();
                startDiscovery();
            }
        });
    }

    /**
     * networkGroup must be non-null, or equals throws. A peer matches only while its device is in
     * the current system list.
     */
    public PeerInfo findPeer(String networkGroup, long userId) {
        for (WifiP2pDevice device : peers) {
            // Get the peer belonging to this device
            PeerInfo peer = peerInfos.get(device.deviceAddress);

            // Ignore if no peer is known
            if (peer == null)
                continue;

            // Return the peer if group and user match
            if (networkGroup.equals(peer.networkGroup) && peer.userId == userId)
                return peer;
        }

        // No match
        return null;
    }

    /**
     * Returns a new list in system peer order. Devices without a parsed TXT record are left out.
     */
    public synchronized List<PeerInfo> getPeers() {
        List<PeerInfo> results = new LinkedList<>();

        for (WifiP2pDevice device : peers) {
            // Get the peer belonging to this device
            PeerInfo peer = peerInfos.get(device.deviceAddress);

            // Ignore if no peer is known
            if (peer == null)
                continue;

            // Add device info to the results
            results.add(peer);
        }

        return results;
    }

    /**
     * Start to scan for new advertisements periodically.
     */
    public synchronized void start(WifiP2pManager.Channel channel) {
        // Set first, since startDiscovery reads the channel and returns silently while it is null.
        this.channel = channel;

        addServiceRequest(channel);

        // Create a single threaded executor
        executor = Executors.newSingleThreadScheduledExecutor();

        // Listen to peer changes
        IntentFilter peersChangedFilter = new IntentFilter();
        peersChangedFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        context.registerReceiver(peersChangedReceiver, peersChangedFilter);

        // Start to schedule periodic scans
        schedulePeriodicScan(30);
    }

    /**
     * Started a fast scan.
     * This assumes a previous scan was already started.
     */
    public synchronized void startFastScan() {
        // Cancel first; otherwise the old task keeps running with no reference left to cancel it.
        cancelScheduledScan();
        schedulePeriodicScan(15);
    }

    /**
     * Stop to scan for advertisements
     */
    public synchronized void stop() {
        // Cancel any scheduled scans
        cancelScheduledScan();

        // Shutdown the executor
        executor.shutdownNow();
        // Must follow start: a null executor throws here. unregisterReceiver also throws for a
        // receiver that is not registered, so stop may run only once per start.
        executor = null;

        // Remove service and request listener
        manager.setDnsSdResponseListeners(channel, null, null);
        manager.removeServiceRequest(channel, serviceRequest, null);

        // Stop listening to peer changes
        context.unregisterReceiver(peersChangedReceiver);
    }

    /**
     * Restart the scan, cancelling any scheduled scan, starting a regular interval scan.
     */
    public synchronized void restartScan() {
        cancelScheduledScan();
        schedulePeriodicScan(30);
    }

    /**
     * Cancel a scheduled service discovery scan.
     */
    public synchronized void cancelScheduledScan() {
        if (scanTask == null)
            return;

        // Passing true interrupts a discovery call that is running now.
        scanTask.cancel(true);
        scanTask = null;
    }
}
