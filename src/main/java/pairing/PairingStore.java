package pairing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;

/**
 * The number this device goes by on each network it is on. Announces carry it, peers echo it back,
 * and a network without one is not sent to.
 */
public class PairingStore {
    private final NetworkRegistry registry;
    private final Map<NetworkInfo2, Integer> ids = new HashMap<>();
    private final Random random = new Random();

    public PairingStore(NetworkRegistry registry) {
        this.registry = registry;
    }

    public synchronized Integer lookup(NetworkInfo2 network) {
        return ids.get(network);
    }

    /**
     * The enabled networks that have a number.
     */
    public synchronized List<NetworkInfo2> getCandidates() {
        List<NetworkInfo2> result = new ArrayList<>();
        for (Object network : registry.getEnabledNetworks()) {
            if (ids.containsKey(network)) result.add((NetworkInfo2) network);
        }
        return result;
    }

    synchronized void add(NetworkInfo2 network) {
        if (!ids.containsKey(network)) ids.put(network, random.nextInt(Integer.MAX_VALUE));
    }

    synchronized void remove(NetworkInfo2 network) {
        ids.remove(network);
    }
}
