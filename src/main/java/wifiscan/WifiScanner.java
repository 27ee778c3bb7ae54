package wifiscan;

import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import app.files.AddressHash;
import app.network2.NetworkEntry;
import app.network2.NetworkInfo2;
import netstate.NetworkStateHelper;

/**
 * Builds the network list from the interfaces that are up: one entry per IPv4 address range. The
 * interface holding the last reported Wi-Fi address is the Wi-Fi network (unknown when its SSID
 * is not known); a loopback interface is Loopback; any other is an IP network.
 */
public abstract class WifiScanner {

    public static List<NetworkInfo2> scan(WifiManager wifiManager, ConnectivityManager connectivityManager, NetworkStateHelper helper,
                                          String ssid, String bssid, String ipAddress, WifiInfo wifiInfo) {
        if (wifiInfo != null && ssid == null) {
            ssid = wifiInfo.getSSID();
            bssid = wifiInfo.getBSSID();
        }
        List<NetworkInfo2> result = new ArrayList<>();
        for (NetworkInterface ni : helper.getActiveInterfaces()) {
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (!(ia.getAddress() instanceof Inet4Address)) {
                    continue;
                }
                int prefix = ia.getNetworkPrefixLength();
                int address = AddressHash.bytesToInt(ia.getAddress().getAddress());
                int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
                int mtu = 0;
                boolean loopback = false;
                try {
                    mtu = ni.getMTU();
                    loopback = ni.isLoopback();
                } catch (SocketException e) {
                }
                NetworkInfo2.NetworkType type;
                if (loopback) {
                    type = NetworkInfo2.NetworkType.Loopback;
                } else if (ia.getAddress().getHostAddress().equals(ipAddress)) {
                    type = ssid == null ? NetworkInfo2.NetworkType.WifiNetworkUnknown : NetworkInfo2.NetworkType.WifiNetwork;
                } else {
                    type = NetworkInfo2.NetworkType.Unknown;
                }
                boolean wifi = type == NetworkInfo2.NetworkType.WifiNetwork;
                NetworkEntry entry = new NetworkEntry(type, ni.getName(), wifi ? bssid : null, wifi ? ssid : null, prefix, mtu);
                entry.setRange(address & mask, address | ~mask);
                entry.setNetworkInterface(ni);
                result.add(entry);
            }
        }
        return result;
    }
}
