/*
 * Builds and posts the notification that leads back to a device's session screen, and cancels it
 * by id. show makes the screen intent and wraps it in an immutable PendingIntent. It then builds
 * the notification and posts it under a fresh id from NotificationHelper, returning that id for a
 * later cancel.
 */
package app.session4;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.common.ColorRes;
import app.common.StringIds;
import app.config.NotificationHelper;
import app.devices2.DeviceInfo;
import app.labels.LabelResolver;
import app.profile2.ProfileStore;
import app.service.IntentFactory;

class MediaNotifier {


    private final NotificationHelper       manager;
    private final IntentFactory intentSource;
    private final Context context;
    private final ProfileStore preferences;

    public MediaNotifier(NotificationHelper manager, IntentFactory intentSource, Context context,
                         ProfileStore preferences) {
        this.manager = manager;
        this.intentSource = intentSource;
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Title and ticker both come from the same string resource, and the text is the device's
     * label. Ongoing keeps the notification from being swiped away, while auto-cancel removes it
     * once tapped.
     */
    public static Notification buildNotification(DeviceInfo device, PendingIntent intent, Context context,
                                                 ProfileStore profilePreferences) {
        String     ticker = (String) context.getText(StringIds.notificationTitle);
        String     action = (String) context.getText(StringIds.notificationTitle);
        String    subject = LabelResolver.getLabel(device, profilePreferences);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel")
                .setSmallIcon(ColorRes.notificationIcon)
                .setContentTitle(action)
                .setContentText(subject)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(intent);

        return builder.build();
    }

    public void cancel(int notification) {
        manager.cancel2(notification);
    }

    public int show(DeviceInfo device) {
        Intent intent = intentSource.createNotificationIntent(device);
        // These are the same flags MediaSessionController uses when it launches the screen
        // directly, so the notification opens it the same way.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = buildNotification(device, pendingIntent, context, preferences);
        // Each call gets a new id, so the caller must keep it to cancel this notification.
        int id = manager.nextId();
        manager.show(id, notification);
        return id;
    }
}
