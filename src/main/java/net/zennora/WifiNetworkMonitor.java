/*
 * Bridges network-state events to a registry: onNetworkChanged stores SSID, BSSID and IP,
 * onNetworksUpdated stores interface names, and on API 29 and above a connectivity callback keeps
 * the latest WifiInfo. Nothing is scanned when these arrive; the stored values are only used when
 * onDisconnected runs a scan. Both onNetworksUpdated and onDisconnected finish through
 * enableNamed, which filters the registry's current list by the stored names. The two fields
 * written from callbacks are volatile, so a write on one thread is visible to reads on another.
 */
package net.zennora;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import netstate.NetworkStateHelper;
import wifiscan.WifiScanner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the last reported network identity and the names of the interfaces the user enabled. On
 * disconnect it rescans with that identity and publishes the result to the registry, with the
 * scanned networks of those names as the enabled set.
 */
public class WifiNetworkMonitor implements NetworkStateListener {
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private final NetworkStateHelper networkHelper;
    private final NetworkRegistry listener;
    private String ssid;
    private String bssid;
    private String ipAddress;
    /**
     * Stays null until a capabilities callback fires, so on devices below API 29 every scan
     * receives null.
     */
    private volatile WifiInfo wifiInfo = null;
    /**
     * Replaced with a new set on each update instead of being changed in place.
     */
    private volatile Set enabledNames = new HashSet();

    public WifiNetworkMonitor(
            Context context,
            NetworkRegistry listener
            ) {
        this.listener = listener;
        this.wifiManager = context.getSystemService(WifiManager.class);
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.networkHelper = new NetworkStateHelper(context);
        // Transport info on NetworkCapabilities exists from API 29, so older devices register no
        // callback at all.
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 31 and above the location-info flag is passed so the delivered WifiInfo may
            // carry location-sensitive fields such as SSID and BSSID instead of redacted values.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build(),
                    Build.VERSION.SDK_INT >= 31
                            ? new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            // The request only matches Wi-Fi transport, so the info is cast to
                            // WifiInfo; each change overwrites the previous value.
                            WifiInfo transportInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                            wifiInfo = transportInfo;
                        }
                    }
                            : new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            WifiInfo transportInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                            wifiInfo = transportInfo;
                        }
                    }
            );
        }
    }

    @Override
    public void onNetworksUpdated(Set networks) {
        // Copying the incoming set means later changes to the caller's set do not alter the stored
        // names.
        enabledNames = new HashSet(networks);
        enableNamed();
    }

    /** The enabled set is each listed network whose interface name was saved (e.g. "lo", "eth0"). */
    private void enableNamed() {
        Set<NetworkInfo2> enabled = new HashSet<>();
        // Networks whose interface name is not among the saved names are left out; with no saved
        // names the enabled set is empty.
        for (NetworkInfo2 network : listener.getNetworks()) {
            if (enabledNames.contains(network.getInterfaceName())) {
                enabled.add(network);
            }
        }
        listener.setEnabledNetworks(enabled);
    }

    @Override
    public void onNetworkChanged(String ssid, String bssid, String ipAddress) {
        // These values are only stored here and take effect on the next disconnect scan.
        this.ssid = ssid;
        this.bssid = bssid;
        this.ipAddress = ipAddress;
    }

    @Override
    public void onDisconnected() {
        // Uses the identity from the last onNetworkChanged call, which is null if none has arrived
        // yet.
        List networks = WifiScanner.scan(wifiManager, connectivityManager, networkHelper, ssid, bssid, ipAddress, wifiInfo);
        listener.setNetworks(networks);
        // Runs after setNetworks so the saved names are matched against the freshly scanned list.
        enableNamed();
    }
}
