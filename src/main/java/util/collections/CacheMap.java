package util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Insertion-ordered map that additionally indexes its nodes in a HashMap
 * for constant-time lookup.
 */
public class CacheMap extends SafeIterableMap {
    private final HashMap mHashMap = new HashMap();

    /**
     * Returns the entry inserted just before the one for the given key,
     * or null if the key is absent.
     */
    public Map.Entry getEntry(Object k) {
        // This also returns null for the eldest key, whose node has no prev.
        if (contains(k)) {
            return ((Node) mHashMap.get(k)).prev;
        }
        return null;
    }

    public boolean contains(Object key) {
        return mHashMap.containsKey(key);
    }

    @Override
    protected Node findNode(Object k) {
        // A hash lookup replaces the base class's linear scan, and super.remove and put rely on
        // it.
        return (Node) mHashMap.get(k);
    }

    @Override
    public Object put(Object k, Object v) {
        Node entry = findNode(k);
        if (entry != null) {
            return entry.value;
        }
        mHashMap.put(k, appendNode(k, v));
        return null;
    }

    @Override
    public Object remove(Object key) {
        // super.remove finds the node through mHashMap, so the key may only be dropped from
        // mHashMap afterwards.
        Object removed = super.remove(key);
        mHashMap.remove(key);
        return removed;
    }
}
