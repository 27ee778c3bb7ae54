/*
 * Holds a live progress notification and updates it in place. When a builder is present,
 * updateProgress sets bar, percent text and description on it and rebuilds the Notification.
 * Without a builder it writes the same three values into the existing notification's contentView.
 * In that case it returns the same Notification object and needs a non-null contentView.
 */
package app.download.notify;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

import app.common.ViewIds;

public class ProgressNotification {

    private Notification notification;
    private NotificationCompat.Builder builder;

    public ProgressNotification(Notification n, NotificationCompat.Builder b) {
        notification = n;
        builder = b;
    }

    public Notification updateProgress(int percentage, CharSequence description) {
        if (builder != null) {
            builder.setProgress(100, percentage, false);
            builder.setContentInfo(percentage + "%");
            builder.setContentText(description);
            notification = builder.build();
        } else {
            notification.contentView.setProgressBar(ViewIds.notificationProgressBar, 100, percentage, false);
            notification.contentView.setTextViewText(ViewIds.notificationPercentText, "" + percentage + "%");
            notification.contentView.setTextViewText(ViewIds.notificationDescriptionText, description);
        }
        return notification;
    }

}
