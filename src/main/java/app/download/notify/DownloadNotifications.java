/*
 * Builds Android notifications for file transfers on the "my_channel" channel. The pending,
 * open-file, waiting and uploaded variants each pick a text, an icon and a tap intent, then all
 * pass through buildProgressNotification. That method adds the transfer summary and a floored
 * percentage. createProgress starts a live notification at 0% and wraps it with its builder in a
 * ProgressNotification. updateProgressNotification later feeds each new percentage and summary
 * back into that wrapper.
 */
package app.download.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import app.common.ColorRes;
import app.common.StringIds;
import app.media.DisplayUtils;
import app.share.FileNames;
import app.transfer4.TransferItem;

/**
 * Static builders for transfer notifications. Every variant that shows a transfer uses
 * describeTransfer, so its subtitle always reads "<formatted size> - <names>". All post on
 * "my_channel", the channel the service notification creates.
 */
public abstract class DownloadNotifications {

    /**
     * setProgress(0, 0, false) removes the progress bar, so in these notifications the percentage
     * shows only as content info. The percentage is floored: a progress of 0.456 gives 45.6 and
     * then 45, and 0.999 shows as 99.
     */
    private static Notification buildProgressNotification(Context context, String peerId, PendingIntent intent,
                                                          int iconResource, CharSequence title, CharSequence status,
                                                          TransferItem transfer) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel")
                .setSmallIcon(iconResource)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setTicker(title);

        CharSequence subtitle = describeTransfer(context, peerId, transfer);
        int progress = (int) Math.floor(transfer.progress * 100.0);

        builder.setProgress(0, 0, false);
        builder.setContentTitle(status);
        builder.setContentText(subtitle);
        builder.setContentInfo(progress + "%");
        builder.setSmallIcon(iconResource);
        return builder.build();
    }

    /**
     * The notification is ongoing and auto-cancels when tapped. It uses the same string for ticker
     * and title. The casts to String require those resources to come back as plain String values.
     */
    public static Notification buildStatusNotification(Context context, String peerId, TransferItem transfer, PendingIntent intent) {
        int icon = ColorRes.iconStatus;
        String title = (String) context.getText(StringIds.statusNotificationText);
        String status = (String) context.getText(StringIds.statusNotificationText);
        CharSequence subtitle = describeTransfer(context, peerId, transfer);

        return new NotificationCompat.Builder(context, "my_channel")
                .setSmallIcon(icon)
                .setContentTitle(status)
                .setContentText(subtitle)
                .setTicker(title)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(intent)
                .build();
    }

    public static Notification buildPendingNotification(Context context, TransferItem transfer, String peerId) {
        CharSequence title = context.getText(StringIds.pendingNotificationText);
        CharSequence status = context.getText(StringIds.pendingNotificationText);
        int icon = ColorRes.iconPending;
        // Tapping opens an empty immutable Intent with request code 0. The waiting and uploaded
        // builders use the same kind of intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        return buildProgressNotification(context, peerId, intent, icon, title, status, transfer);
    }

    public static Notification buildOpenFileNotification(Context context, TransferItem transfer, String peerId) {
        Intent intent;

        // peerName is treated as a file path. The view intent gets a FileProvider content URI
        // under the authority "<package name>.provider", a MIME type guessed from the file
        // extension, and a read grant so the app that opens it can read the file. An unknown
        // extension leaves the type null.
        if (transfer.peerName != null) {
            File file = new File(transfer.peerName);
            intent = new Intent(Intent.ACTION_VIEW);

            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".provider", file),
                            mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent();
        }

        CharSequence title = context.getText(StringIds.openFileNotificationText);
        int icon = ColorRes.iconActive;
        CharSequence status = context.getText(StringIds.openFileNotificationText);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Title and status hold the same text, so passing them in this order gives the same result
        // as the reverse.
        return buildProgressNotification(context, peerId, pendingIntent, icon, status, title, transfer);
    }

    public static Notification buildWaitingNotification(Context context, TransferItem transfer, String peerId) {
        CharSequence title = context.getText(StringIds.waitingNotificationText);
        CharSequence status = context.getText(StringIds.waitingNotificationText);
        int icon = ColorRes.iconPending;
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        return buildProgressNotification(context, peerId, intent, icon, title, status, transfer);
    }

    public static Notification buildUploadedNotification(Context context, TransferItem transfer, String peerId) {
        CharSequence title = context.getText(StringIds.uploadedNotificationText);
        CharSequence status = context.getText(StringIds.uploadedNotificationText);
        int icon = ColorRes.iconActive;
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        return buildProgressNotification(context, peerId, intent, icon, title, status, transfer);
    }

    public static ProgressNotification createProgress(Context context, TransferItem transfer, PendingIntent intent) {
        // isUp is true only for Downloading. Downloads get the active icon and the downloading
        // text, and every other direction gets the failed icon and the transfer text.
        boolean isUp = transfer.direction == TransferItem.TransferDirection.Downloading;
        int icon = isUp ? ColorRes.iconActive : ColorRes.iconFailed;
        CharSequence status = isUp ? context.getText(StringIds.downloadingText) : context.getText(StringIds.transferText);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel")
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .setOngoing(true);

        builder.setContentTitle(status);
        builder.setContentText("");
        builder.setContentInfo("0%");
        builder.setProgress(100, 0, false);

        return new ProgressNotification(builder.build(), builder);
    }

    /**
     * peerId is not read here. The subtitle depends only on the transfer's file names and its
     * formatted size.
     */
    private static CharSequence describeTransfer(Context context, String peerId, TransferItem transfer) {
        String names = FileNames.describeFiles(transfer);
        String size = DisplayUtils.formatFileSize(transfer.size, context);
        return size + " - " + names;
    }

    public static Notification updateProgressNotification(Context context, ProgressNotification progress, TransferItem transfer, String peerId) {
        CharSequence subtitle = describeTransfer(context, peerId, transfer);
        // Floored the same way as in buildProgressNotification, so a progress of 0.5 sends 50 to
        // the wrapper.
        int percentage = (int) Math.floor(transfer.progress * 100.0);
        return progress.updateProgress(percentage, subtitle);
    }

}
