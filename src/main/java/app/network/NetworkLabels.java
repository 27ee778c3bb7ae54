/*
 * Maps each network type to the string resource id used as its label.
 */
package app.network;

import app.common.StringIds;
import app.network2.NetworkInfo2;

public abstract class NetworkLabels {
    public static int labelFor(NetworkInfo2.NetworkType type) {
        switch (type) {
            case WifiTethering:
                return StringIds.networkTethering;
            case Loopback:
                return StringIds.networkLoopback;
            case Mobile:
                return StringIds.networkMobile;
            case WifiNetwork:
            // All three Wi-Fi variants share one label, and any type not listed falls to the
            // default label; a null type throws NullPointerException at the switch.
            case WifiNetworkUnknown:
            case WifiOther:
                return StringIds.networkWifi;
            default:
                return StringIds.networkDefault;
        }
    }
}
