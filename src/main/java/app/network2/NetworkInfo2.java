/*
 * Contract for one network entry: its type, priority, index, identifiers, link metrics and bound
 * NetworkInterface, with setters for type, names and interface.
 */
package app.network2;

import java.net.NetworkInterface;

public interface NetworkInfo2 {

    enum NetworkType {
        WifiNetwork,
        WifiGroup,
        WifiTethering,
        WifiNetworkUnknown,
        Ethernet,
        WifiOther,
        Mobile,
        Loopback,
        VPN,
        Unknown,
    }

    int getPriority();
    NetworkType getType();
    int getIndex();

    boolean hasFlag(int flags);
    String getSsid();
    String getBssid();
    String getInterfaceName();
    int getMtu();
    int getRssi();
    int getSignal();

    /**
     * Sets type, interface name and BSSID together in one call.
     */
    void setInfo(NetworkType type, String interfaceName, String bssid);
    NetworkInterface getNetworkInterface();
    void setNetworkInterface(NetworkInterface networkInterface);
}
