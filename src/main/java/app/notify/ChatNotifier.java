/*
 * Turns a chat's notification data into an Android notification: it builds an intent that opens
 * the chat, wraps it in an immutable PendingIntent, asks NotificationFactory for the notification
 * and shows it through NotificationHelper under the id the caller chose.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import app.devices2.DeviceInfo;
import app.service.IntentFactory;

class ChatNotifier {

    private final Context context;
    private final app.config.NotificationHelper channel;
    private final app.service.IntentFactory intentFactory;
    private final app.profile2.ProfileStore userProvider;
    private final app.common.AppPreferences settings;

    public ChatNotifier(Context context, app.config.NotificationHelper channel, IntentFactory intentFactory, app.profile2.ProfileStore userProvider, app.common.AppPreferences settings) {
        this.context = context;
        this.channel = channel;
        this.intentFactory = intentFactory;
        this.userProvider = userProvider;
        this.settings = settings;
    }

    /**
     * notificationCount is used as the notification id passed to show, not as a message count.
     */
    public void postNotification(long messageCount, List messages, DeviceInfo device, String chatId, int notificationCount) {

        Intent intent = intentFactory.createViewIntent(chatId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The data URI is derived from the chat id so that intents for different chats differ in
        // data; Intent.filterEquals compares data, so with request code 0 each chat gets its own
        // PendingIntent instead of matching one shared entry.
        intent.setData(Uri.parse("http://" + chatId));

        // FLAG_IMMUTABLE keeps the wrapped intent from being filled in or altered when the
        // notification fires.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = NotificationFactory.buildNotification(device, messageCount, messages, pendingIntent, context, userProvider, settings);

        channel.show(notificationCount, notification);
    }

}
