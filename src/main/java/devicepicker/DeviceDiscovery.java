/*
 * Decides whether a picker screen shows its network configuration page or its device list, and
 * switches pages when the set of enabled networks changes. A host supplies DiscoveryCallbacks and
 * a NetworkRegistry, then calls setup with a context, title and type, then start. start registers
 * a local broadcast receiver, sets the toolbar and picks the first page, and stop unregisters the
 * receiver. setup must run before start and stop, because both fetch LocalBroadcasts from the
 * stored context.
 */
package devicepicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.network2.NetworkRegistry;

import app.broadcast.LocalBroadcasts;

public class DeviceDiscovery {
    public interface DiscoveryCallbacks{
        void showNetworkConfig();

        void configureToolbar();

        void showDeviceList();

        void setToolbarTitle(String titleText);
    }

    /**
     * Every ACTION_ENABLED_NETWORKS_CHANGED broadcast re-runs refreshPage; intents without an
     * action are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action==null)return;
            if(action.equals(NetworkRegistry.ACTION_ENABLED_NETWORKS_CHANGED)){
                refreshPage();
            }
        }
    };

    private Context context;
    private String titleText;
    private int type;

    private final DiscoveryCallbacks callbacks;
    private final NetworkRegistry deviceRegistry;

    public DeviceDiscovery(DiscoveryCallbacks callbacks, NetworkRegistry deviceRegistry){
        this.callbacks = callbacks;
        this.deviceRegistry = deviceRegistry;
    }

    /**
     * An empty enabled-network list routes to the configuration page and any other list to the
     * device list, so every change re-evaluates from scratch.
     */
    private void refreshPage(){
        if(deviceRegistry.getEnabledNetworks().isEmpty()){
            callbacks.showNetworkConfig();
        }
        else{
            callbacks.showDeviceList();
        }
    }

    public void setup(Context context, String titleText, int type) {
        this.context = context;
        this.titleText = titleText;
        this.type = type;
    }

    public void stop() {
        LocalBroadcasts broadcaster = LocalBroadcasts.getInstance(context);
        broadcaster.unregisterReceiver(receiver);
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NetworkRegistry.ACTION_ENABLED_NETWORKS_CHANGED);
        LocalBroadcasts broadcaster = LocalBroadcasts.getInstance(context);
        broadcaster.registerReceiver(receiver,filter);
        // Type 3 gets the fixed toolbar setup; every other type shows the title passed to setup,
        // which may be null.
        if(type==3)
            callbacks.configureToolbar();
        else{
            callbacks.setToolbarTitle(titleText);
        }
        // Runs after the receiver is registered, so a change broadcast arriving later still
        // updates the page.
        refreshPage();
    }
}
