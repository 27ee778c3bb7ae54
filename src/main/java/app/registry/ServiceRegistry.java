package app.registry;

import app.network2.NetworkInfo2;
import app.peer.Peer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buckets are keyed by whatever peer.getDevice() returns. getServices and removeKey find a bucket
 * only when the key given equals that value.
 */
public class ServiceRegistry {
    private final Map<Object, ServiceBucket> buckets = new HashMap<>();

    /**
     * Get a list of services for the given service key.
     *
     * @param key Service key.
     * @return List of peers.
     */
    public List<Peer> getServices(NetworkInfo2 key) {
        // Get the matching bucket, if there is none, provide an empty list
        ServiceBucket bucket = buckets.get(key);
        if (bucket == null)
            return new ArrayList<>();

        // Return the bucket entries
        return bucket.getEntries();
    }

    /**
     * Remove the given key from the service registry.
     *
     * @param key Service key.
     */
    public void removeKey(NetworkInfo2 key) {
        // Drops every service under the key at once.
        buckets.remove(key);
    }

    /**
     * Unregister a service.
     *
     * @param peer The service peer.
     */
    public void removeService(Peer peer) {
        // Find the bucket for the device, and remove the peer
        ServiceBucket bucket = buckets.get(peer.getDevice());
        // Removing from an unknown key does nothing. A bucket is kept even after its last entry is
        // removed.
        if (bucket == null)
            return;
        bucket.removeEntry(peer);
    }

    /**
     * Register a new service.
     *
     * @param peer The service peer.
     */
    public void addService(Peer peer) {
        // Find the bucket for the device, or create one if absent
        ServiceBucket bucket = buckets.get(peer.getDevice());
        if (bucket == null) {
            bucket = new ServiceBucket();
            // Created on the first service for a key.
            buckets.put(peer.getDevice(), bucket);
        }

        // Add the new peer
        bucket.addEntry(peer);
    }
}
