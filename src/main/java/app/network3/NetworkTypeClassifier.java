/*
 * Maps a network interface to a NetworkType by trying sources in a fixed priority and returning at
 * the first match. The loopback flag comes first, then the caller's Wi-Fi, group, mobile, VPN and
 * Ethernet name lists, then the tethering patterns and names. After that the kernel's sysfs type
 * number is read, and last a built-in table of mobile names and prefixes is consulted. A name
 * found in two lists gets the earlier category, and an interface that matches nothing is Unknown.
 */
package app.network3;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.regex.Pattern;

import app.netstate.WifiStatus;

import app.network2.NetworkInfo2;

public abstract class NetworkTypeClassifier {
    public static NetworkInfo2.NetworkType classifyInterface(String ifaceName, BigInteger mac, int mtu, WifiStatus ipRoute, String[] p2pRegexps, String[] p2pNames, boolean runningLoopback, List<String> wifiNetworks, List<String> wifiGroups, List<String> mobileInterfaces, List<String> vpnInterfaces, List<String> ethernetInterfaces) {
        String[] regexps = p2pRegexps;
        String[] names = p2pNames;
        if (runningLoopback) {
            return NetworkInfo2.NetworkType.Loopback;
        }
        if (wifiNetworks.contains(ifaceName)) {
            // A listed Wi-Fi interface whose route status marks the network unknown gets its own
            // category instead of WifiNetwork.
            if (ipRoute.networkUnknown) {
                return NetworkInfo2.NetworkType.WifiNetworkUnknown;
            }
            return NetworkInfo2.NetworkType.WifiNetwork;
        } else if (wifiGroups.contains(ifaceName)) {
            return NetworkInfo2.NetworkType.WifiGroup;
        } else {
            if (mobileInterfaces.contains(ifaceName)) {
                return NetworkInfo2.NetworkType.Mobile;
            }
            if (vpnInterfaces.contains(ifaceName)) {
                return NetworkInfo2.NetworkType.VPN;
            }
            if (ethernetInterfaces.contains(ifaceName)) {
                return NetworkInfo2.NetworkType.Ethernet;
            }
            for (String p2pRegexp : regexps) {
                // Each pattern is compiled on every call and must match the whole name, not just a
                // substring.
                if (Pattern.compile(p2pRegexp).matcher(ifaceName).matches()) {
                    return NetworkInfo2.NetworkType.WifiTethering;
                }
            }
            for (String p2pName : names) {
                if (ifaceName.equals(p2pName)) {
                    return NetworkInfo2.NetworkType.WifiTethering;
                }
            }
            int type = -1;
            // A null result or non-numeric content leaves type at -1, which matches neither check
            // below and falls through to the name tables.
            String content = SysFileReader.read("/sys/class/net/" + ifaceName + "/type");
            if (content != null) {
                try {
                    type = Integer.valueOf(content).intValue();
                } catch (NumberFormatException e) {
                }
            }
            // 772 is ARPHRD_LOOPBACK
            if (type == 772) {
                return NetworkInfo2.NetworkType.Loopback;
            }
            // 1 is ARPHRD_ETHER; wireless devices expose a wireless or phy80211 entry
            if (type == 1) {
                // An Ethernet-typed device with neither a wireless nor a phy80211 directory is
                // classed as mobile, and one with either is WifiOther.
                if (!new File("/sys/class/net/" + ifaceName + "/wireless/").exists() && !new File("/sys/class/net/" + ifaceName + "/phy80211/").exists()) {
                    return NetworkInfo2.NetworkType.Mobile;
                }
                return NetworkInfo2.NetworkType.WifiOther;
            }
            String[] mobileIfaceNames = {"ppp0", "bond1", "usb1"};
            String[] mobileIfacePrefixes = {"rmnet", "pdp", "wimax", "vsnet", "ccinet", "ccmni", "qmi", "gprs", "gannet", "eth"};
            for (String mobileIfaceName : mobileIfaceNames) {
                if (ifaceName.equals(mobileIfaceName)) {
                    return NetworkInfo2.NetworkType.Mobile;
                }
            }
            // The prefixes are checked after the exact names. Because "eth" is one of them, a name
            // such as eth0 that reaches this point is classed as Mobile, not Ethernet.
            for (String mobileIfacePrefix : mobileIfacePrefixes) {
                if (ifaceName.startsWith(mobileIfacePrefix)) {
                    return NetworkInfo2.NetworkType.Mobile;
                }
            }
            return NetworkInfo2.NetworkType.Unknown;
        }
    }
}
