package wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import app.wifi.SecurityType;
import app.wifi.WifiNetwork;
import wifi.monitor.QuotedStrings;
import wifi.monitor.SecurityUtil;

/**
 * Finds, adds and updates the saved Wi-Fi configurations that WifiConnectionMonitor connects with.
 */
public class WifiConnector {

    private final WifiManager wifiManager;

    public WifiConnector(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The saved configuration with the network's SSID and security type, or null.
     */
    public WifiConfiguration findExistingConfig(WifiNetwork network) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String ssid = QuotedStrings.quote(network.ssid);
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID) && SecurityUtil.securityTypeOf(config) == network.securityType) {
                return config;
            }
        }
        return null;
    }

    /**
     * A configuration that connects without asking for a password: the saved one, or a new one
     * for an open network. Null when a secured network has none saved.
     */
    public WifiConfiguration getConnectableConfig(WifiNetwork network) {
        WifiConfiguration config = findExistingConfig(network);
        if (config != null) {
            return config;
        }
        if (network.securityType != SecurityType.NONE) {
            return null;
        }
        return saveOrAddConfig(network, null);
    }

    /**
     * Writes the password into the saved configuration, or adds a new one. Null when the system
     * refuses it.
     */
    public WifiConfiguration saveOrAddConfig(WifiNetwork network, String password) {
        WifiConfiguration config = findExistingConfig(network);
        boolean isNew = config == null;
        if (isNew) {
            config = new WifiConfiguration();
            config.SSID = QuotedStrings.quote(network.ssid);
        }
        config.allowedKeyManagement.clear();
        if (network.securityType == SecurityType.PSK) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = QuotedStrings.quote(password);
        } else if (network.securityType == SecurityType.WEP) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = QuotedStrings.quote(password);
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = isNew ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
        if (networkId == -1) {
            return null;
        }
        config.networkId = networkId;
        return config;
    }
}
