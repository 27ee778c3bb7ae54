package app.wifidirect2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import p2p.P2pActions;

/**
 * Runs connect, group creation and group removal on the channel given by register. It tracks the
 * current group from connection broadcasts.
 */
public class WifiDirectConnection {
    private static final String TAG = "c";
    private final WifiP2pManager manager;
    private final Context context;
    private WifiP2pGroup group;
    private WifiP2pManager.Channel channel;
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                Log.d(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION");

                WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                // ignore groups without an interface
                if (group != null && group.getInterface() == null) {
                    group = null;
                }

                // The local broadcast carries no extras, so receivers read the group through
                // getGroup.
                broadcastConnectionChange();
            }
        }
    };

    public WifiDirectConnection(WifiP2pManager manager, Context context) {
        this.context = context;
        this.manager = manager;
    }

    private void broadcastConnectionChange() {
        Intent intent = new Intent();
        intent.setAction(P2pActions.ACTION_CONNECTION_CHANGED);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing until register supplies a channel. Uses push-button WPS. onSuccess means only
     * that the request was started; failures show the reason code in a toast.
     */
    public synchronized void connect(WifiP2pDevice device) {
        if (channel == null) {
            return;
        }

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;

        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d("WifiDirectService", "ActionListener:onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                Log.d("WifiDirectService", "ActionListener:onFailure");
                Toast.makeText(context, "Connecting device error: " + reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing without a channel, and errors are shown as a toast with the reason code.
     */
    public synchronized void createGroup() {
        if (channel == null) {
            return;
        }

        manager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "ActionListener:onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "ActionListener:onFailure");
                Toast.makeText(context, "Creating hotspot error: " + reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    public WifiP2pGroup getGroup() {
        return group;
    }

    public synchronized void removeGroup() {
        if (channel == null) {
            return;
        }

        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "ActionListener:onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "ActionListener:onFailure");
                Toast.makeText(context, "Disconnecting group error: " + reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The channel is stored before the receiver is registered. Each call must be paired with
     * unregister.
     */
    public synchronized void register(WifiP2pManager.Channel channel) {
        this.channel = channel;

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        context.registerReceiver(connectionReceiver, mIntentFilter);
    }

    /**
     * Must follow register, because unregisterReceiver throws for a receiver that is not
     * registered. A null channel turns connect, createGroup and removeGroup into no-ops.
     */
    public synchronized void unregister() {
        context.unregisterReceiver(connectionReceiver);
        channel = null;
    }
}
