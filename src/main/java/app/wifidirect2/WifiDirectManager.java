package app.wifidirect2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import p2p.P2pActions;

import java.util.List;

// manages the Wi-Fi Direct connection, advertiser and service components
public class WifiDirectManager implements P2pActions {
    private static final String TAG = "b";
    private final WifiDirectService serviceManager;
    private final WifiDirectConnection connectionManager;
    private final ServiceAdvertiser serviceAdvertiser;
    private final Context context;
    private final WifiP2pManager manager;
    private String passphrase;
    private String hostName;
    private String networkName;
    private long timeout;
    /**
     * registered is true between startService and stopService. started is true while a channel and
     * the three components are set up.
     */
    private boolean registered = false;
    private boolean started = false;
    private WifiP2pManager.Channel channel;
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Determine if Wifi P2P mode is enabled or not
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                Log.d(TAG, "WIFI_P2P_STATE_CHANGED_ACTION: " + state);

                onStateChanged(state);
            }
        }
    };

    public WifiDirectManager(Context context, WifiP2pManager manager, WifiDirectConnection connectionManager, ServiceAdvertiser serviceAdvertiser, WifiDirectService serviceManager) {
        this.context = context;
        this.manager = manager;
        this.connectionManager = connectionManager;
        this.serviceAdvertiser = serviceAdvertiser;
        this.serviceManager = serviceManager;
    }

    /**
     * Does nothing unless set up. It stops the components in reverse order of setup.
     */
    private void teardown() {
        if (!started) {
            return;
        }

        started = false;

        serviceManager.stop();
        serviceAdvertiser.stop();
        connectionManager.unregister();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // API 27
            channel.close();
        }

        channel = null;
    }

    /**
     * One channel on the main looper is shared by all three components. started is set last, after
     * every component has the channel.
     */
    private void setup() {
        if (started) {
            return;
        }

        channel = manager.initialize(context, context.getMainLooper(), null);

        serviceAdvertiser.start(channel, networkName, timeout, hostName, passphrase);
        serviceManager.start(channel);
        connectionManager.register(channel);

        started = true;
    }

    /**
     * An enabled state before startService is ignored. Synchronized against startService and
     * stopService.
     */
    private synchronized void onStateChanged(int i) {
        if (i == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
            if (!registered) {
                return;
            }

            setup();
        } else {
            teardown();
        }
    }

    @Override
    public void restartScan() {
        serviceManager.restartScan();
    }

    @Override
    public void connect(WifiP2pDevice device) {
        connectionManager.connect(device);
    }

    @Override
    public List getPeers() {
        return serviceManager.getPeers();
    }

    @Override
    public void startFastScan() {
        serviceManager.startFastScan();
    }

    @Override
    public void scan() {
        serviceManager.scan();
    }

    @Override
    public void createGroup() {
        connectionManager.createGroup();
    }

    @Override
    public WifiP2pGroup getGroup() {
        return connectionManager.getGroup();
    }

    @Override
    public void removeGroup() {
        connectionManager.removeGroup();
    }

    @Override
    public PeerInfo findPeer(String name, long timeout) {
        return serviceManager.findPeer(name, timeout);
    }

    /**
     * The value is kept for the next setup and also sent to the advertiser at once.
     */
    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
        serviceAdvertiser.setNetworkGroup(passphrase);
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
        serviceAdvertiser.setNetworkHost(hostName);
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
        serviceAdvertiser.setUserName(networkName);
    }

    /**
     * The settings are stored even without a P2P manager, and then nothing is registered. Setup
     * itself waits for an enabled state broadcast.
     */
    public synchronized void startService(String networkName, long timeout, String hostName, String passphrase) {
        this.networkName = networkName;
        this.timeout = timeout;
        this.hostName = hostName;
        this.passphrase = passphrase;
        if (manager == null) {
            return;
        }

        registered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        context.registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * Clearing registered makes later enabled broadcasts ignored.
     */
    public synchronized void stopService() {
        if (manager == null) {
            return;
        }

        if (registered) {
            context.unregisterReceiver(stateReceiver);
        }

        teardown();
        registered = false;
    }
}
