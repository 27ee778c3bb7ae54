/*
 * Plain record of a Wi-Fi network. fromScanResult fills it from an Android ScanResult, deriving
 * security and key management through SecurityUtil and keeping the raw result.
 */
package app.wifi;

import android.net.wifi.ScanResult;

import wifi.monitor.SecurityUtil;

public class WifiNetwork{

    public String ssid;
    public String bssid;
    public Integer networkId;
    public SecurityType securityType;
    public KeyManagement keyManagement;
    public ScanResult scanResult;

    /**
     * networkId is not set here and stays null.
     */
    public static WifiNetwork fromScanResult(ScanResult s){
        WifiNetwork wn = new WifiNetwork();
        wn.ssid = s.SSID;
        wn.bssid = s.BSSID;
        wn.securityType = SecurityUtil.getSecurityType(s);
        wn.keyManagement = SecurityUtil.getKeyManagement(s);
        wn.scanResult = s;
        return wn;
    }

}
