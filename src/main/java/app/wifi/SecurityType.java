/*
 * Security kinds that WifiNetwork.fromScanResult records for a scanned network.
 */
package app.wifi;

public enum SecurityType{

    WEP,
    PSK,
    EAP,
    NONE,
    Unknown

}
