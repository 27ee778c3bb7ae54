package app.network2;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.broadcast.LocalBroadcasts;

/**
 * The networks the device is on and the subset it talks on. Listeners hear each network that
 * enters or leaves the enabled set; screens hear both changes by local broadcast.
 */
public class NetworkRegistryImpl implements NetworkRegistry {
    private final Context context;
    private final List<NetworkRegistryListener> listeners = new CopyOnWriteArrayList<>();
    private List<NetworkInfo2> networks = new ArrayList<>();
    private Set<NetworkInfo2> enabled = new HashSet<>();

    public NetworkRegistryImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized NetworkInfo2 findNetwork(String target) {
        for (NetworkInfo2 n : networks) {
            if (target != null && target.equals(n.getInterfaceName())) {
                return n;
            }
        }
        return null;
    }

    @Override
    public synchronized List<NetworkInfo2> getNetworks() {
        return new ArrayList<>(networks);
    }

    @Override
    public synchronized boolean containsNetwork(NetworkInfo2 network) {
        return enabled.contains(network);
    }

    @Override
    public void addListener(NetworkRegistryListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(NetworkRegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setNetworks(List<NetworkInfo2> networks) {
        synchronized (this) {
            this.networks = new ArrayList<>(networks);
        }
        LocalBroadcasts.getInstance(context).sendBroadcast(new Intent(ACTION_NETWORKS_CHANGED));
    }

    /** The network whose address range holds the given AddressHash address. */
    @Override
    public synchronized NetworkInfo2 getNetwork(int address) {
        for (NetworkInfo2 n : networks) {
            if (n.getIndex() <= address && address <= n.getSignal()) {
                return n;
            }
        }
        return null;
    }

    @Override
    public NetworkInfo2 createNetwork(String name, int id, int priority) {
        return new NetworkEntry(NetworkInfo2.NetworkType.WifiNetworkUnknown, name, null, null, id, priority);
    }

    @Override
    public NetworkInfo2 createNetworkFromInfo(String bssid, String ssid) {
        return new NetworkEntry(NetworkInfo2.NetworkType.WifiNetwork, null, bssid, ssid, 0, 0);
    }

    @Override
    public NetworkInfo2 createGroup(String name, int id, int priority) {
        return new NetworkEntry(NetworkInfo2.NetworkType.Unknown, name, null, null, id, priority);
    }

    @Override
    public synchronized Set<NetworkInfo2> getEnabledNetworks() {
        return new HashSet<>(enabled);
    }

    @Override
    public void setEnabledNetworks(Set<NetworkInfo2> networks) {
        Set<NetworkInfo2> added = new HashSet<>(networks);
        Set<NetworkInfo2> removed;
        synchronized (this) {
            added.removeAll(enabled);
            removed = new HashSet<>(enabled);
            removed.removeAll(networks);
            enabled = new HashSet<>(networks);
        }
        for (NetworkInfo2 n : removed) {
            for (NetworkRegistryListener l : listeners) {
                l.onNetworkRemoved(this, n);
            }
        }
        for (NetworkInfo2 n : added) {
            for (NetworkRegistryListener l : listeners) {
                l.onNetworkAdded(this, n);
            }
        }
        if (!added.isEmpty() || !removed.isEmpty()) {
            LocalBroadcasts.getInstance(context).sendBroadcast(new Intent(ACTION_ENABLED_NETWORKS_CHANGED));
        }
    }
}
