/*
 * Wires up shared services when the app process starts: onCreate runs Startup, builds one
 * IdGenerator, lets the subclass turn it into a ResourceCacheManager, then publishes objects built
 * from these through static fields of AppServices and ContextCallbackHolder.
 */
package app.common;

import android.app.Application;

import app.cache.ResourceCacheManager;
import app.config.IdGenerator;
import app.services.ContextCallbackAdapter;
import app.settings.ActivityBundle;
import app.settings.ContentBridge;
import app.startup.Startup;

import org.joda.time.DateTime;

public abstract class BaseApplication extends Application {
    private Thread.UncaughtExceptionHandler uncaughtHandler = null;

    private IdGenerator appConfig;
    private ResourceCacheManager appComponent;

    protected abstract ActivityBundle createSettings();
    protected abstract ResourceCacheManager createAppComponent(IdGenerator appConfig);

    @Override
    public void onCreate() {
        super.onCreate();

        Startup.start(this);

        // Result unused; loads Joda-Time before first real use
        DateTime.now();
        appConfig = new IdGenerator();
        // Must run before the two lines that wrap appComponent; whatever the subclass returns,
        // null included, is passed on as is.
        appComponent = createAppComponent(appConfig);
        AppServices.logSink = createSettings();
        AppServices.errorSink = new ContentBridge(appComponent);
        ContextCallbackHolder.appServices = new ContextCallbackAdapter(appComponent);
    }
}
