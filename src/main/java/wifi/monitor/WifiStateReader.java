/*
 * Builds a single WifiConnectionInfo from WifiManager and ConnectivityManager. It returns null
 * when Wi-Fi is not enabled, when no WifiInfo is available, or when reading scan results throws.
 * The reading combines the preferred WifiInfo, the security of the matching saved configuration,
 * the mapped supplicant state, key management from the scan result with the same BSSID, and the
 * interface name of the first Wi-Fi network. The timestamp and both request flags are left unset;
 * WifiConnectionMonitor fills them in.
 */
package wifi.monitor;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.wifi.KeyManagement;
import app.wifi.SecurityType;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

abstract class WifiStateReader {

    /**
     * Association and handshake phases map to Connecting, and only COMPLETED maps to Connected.
     * Every other state, for example SCANNING or DISCONNECTED, maps to Disconnected, which the
     * monitor treats as no connection.
     */
    private static WifiConnectionInfo.ConnectionState toConnectionState(SupplicantState state) {
        if (state == SupplicantState.ASSOCIATING ||
                state == SupplicantState.ASSOCIATED ||
                state == SupplicantState.AUTHENTICATING ||
                state == SupplicantState.FOUR_WAY_HANDSHAKE ||
                state == SupplicantState.GROUP_HANDSHAKE) {
            return WifiConnectionInfo.ConnectionState.Connecting;
        }
        if (state == SupplicantState.COMPLETED) {
            return WifiConnectionInfo.ConnectionState.Connected;
        }
        return WifiConnectionInfo.ConnectionState.Disconnected;
    }

    /**
     * A linear search by network id. A thrown exception is recorded and a null list is skipped;
     * both count as no match, so security falls back to Unknown.
     */
    private static WifiConfiguration findConfiguration(WifiManager wifiManager, int networkId) {
        List<WifiConfiguration> configs;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId) {
                    return config;
                }
            }
        }

        return null;
    }

    public static WifiConnectionInfo readConnection(WifiManager wifiManager, ConnectivityManager connectivityManager, WifiInfo transportInfo) {
        // Any Wi-Fi state other than enabled, including enabling and disabling, yields no reading.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }

        // Fall back to the connection info when the transport info is missing or carries a placeholder BSSID.
        WifiInfo wifiInfo = transportInfo;
        if (wifiInfo == null || "02:00:00:00:00:00".equals(wifiInfo.getBSSID())) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        // Reached only when both the cached transport info and WifiManager give nothing.
        if (wifiInfo == null) {
            return null;
        }

        WifiConnectionInfo current = new WifiConnectionInfo();
        current.networkId = wifiInfo.getNetworkId();
        // Surrounding quotes are stripped; a null or empty SSID becomes an empty string.
        current.ssid = QuotedStrings.unquote(wifiInfo.getSSID());
        current.bssid = wifiInfo.getBSSID();

        WifiConfiguration configuration = findConfiguration(wifiManager, wifiInfo.getNetworkId());
        if (configuration != null) {
            current.security = SecurityUtil.securityTypeOf(configuration);
        } else {
            current.security = SecurityType.Unknown;
        }

        // A missing supplicant state counts as Disconnected.
        SupplicantState state = wifiInfo.getSupplicantState();
        if (state != null) {
            current.state = toConnectionState(state);
        } else {
            current.state = WifiConnectionInfo.ConnectionState.Disconnected;
        }

        // Unlike the configuration lookup, a failure here discards the whole reading. The monitor
        // then treats the null as a lost connection.
        List<ScanResult> scanResults;
        try {
            scanResults = wifiManager.getScanResults();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        ScanResult scanResult = null;
        // Takes the first scan result with the same BSSID; TextUtils.equals also matches when both
        // values are null.
        for (ScanResult scan : scanResults) {
            if (TextUtils.equals(scan.BSSID, current.bssid)) {
                scanResult = scan;
                break;
            }
        }

        // Without a matching scan result, key management is UNKNOWN.
        if (scanResult != null) {
            current.signalLevel = SecurityUtil.getKeyManagement(scanResult);
        } else {
            current.signalLevel = KeyManagement.UNKNOWN;
        }

        // The interface name is taken from the first Wi-Fi network.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                continue;
            }
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            boolean wifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

            if (!wifi) {
                continue;
            }

            LinkProperties properties = connectivityManager.getLinkProperties(network);
            if (properties != null) {
                current.interfaceName = properties.getInterfaceName();
            }
            // Stops at the first Wi-Fi network even when its link properties are null, which
            // leaves interfaceName null.
            break;
        }
        return current;
    }
}
