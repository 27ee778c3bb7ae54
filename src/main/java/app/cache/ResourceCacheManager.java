/*
 * Shares one session controller among owners, creating it lazily and remembering which controller
 * each owner got, so release and eviction go back to that same controller. Pausing stops a running
 * controller and parks it as retired. A replacement created while the retired one is still
 * shutting down is not started until the destroy callback fires. Every public method is
 * synchronized on the instance, so the owner map and both controller fields change together.
 */
package app.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import lifecycle.CacheListener;

import app.common.AppPreferences;

import app.connection3.SessionBundle;
import app.connection3.SessionController;
import app.connection3.SessionFactory;
import app.connection3.SessionHandle;
import app.connection3.SessionManager;

public class ResourceCacheManager implements ResourceCache {

    private final SessionFactory sessionFactory;
    /**
     * Raw map from owner to the controller that served it; an owner that acquires twice keeps only
     * the latest mapping.
     */
    private final Map entries;
    private final CacheListener listener;
    private final Context context;
    private final AppPreferences config;
    private SessionController current;
    /**
     * Controller stopped by pause and not yet destroyed; while it is non-null, newly created
     * controllers are left unstarted.
     */
    private SessionController retired;

    public ResourceCacheManager(SessionFactory sessionFactory, CacheListener listener, Context context, boolean flag) {
        this.sessionFactory = sessionFactory;
        this.listener = listener;
        this.context = context;
        this.entries = new HashMap();
        // Preferences are built with the caller's flag and persisted at once, and then the manager
        // registers itself with the listener.
        AppPreferences config = new AppPreferences(context, false, flag);
        this.config = config;
        config.persistAll();
        listener.register(this);
    }

    // Called once the previously stopped session is gone; starts the current one if it was waiting.
    private synchronized void onEntryRetired(SessionController controller) {
        this.retired = null;
        if (this.current != null && !this.current.isRunning()) {
            this.current.start3();
        }
    }

    @Override
    public synchronized SessionHandle acquire(Object owner) {
        // Returns null once pause has cleared the started flag; prepare leaves the flag alone,
        // while acquireDirect sets it again when it creates a controller.
        if (!this.config.isAppStarted()) {
            return null;
        }
        if (this.current == null) {
            this.current = this.sessionFactory.create(this.context, this.config);
            this.config.setAppStarted(true);
            // Start is deferred while a retired controller is still shutting down; onEntryRetired
            // starts it later.
            if (this.retired == null) {
                this.current.start3();
            }
        }
        this.entries.put(owner, this.current);
        return this.current.acquireHandle(owner);
    }

    @Override
    public synchronized void release(Object owner) {
        SessionController entry = (SessionController) this.entries.get(owner);
        if (entry == null) {
            return;
        }
        this.entries.remove(owner);
        entry.releaseHandle(owner);
        // Only releases from the current controller notify the listener; a release against a
        // controller that is no longer current stays silent.
        if (entry == this.current) {
            this.listener.onChanged();
        }
    }

    @Override
    public synchronized void evict(Object owner) {
        SessionController entry = (SessionController) this.entries.get(owner);
        if (entry == null) {
            return;
        }
        this.entries.remove(owner);
        // Unlike release, this calls the controller's release rather than releaseHandle and never
        // notifies the listener.
        entry.release(owner);
    }

    @Override
    public synchronized void pause() {
        if (this.current == null)
            return;
        this.config.setAppStarted(false);
        // A controller that is not running is just cleared. A running one gets a destroy callback
        // before stop is called and becomes the retired controller.
        if (this.current.isRunning()) {
            this.current.setDestroyListener(new SessionController.SessionListener() {
                @Override
                public void onDestroyed(SessionManager manager) {
                    ResourceCacheManager.this.onEntryRetired(manager);
                }
            });
            this.current.stop();
            this.retired = this.current;
        }
        this.current = null;
    }

    @Override
    public synchronized SessionBundle acquireDirect(Object owner) {
        // Unlike acquire, this path does not check the started flag before creating a controller.
        if (this.current == null) {
            this.current = this.sessionFactory.create(this.context, this.config);
            this.config.setAppStarted(true);
            if (this.retired == null) {
                this.current.start3();
            }
        }
        // The listener is notified only when the controller has no pending handles, checked before
        // this owner's session is taken.
        if (!this.current.hasPendingHandles()) {
            this.listener.onChanged();
        }
        this.entries.put(owner, current);
        return this.current.acquireSession(owner);
    }

    @Override
    public synchronized void prepare() {
        // Creates a controller ahead of any owner only when none exists and the started flag is
        // set; unlike acquire, it leaves the flag untouched and always notifies the listener after
        // creating.
        if (this.current != null)
            return;
        if (!this.config.isAppStarted())
            return;

        this.current = this.sessionFactory.create(this.context, this.config);
        if (this.retired == null) {
            this.current.start3();
        }
        this.listener.onChanged();
    }
}
