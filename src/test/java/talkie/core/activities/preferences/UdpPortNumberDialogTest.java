package talkie.core.activities.preferences;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.common.StringIds;
import app.common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class UdpPortNumberDialogTest {

    /** A bare settings screen holding the app's preferences XML. */
    public static class Host extends PreferenceActivity {
    }

    @Test
    public void portOutsideOneTo65535IsRefusedAndAPortInRangeIsKept() {
        Host settings = Robolectric.buildActivity(Host.class).setup().get();
        settings.addPreferencesFromResource(R.xml.radio_preferences);
        UdpPortNumberDialog port = (UdpPortNumberDialog) settings.findPreference("udpPrimaryPort");
        assertEquals("5040", port.getSummary());

        int stored = PreferenceManager.getDefaultSharedPreferences(settings).getInt("udpPrimaryPort", -1);
        for (String refused : new String[] {"0", "70000", "port"}) {
            enter(settings, port, refused);
            assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(settings).getInt("udpPrimaryPort", -1));
        }

        enter(settings, port, "65535");
        assertEquals(65535, PreferenceManager.getDefaultSharedPreferences(settings).getInt("udpPrimaryPort", -1));
        assertEquals("65535 (" + settings.getString(StringIds.customPort) + ")", port.getSummary());
    }

    /** Opens the port dialog from the list, types a port and presses OK. */
    private static void enter(Host settings, UdpPortNumberDialog port, String text) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == port) screen.onItemClick(null, null, i, i);
        }
        AlertDialog dialog = (AlertDialog) port.getDialog();
        ((EditText) dialog.findViewById(ViewIds.portNumberInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
