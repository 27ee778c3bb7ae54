package talkie.core.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.ViewIds;
import app.common.WidgetIds;
import talkie.core.activities.my_profile.MyProfileActivity;
import talkie.core.activities.others.about.AboutActivity;
import talkie.core.activities.others.eula.EulaActivity;
import talkie.core.activities.preferences.RadioPreferencesActivity;
import talkie.core.features.users_and_networks.WifiExperimentsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A user who has granted what the app asks for, on a device whose Wi-Fi scan found nothing. */
    @Before
    public void grantedAndNoScanResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    private static Intent nextStarted(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsEulaAndAcceptingIsRemembered() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        Intent eulaIntent = nextStarted(main);
        assertEquals(EulaActivity.class.getName(), eulaIntent.getComponent().getClassName());

        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
        Button accept = eula.findViewById(WidgetIds.acceptButton);
        assertFalse(accept.isEnabled());
        ((CheckBox) eula.findViewById(WidgetIds.acceptCheckBox)).setChecked(true);
        accept.performClick();
        assertTrue(eula.isFinishing());

        CoreActivity again = Robolectric.buildActivity(CoreActivity.class).setup().get();
        assertNull(nextStarted(again));
        again.onExit();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        nextStarted(main);
        assertEquals("Networks", main.getSupportActionBar().getTitle());

        Object[][] screens = {
                {ViewIds.customizeItem, RadioPreferencesActivity.class},
                {ViewIds.aboutItem, MyProfileActivity.class},
                {ViewIds.supportItem, AboutActivity.class},
                {ViewIds.helpItem, WifiExperimentsActivity.class},
        };
        for (Object[] screen : screens) {
            main.findViewById((Integer) screen[0]).performClick();
            assertEquals(((Class<?>) screen[1]).getName(), nextStarted(main).getComponent().getClassName());
        }

        main.findViewById(ViewIds.messagesItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ChatList") != null);
        assertTrue(main.findViewById(ViewIds.messagesItem).isSelected());

        main.findViewById(ViewIds.historyItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Transfers") != null);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Networks", main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(ViewIds.profileItem).isSelected());

        main.findViewById(ViewIds.exitItem).performClick();
        assertTrue(main.isFinishing());
    }
}
