package servicelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.IdGenerator;
import app.config.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest {

    @Test
    public void textNamesTheAppOpensTheTargetAndEachNotificationHasItsOwnId() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper helper = new NotificationHelper(context, new IdGenerator());

        ServiceNotification running = new ServiceNotification(helper, context, true, false, 17, "Talkie", Activity.class);
        ServiceNotification back = new ServiceNotification(helper, context, true, true, 17, "Talkie", Activity.class);

        Notification notification = running.createNotification();
        assertEquals("Talkie", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Talkie") && !text.contains("[APP-NAME]"));
        assertEquals("Return to Talkie",
                back.createNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), target.getComponent().getClassName());
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        assertNotEquals(running.getState(), back.getState());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("my_channel"));
    }
}
