/*
 * Contract for a collection of networks that can be looked up by index or target string, replaced
 * as a list, and given a separately settable enabled set, with listeners told of additions and
 * removals and factory methods for new entries.
 */
package app.network2;

import java.util.List;
import java.util.Set;

public interface NetworkRegistry {
    /**
     * Action names are prefixed with this interface's fully qualified name so they stay distinct
     * from other actions.
     */
    String ACTION_ENABLED_NETWORKS_CHANGED = NetworkRegistry.class.getName() + ":EnabledNetworksChanged";
    String ACTION_NETWORKS_CHANGED = NetworkRegistry.class.getName() + ":NetworksChanged";

    interface NetworkRegistryListener {
        void onNetworkAdded(NetworkRegistry registry, NetworkInfo2 info);
        void onNetworkRemoved(NetworkRegistry registry, NetworkInfo2 info);
    }

    NetworkInfo2 findNetwork(String target);
    List<NetworkInfo2> getNetworks();
    boolean containsNetwork(NetworkInfo2 network);
    void addListener(NetworkRegistryListener listener);
    void setNetworks(List<NetworkInfo2> networks);
    void removeListener(NetworkRegistryListener listener);
    NetworkInfo2 getNetwork(int index);

    NetworkInfo2 createNetwork(String name, int id, int priority);
    NetworkInfo2 createNetworkFromInfo(String bssid, String ssid);
    NetworkInfo2 createGroup(String ssid, int mode, int priority);

    Set<NetworkInfo2> getEnabledNetworks();
    void setEnabledNetworks(Set<NetworkInfo2> networks);
}
