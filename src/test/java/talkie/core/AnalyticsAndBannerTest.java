package talkie.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.FrameLayout;

import java.net.BindException;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.banner.AdSlot;
import app.common.AppServices;
import app.common.ViewIds;
import talkie.core.activities.main.CoreActivity;
import talkie.core.activities.preferences.RadioPreferencesActivity;

/**
 * The analytics setting decides whether screen views are logged; the banner slot takes its no-fill answer;
 * a caught error reaches the crash-reporting stand-in (which writes it to the log, read here through ShadowLog).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndBannerTest {

    @Before
    public void grantedAndNoScanResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    private static List<String> logged(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        ShadowLog.reset();
        return messages;
    }

    @Test
    public void screenViewsAreLoggedOnlyWhileAnalyticsIsOnInSettings() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        logged("Analytics");

        main.findViewById(ViewIds.messagesItem).performClick();
        main.findViewById(ViewIds.historyItem).performClick();
        List<String> views = logged("Analytics");
        assertEquals(2, views.size());
        assertTrue(views.get(0).contains("screen_view") && views.get(0).contains("Dialog List"));
        assertTrue(views.get(1).contains("screen_view") && views.get(1).contains("File Transfers"));

        ActivityController<RadioPreferencesActivity> settings = Robolectric.buildActivity(RadioPreferencesActivity.class).setup();
        ((CheckBoxPreference) settings.get().findPreference("useAnalytics")).setChecked(false);
        settings.get().finish();
        settings.pause().stop().destroy();
        logged("Analytics");

        main.findViewById(ViewIds.messagesItem).performClick();
        main.findViewById(ViewIds.historyItem).performClick();
        assertEquals(new ArrayList<String>(), logged("Analytics"));
        main.onExit();
    }

    @Test
    public void bannerSlotAsksForAnAdAndTakesItsNoFillWithoutACrash() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        AdSlot banner = AppServices.errorSink.load(main).nav.fileIndex;
        logged("Ads");

        assertTrue(banner.isEnabled());
        View view = banner.attachAd("first screen");
        assertEquals(View.INVISIBLE, view.findViewById(ViewIds.adView).getVisibility());
        assertEquals(1, logged("Ads").size());
        assertFalse(banner.isLoaded());

        // Another screen takes the banner from the first: it leaves its old parent, and the
        // answered request is not repeated.
        FrameLayout header = new FrameLayout(main);
        header.addView(view);
        assertEquals(view, banner.attachAd("second screen"));
        assertNull(view.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(new ArrayList<String>(), logged("Ads"));
        assertFalse(banner.isLoaded());

        banner.destroy();
        main.onExit();
    }

    @Test
    public void aCaughtBindFailureOnTheTakenUdpPortReachesCrashReporting() throws Exception {
        LoopbackPeer.enableLoopbackOnly();
        // Another program holds the app's UDP port: the session's listener fails to bind it and reports that.
        try (DatagramSocket taken = new DatagramSocket(LoopbackPeer.appPort)) {
            CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
            Throwable reported = null;
            for (int i = 0; i < 50 && reported == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics"))
                    reported = item.throwable;
            }
            assertTrue(reported instanceof BindException);
            main.onExit();
        }
    }
}
