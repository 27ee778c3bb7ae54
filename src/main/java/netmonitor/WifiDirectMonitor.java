/*
 * Forwards network-related system broadcasts and one setting change to a NetworkStateListener.
 * start registers a local receiver for value updates, pushes the current options once, then
 * registers a system receiver for connectivity, Wi-Fi, hotspot, Wi-Fi Direct and location-provider
 * actions. It ends by signalling onDisconnected. stop unregisters both receivers, so it must only
 * follow start. requestPeers adds a registry listener that clears stored services for each network
 * the registry reports as added.
 */
package netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;

import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.peer.PeerStore;
import app.prefs.ValueContract;
import app.session3.CallSession;

import app.broadcast.LocalBroadcasts;

public class WifiDirectMonitor extends CallSession {
    private final Context context;
    private final ValueContract config;
    private final NetworkStateListener listener;
    private final NetworkRegistry peerManager;
    private final PeerStore serviceStore;

    /**
     * Reacts only to the value-updated action for the additionalInterfaces key, re-reading all
     * options from the config; other keys are ignored.
     */
    private final BroadcastReceiver wifiActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key;

            if (intent.getAction().equals(ValueContract.valueUpdatedAction)) {
                key = intent.getStringExtra("key");

                if (key.equals("additionalInterfaces")) {
                    listener.onNetworksUpdated(config.getOptions());
                }
            }
        }
    };

    /**
     * Обработчик изменения статуса сети
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiP2pGroup group;

            if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(intent.getAction())) {
                // This is the key of the Wi-Fi P2P group extra carried by the connection-change
                // broadcast.
                group = intent.getParcelableExtra("p2pGroupInfo");

                // A group without an interface name counts as no group, so the listener then
                // receives three nulls.
                if (group != null && group.getInterface() == null) {
                    group = null;
                }

                if (group != null) {
                    listener.onNetworkChanged(group.getInterface(), group.getNetworkName(), group.getOwner().deviceAddress);
                } else {
                    listener.onNetworkChanged(null, null, null);
                }

                // Both branches end in onDisconnected, so every received action, p2p or not,
                // triggers it once.
                listener.onDisconnected();
            } else {
                listener.onDisconnected();
            }
        }
    };

    public WifiDirectMonitor(Context context,
                             ValueContract config,
                             NetworkStateListener listener,
                             NetworkRegistry peerManager,
                             PeerStore serviceStore) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.peerManager = peerManager;
        this.serviceStore = serviceStore;
    }

    @Override
    public void requestPeers() {
        // Each call registers a new listener with the registry, and only added networks cause any
        // work.
        peerManager.addListener(new NetworkRegistry.NetworkRegistryListener() {
            @Override
            public void onNetworkAdded(NetworkRegistry networkRegistry, NetworkInfo2 networkInfo) {
                serviceStore.removeAllFor(networkInfo);
            }

            @Override
            public void onNetworkRemoved(NetworkRegistry networkRegistry, NetworkInfo2 networkInfo) {

            }
        });
    }

    @Override
    public void start() {
        IntentFilter filter;

        filter = new IntentFilter();
        filter.addAction(ValueContract.valueUpdatedAction);
        LocalBroadcasts.getInstance(context).register(wifiActionReceiver, filter);

        // Pushes the current options right away, since the local receiver only fires on later
        // changes.
        listener.onNetworksUpdated(config.getOptions());

        filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        filter.addAction("android.location.PROVIDERS_CHANGED");

        context.registerReceiver(connectionReceiver, filter);

        // Initial callback so the listener evaluates the network state once at start.
        listener.onDisconnected();
    }

    @Override
    public void stop() {
        LocalBroadcasts.getInstance(context).unregister(wifiActionReceiver);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example on stop without a prior start or on a second stop.
        context.unregisterReceiver(connectionReceiver);
    }
}
