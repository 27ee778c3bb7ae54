package talkie.core.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioPreferencesActivityTest {

    @Test
    public void changesShowInSummariesAndKeepScreenOnLocksScreenLock() {
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
        RadioPreferencesActivity settings = Robolectric.buildActivity(RadioPreferencesActivity.class).setup().get();
        // The free edition has no receiving folder to choose.
        assertNull(settings.findPreference("constantReceivingDirectory"));

        ListPreference voice = (ListPreference) settings.findPreference("voiceQuality");
        voice.setValue("high");
        assertEquals("High", voice.getSummary().toString());

        assertTrue(settings.findPreference("screenLock").isEnabled());
        ((CheckBoxPreference) settings.findPreference("keepScreenOn")).setChecked(true);
        assertFalse(settings.findPreference("screenLock").isEnabled());

        // The change is stored, so a new settings screen shows it.
        RadioPreferencesActivity again = Robolectric.buildActivity(RadioPreferencesActivity.class).setup().get();
        assertEquals("High", again.findPreference("voiceQuality").getSummary().toString());
    }
}
