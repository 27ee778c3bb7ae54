package wifi.monitor;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import app.wifi.KeyManagement;
import app.wifi.SecurityType;

/**
 * Security of a Wi-Fi network, read from a scan result's capabilities string (e.g.
 * "[WPA2-PSK-CCMP][ESS]") or from a saved configuration.
 */
public abstract class SecurityUtil {

    public static SecurityType getSecurityType(ScanResult scanResult) {
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (caps.contains("WEP")) {
            return SecurityType.WEP;
        } else if (caps.contains("PSK")) {
            return SecurityType.PSK;
        } else if (caps.contains("EAP")) {
            return SecurityType.EAP;
        }
        return SecurityType.NONE;
    }

    public static KeyManagement getKeyManagement(ScanResult scanResult) {
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        boolean wpa = caps.contains("WPA-");
        boolean wpa2 = caps.contains("WPA2-") || caps.contains("RSN-");
        if (wpa && wpa2) {
            return KeyManagement.WPA_WPA2;
        } else if (wpa2) {
            return KeyManagement.WPA2;
        } else if (wpa) {
            return KeyManagement.WPA;
        }
        return KeyManagement.UNKNOWN;
    }

    public static SecurityType securityTypeOf(WifiConfiguration configuration) {
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SecurityType.PSK;
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SecurityType.EAP;
        } else if (configuration.wepKeys != null && configuration.wepKeys[0] != null) {
            return SecurityType.WEP;
        }
        return SecurityType.NONE;
    }
}
