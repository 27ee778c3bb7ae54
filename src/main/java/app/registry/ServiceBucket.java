package app.registry;

import app.peer.Peer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A bucket of services.
 */
public class ServiceBucket {
    /**
     * The entries of this service bucket.
     */
    private final Set<Peer> entries = new HashSet<>();

    /**
     * The services filtered by key.
     */
    private final Map<Integer, Set<Peer>> entriesByKey = new HashMap<>();

    /**
     * Add the given entry.
     *
     * @param entry The entry to add.
     */
    void addEntry(Peer entry) {
        // Skip if the entry already exists
        if (entries.contains(entry))
            return;

        // Get the entries with the key of the given entry, if non exists, add it
        Set<Peer> keyEntries = entriesByKey.get(entry.getPort());
        if (keyEntries == null) {
            keyEntries = new HashSet<>();
            // getPort() must return the same value at removal as at insertion; removeEntry finds
            // the index set by the current port.
            entriesByKey.put(entry.getPort(), keyEntries);
        }

        // Store the entry by key and in the overall bucket
        keyEntries.add(entry);
        entries.add(entry);
    }

    public List<Peer> getEntries() {
        // A copy in HashSet order, which is unspecified.
        return new ArrayList<>(entries);
    }

    void removeEntry(Peer peer) {
        // Skip if the entry does not exist
        if (!entries.contains(peer))
            return;

        // Remove the entry from the key set
        Set<Peer> keySet = entriesByKey.get(peer.getPort());
        // Not null, because entries and entriesByKey are always updated together.
        keySet.remove(peer);

        // Remove the key set if it's empty
        if (keySet.size() == 0)
            entriesByKey.remove(peer.getPort());

        // Remove the entry from the entries
        entries.remove(peer);
    }
}
