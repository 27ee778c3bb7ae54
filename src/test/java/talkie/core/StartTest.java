package talkie.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.common.AppPreferences;
import servicelauncher.ServiceHolder;
import talkie.core.activities.main.CoreActivity;
import talkie.core.service_launcher.services.PrimaryService;
import talkie.core.service_launcher.services.SlaveService;

/** The main screen starts the session and the foreground service; Exit stops both. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void sessionAndServiceStartAndStopOnExit() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TalkieApplication);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());

        ActivityController<CoreActivity> screen = Robolectric.buildActivity(CoreActivity.class).setup();
        assertTrue(appStarted(app));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PrimaryService.class.getName(), started.getComponent().getClassName());
        ServiceController<PrimaryService> primary = Robolectric.buildService(PrimaryService.class, started).create();
        primary.startCommand(0, 1);
        PrimaryService service = primary.get();
        assertNotNull(ServiceHolder.factory.createService(service));

        // PrimaryService asks the helper to move it into the foreground with the shared notification;
        // a repeated start request reaches the running PrimaryService.
        ServiceController<SlaveService> slave = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(SlaveService.class.getName())) {
                slave = Robolectric.buildService(SlaveService.class, next).create().startCommand(0, 1);
            } else {
                assertEquals(PrimaryService.class.getName(), next.getComponent().getClassName());
                primary.startCommand(0, 2);
            }
        }
        assertNotNull(slave);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(slave.get()).isStoppedBySelf());

        // The drawer's Exit releases the services and finishes the screen.
        screen.get().onExit();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(appStarted(app));

        primary.destroy();
        assertNull(ServiceHolder.factory.createService(service));
    }

    /** The started flag as the next ResourceCacheManager would read it from the stored settings. */
    private static boolean appStarted(Application app) {
        AppPreferences stored = new AppPreferences(app, false, false);
        stored.persistAll();
        return stored.isAppStarted();
    }
}
