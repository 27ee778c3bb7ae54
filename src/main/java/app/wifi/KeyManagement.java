/*
 * Key-management kinds that WifiNetwork.fromScanResult records through SecurityUtil.
 */
package app.wifi;

public enum KeyManagement{

    UNKNOWN,
    WPA,
    WPA2,
    WPA_WPA2

}
