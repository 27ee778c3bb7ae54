/*
 * Builds the status-bar notification for a running service. The constructor draws an id from the
 * helper's nextId and makes sure the notification channel exists. createNotification picks the
 * text based on returnToApp and passes it to buildNotification. That method attaches a tap action
 * that opens an intent built for the target activity.
 */
package servicelauncher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.common.Intents;
import app.common.StringIds;

import app.config.NotificationHelper;

/**
 * Генератор уведомлений для сервисов
 */
public class ServiceNotification {
    private final NotificationHelper settings;
    private final Context context;
    private final int iconRes;
    private final String appName;
    private final Class targetActivity;
    private final boolean returnToApp;
    private final boolean persistent;
    /**
     * Holds the id taken from nextId() in the constructor; only the constructor assigns it, and
     * getState returns it.
     */
    private int state;

    public ServiceNotification(NotificationHelper settings, Context context, boolean persistent, boolean returnToApp,
                               int iconRes, String appName, Class targetActivity) {
        this.settings = settings;
        this.context = context;
        this.persistent = persistent;
        this.returnToApp = returnToApp;
        this.iconRes = iconRes;
        this.appName = appName;
        this.targetActivity = targetActivity;
        this.state = settings.nextId();
        // Runs before any notification is built, because on Android 8.0 and above a notification
        // must name an existing channel.
        createChannel(context);
    }

    /**
     * Конструктор уведомления запущенного сервиса
     *
     * @param iconId   Идентификатор иконки
     * @param label    Не используется
     * @param title    Заголовок
     * @param contents Содержимое уведомления
     * @param intent   Начинание при нажатии
     */
    private Notification buildNotification(int iconId, CharSequence label, String title, String contents, Class intent) {

        Intent i = Intents.newClearHistoryIntent(context, intent);

        // Request code 0 with FLAG_IMMUTABLE; Android 12 and above require an explicit mutability
        // flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);


        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(contents)
                .setContentIntent(pendingIntent)
                .setOngoing(persistent)
                .build();

    }


    /**
     * Shared by every instance, and creating a channel whose id already exists does not add a
     * second channel.
     */
    private final static String CHANNEL_ID = "my_channel";

    private void createChannel(Context context) {

        // Channels exist only from API 26. Older versions skip this step, and NotificationCompat
        // ignores the channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "my_notification", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("description");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Генератор уведомления в статус-баре
     *
     * @return Уведомление в статус-баре
     */
    public Notification createNotification() {
        String title = appName;
        String contents;

        if (!returnToApp) {
            // Fills the [APP-NAME] placeholder of the resource string. With returnToApp set, an
            // appName of Demo gives Return to Demo instead.
            contents = context.getString(StringIds.notificationText).replace("[APP-NAME]", appName);
        } else {
            contents = "Return to " + appName;
        }

        // title is passed as both label and title, and the label is not used.
        return buildNotification(iconRes, title, title, contents, targetActivity);
    }

    /**
     * Текущее состояние
     *
     * @return Текущее состояние
     */
    public int getState() {
        return state;
    }
}
