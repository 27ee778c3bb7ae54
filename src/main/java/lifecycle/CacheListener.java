package lifecycle;

import app.cache.ResourceCache;

/**
 * Told by the ResourceCacheManager it is given to: once at construction (register) and each time
 * the shared session may need the foreground service (onChanged).
 */
public interface CacheListener {
    void register(ResourceCache cache);

    void onChanged();
}
