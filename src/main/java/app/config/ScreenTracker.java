/*
 * Sends screen views and category/action events to Firebase Analytics, and lets analytics
 * collection be switched on or off.
 */
package app.config;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

public class ScreenTracker {
    private final FirebaseAnalytics analytics;
    private final Set screens = new HashSet<String>();

    public ScreenTracker(Context context, String version) {
        analytics = FirebaseAnalytics.getInstance(context);
    }


    public void trackScreen(String screenName) {
        Bundle params = new Bundle();
        // Logged as a screen_view event, with the name under the screen_name parameter.
        params.putString("screen_name", screenName);
        analytics.logEvent("screen_view", params);
    }

    public void logEvent(String category, String action) {
        // The category becomes the event name and the action its single parameter.
        Bundle params = new Bundle();
        params.putString("action", action);
        analytics.logEvent(category, params);
    }

    public void setCollectionEnabled(boolean enabled) {
        analytics.setAnalyticsCollectionEnabled(enabled);
    }
}
