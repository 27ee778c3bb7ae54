package app.wifidirect2;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.files.ObjectUtils;

/**
 * Advertises the local user as a "_talkie._udp" DNS-SD service. While a channel is set, every
 * change to name, host or group removes the old record and registers a new one.
 */
public class ServiceAdvertiser {

    private static final String TAG = "e";

    private WifiP2pManager.Channel channel;
    private final WifiP2pManager manager;
    private WifiP2pDnsSdServiceInfo serviceInfo;
    private final Context context;

    private boolean registered;

    private String userName = "";
    private String networkGroup;
    private String networkHost;
    private long userId = 0;

    public ServiceAdvertiser(Context context, WifiP2pManager manager) {
        this.context = context;
        this.manager = manager;
    }

    private synchronized void registerService() {
        // Ensure we're running
        if (channel == null)
            return;

        // Unregister the current service
        unregisterService();
        // Marked before the asynchronous result so that the next unregister removes this
        // serviceInfo even if onSuccess has not arrived yet. onFailure clears the flag.
        registered = true;

        // Build the service info
        Map<String, String> record = new HashMap<>();
        record.put("udp_port", String.valueOf(5040));
        record.put("user_name", userName);
        record.put("user_id", Long.toString(userId));

        // Add listed networks
        String networks = "";
        // Matches the parser in WifiDirectService. Group "a" and host "b" give "g:a;h:b;". With
        // both null, the key is left out.
        if (networkGroup != null)
            networks += "g:" + networkGroup + ";";
        if (networkHost != null)
            networks += "h:" + networkHost + ";";
        if (networks.length() > 0) {
            record.put("networks", networks);
        }

        // Register the service
        serviceInfo = WifiP2pDnsSdServiceInfo.newInstance( "Talkie", "_talkie._udp", record);
        manager.addLocalService(channel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "ActionListener:onSuccess");
                registered = true;
            }

            @Override
            public void onFailure(int code) {
                Log.d(TAG, "ActionListener:onFailure");
                registered = false;

                // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
                Toast.makeText(context, "Wifi Direct: Service not registered (" + code + ")", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private synchronized void unregisterService() {
        // Ensure we're running
        if (channel == null)
            return;

        // Make sure we have an active service
        if (!registered)
            return;

        // Remove the service
        manager.removeLocalService(channel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "ActionListener:onSuccess");
                registered = false;
            }

            @Override
            public void onFailure(int code) {
                Log.d(TAG, "ActionListener:onFailure");
                // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
            }
        });
    }

    /**
     * Set the user network group we're currently connected with.
     *
     * @param networkGroup User network group name.
     */
    public void setNetworkGroup(String networkGroup) {
        // Skip if unchanged
        if (ObjectUtils.equals(this.networkGroup, networkGroup))
            return;

        // Set new network group, stop if not running yet
        this.networkGroup = networkGroup;
        // Without a channel, the value is only stored, and a later start overwrites it with its
        // own argument.
        if (channel == null)
            return;

        // Register the service again, so we broadcast the group
        registerService();
    }

    /**
     * Set the user network host we're currently connected with.
     *
     * @param networkHost User network host name.
     */
    public void setNetworkHost(String networkHost) {
        // Skip if unchanged
        if (ObjectUtils.equals(this.networkHost, networkHost))
            return;

        // Set new network host, stop if not running yet
        this.networkHost = networkHost;
        if (channel == null)
            return;

        // Register the service again, so we broadcast the host
        registerService();
    }

    /**
     * Set the local device username.
     */
    public void setUserName(String userName) {
        // Skip if unchanged
        if (ObjectUtils.equals(this.userName, userName))
            return;

        // Set new user name, stop if not running yet
        this.userName = userName;
        if (channel == null)
            return;

        // Register the service again, so we broadcast the new name
        registerService();
    }

    public void start(WifiP2pManager.Channel channel, String userName, long userId, String networkHost, String networkGroup) {
        this.channel = channel;
        this.userName = userName;
        this.userId = userId;
        this.networkHost = networkHost;
        this.networkGroup = networkGroup;

        // Broadcast as a service
        registerService();
    }

    public void stop() {
        // Stop announcing ourself
        unregisterService();
        // Cleared after unregistering, since unregisterService does nothing without a channel.
        channel = null;
    }
}
