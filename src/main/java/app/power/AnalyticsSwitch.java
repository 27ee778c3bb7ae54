/*
 * Keeps the tracker's data-collection flag in step with the useAnalytics preference, unless
 * forceEnabled pins it on. The flag is applied at construction, again on register(), and again
 * whenever a local value-updated broadcast names the useAnalytics key. unregister() stops
 * listening but leaves the last flag as set.
 */
package app.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.AppPreferences;
import app.config.ScreenTracker;
import app.prefs.ValueContract;

public class AnalyticsSwitch {

    private final ScreenTracker settings;
    private final Context context;
    private final AppPreferences preferences;
    private final boolean forceEnabled;

    public AnalyticsSwitch(Context context, AppPreferences preferences,
                           ScreenTracker settings, boolean forceEnabled) {
        this.settings = settings;
        this.context = context;
        this.preferences = preferences;
        this.forceEnabled = forceEnabled;

        applyState();
    }

    private void applyState() {
        // forceEnabled wins over the preference, so with it true a change to useAnalytics still
        // re-runs this but always sets true.
        if (forceEnabled) {
            settings.setCollectionEnabled(true);
        } else {
            settings.setCollectionEnabled(preferences.isAnalyticsEnabled());
        }
    }

    private BroadcastReceiver analyticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ValueContract.valueUpdatedAction)) {
                String key = intent.getStringExtra("key");
                // Only the useAnalytics key triggers a re-read; updates to other values are
                // ignored.
                if (key.equals("useAnalytics")) {
                    applyState();
                }
            }
        }
    };

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ValueContract.valueUpdatedAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(analyticsReceiver, intentFilter);
        // Applying again after registering picks up a preference change made while the receiver
        // was not listening.
        applyState();
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(analyticsReceiver);
    }
}
