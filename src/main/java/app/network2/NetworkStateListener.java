/*
 * Callbacks for updated network sets, a network change, and disconnection.
 */
package app.network2;

import java.util.Set;

public interface NetworkStateListener {
    void onNetworksUpdated(Set networks);

    void onNetworkChanged(String networkInfo2, String bssid, String ssid);

    void onDisconnected();
}
