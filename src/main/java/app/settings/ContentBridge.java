/*
 * Implements ScopeProvider on top of ResourceCache. load acquires the key's SessionBundle and
 * copies its parts into a new ScreenState, save evicts the key, and reset pauses the cache.
 */
package app.settings;

import app.cache.ResourceCache;
import app.connection3.SessionBundle;

public class ContentBridge implements ScopeProvider {

    private final ResourceCache delegate;

    public ContentBridge(ResourceCache delegate) {
        this.delegate = delegate;
    }

    @Override
    public void save(Object key) {
        delegate.evict(key);
    }

    @Override
    public void reset() {
        delegate.pause();
    }

    @Override
    public ScreenState load(Object key) {
        // Every load builds a new ScreenState, but its fields hold the same objects as the
        // acquired bundle.
        SessionBundle bundle = delegate.acquireDirect(key);

        ScreenState scope = new ScreenState();
        // prefs keeps the bundle itself; the other fields are taken from it one by one under
        // different names.
        scope.prefs = bundle;
        scope.lifecycle = bundle.listenerHandle;
        scope.config = bundle.settings;
        scope.theme = bundle.transport;
        scope.sessionInfo = bundle.protocol;
        scope.router = bundle.stateStore;
        scope.nav = bundle.session;
        scope.dataStore = bundle.messageQueue;
        scope.logger = bundle.retryPolicy;
        scope.settingsStore = bundle.statusMonitor;
        scope.permissions = bundle.dataChannel;
        scope.analytics = bundle.closeHandler;
        scope.tracker = bundle.eventLog;

        return scope;
    }

}
