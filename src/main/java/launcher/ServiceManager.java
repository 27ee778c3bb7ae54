package launcher;

import android.content.Context;
import android.content.Intent;

import app.cache.ResourceCache;
import lifecycle.CacheListener;
import servicelauncher.ServiceHolder;
import talkie.core.service_launcher.services.PrimaryService;
import talkie.core.service_launcher.services.ServiceComponentHolder;

/**
 * Starts the foreground service for the shared session and tells its notification what to show.
 * On register it becomes ServiceHolder.manager and puts a ServiceComponentHolder over the cache in
 * ServiceHolder.factory. PrimaryService itself decides whether to stay: it stops at once when the
 * cache hands out no session.
 */
public class ServiceManager implements CacheListener {
    private final Context context;
    private final int iconRes;
    private final int appNameRes;
    private final boolean persistent;
    private final boolean returnToApp;
    private final Class targetActivity;

    public ServiceManager(Context context, int iconRes, int appNameRes, boolean persistent, boolean returnToApp,
                          Class targetActivity) {
        this.context = context.getApplicationContext();
        this.iconRes = iconRes;
        this.appNameRes = appNameRes;
        this.persistent = persistent;
        this.returnToApp = returnToApp;
        this.targetActivity = targetActivity;
    }

    @Override
    public void register(ResourceCache cache) {
        ServiceHolder.manager = this;
        ServiceHolder.factory = new ServiceComponentHolder(cache);
    }

    @Override
    public void onChanged() {
        context.startService(new Intent(context, PrimaryService.class));
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getAppNameRes() {
        return appNameRes;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isReturnToApp() {
        return returnToApp;
    }

    public Class getTargetActivity() {
        return targetActivity;
    }
}
