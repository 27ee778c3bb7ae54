package pairing;

import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;

/**
 * Gives each network the registry reports a number in the PairingStore, and drops it when the
 * network goes.
 */
public class NotifierController {
    private final PairingStore store;
    private final NetworkRegistry registry;
    private final NetworkRegistry.NetworkRegistryListener listener = new NetworkRegistry.NetworkRegistryListener() {
        @Override
        public void onNetworkAdded(NetworkRegistry registry, NetworkInfo2 info) {
            store.add(info);
        }

        @Override
        public void onNetworkRemoved(NetworkRegistry registry, NetworkInfo2 info) {
            store.remove(info);
        }
    };

    public NotifierController(PairingStore store, NetworkRegistry registry) {
        this.store = store;
        this.registry = registry;
    }

    public void start() {
        for (Object network : registry.getEnabledNetworks()) {
            store.add((NetworkInfo2) network);
        }
        registry.addListener(listener);
    }

    public void stop() {
        registry.removeListener(listener);
    }
}
