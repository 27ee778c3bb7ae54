/*
 * Bundles four background helpers into one component that is switched on and off as a unit: the
 * analytics switch, a port notification manager, a storage event watcher and the Wi-Fi lock
 * holder. The constructor builds each helper from the shared dependencies. onActivate clears
 * notifications and then registers every helper. onDeactivate unregisters or releases them in the
 * same order.
 */
package app.power;

import android.content.Context;

import app.common.AppPreferences;
import app.config.FeedbackSink;
import app.config.NotificationHelper;
import app.config.ScreenTracker;
import app.connection.ConnectionTransport;
import talridex.BindingErrorReporter;
import talridex.PortNotificationManager;
import app.receivers.ConfigHolder;
import app.receivers.StorageEventWatcher;
import app.runtime.ActivatableComponent;

public class BackgroundTasks extends ActivatableComponent {

    private final AnalyticsSwitch analytics;
    private final PortNotificationManager dataSync;
    private final StorageEventWatcher uploader;
    private final NotificationHelper wakeLocks;
    private final WifiLockHolder wifiLockHolder;

    public BackgroundTasks(Context context,
                           AppPreferences preferences,
                           ConnectionTransport connectionTransport,
                           FeedbackSink feedbackSink,
                           ScreenTracker screenTracker,
                           NotificationHelper wakeLocks,
                           boolean forceEnableAnalytics) {
        // The same wakeLocks instance is handed to dataSync and uploader below and is cleared in
        // onActivate().
        this.wakeLocks = wakeLocks;

        analytics = new AnalyticsSwitch(context, preferences, screenTracker, forceEnableAnalytics);
        // The error reporter and the ConfigHolder both wrap the same ScreenTracker that drives the
        // analytics switch.
        BindingErrorReporter errorReporter = new BindingErrorReporter(screenTracker);
        dataSync = new PortNotificationManager(context, errorReporter, wakeLocks, connectionTransport.portService);
        ConfigHolder uploadRepository = new ConfigHolder(screenTracker);
        uploader = new StorageEventWatcher(context, feedbackSink, null, uploadRepository, wakeLocks);

        // WifiLockHolder only creates its lock here; nothing is acquired until register() runs in
        // onActivate.
        wifiLockHolder = new WifiLockHolder(context, preferences);
    }

    @Override
    protected void onActivate() {
        // Notifications left from an earlier run are cleared before the helpers register.
        wakeLocks.cancelAll2();
        analytics.register();
        dataSync.register();
        uploader.register();
        wifiLockHolder.register();
    }

    @Override
    protected void onDeactivate() {
        analytics.unregister();
        dataSync.unregister();
        uploader.unregister();
        // release() also unregisters the Wi-Fi receiver, so it is the counterpart of the
        // register() call in onActivate.
        wifiLockHolder.release();
    }
}
