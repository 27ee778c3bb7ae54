/*
 * Shows a preference screen built from the XML resource id that the shared ActivityBundle
 * supplies.
 */
package settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.common.AppServices;
import app.settings.ActivityBundle;

public class SettingsFragment extends PreferenceFragment {

    private final ActivityBundle activityBundle;

    public SettingsFragment() {
        // Read from AppServices at construction, so it must already be set when the fragment is
        // created.
        this.activityBundle = AppServices.logSink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int stylesheetResId = activityBundle.getPreferencesResource();

        // Load the preferences from an XML resource
        addPreferencesFromResource(stylesheetResId);
    }
}
