package transfer.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.common.AppPreferences;
import app.config.NotificationHelper;
import app.download.notify.DownloadNotifications;
import app.download.notify.ProgressNotification;
import app.service.IntentFactory;
import app.transfer4.TransferItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages system notifications for file transfers (downloads and uploads).
 *
 * <p>Each {@link TransferItem} is mapped to a notification ID.
 * Notifications are created, updated, or replaced based on the transfer’s current state.</p>
 *
 * <p><b>Notification Behavior:</b></p>
 * <ul>
 *   <li><b>Downloading / Uploading:</b> Displays or updates a progress notification.</li>
 *   <li><b>Downloaded / Uploaded:</b> Replaces progress with a completion notification.</li>
 *   <li><b>Download / upload stopped:</b> Displays a final state message.</li>
 * </ul>
 *
 * <p><b>Threading:</b></p>
 * <ul>
 *   <li>All public methods are <b>synchronized</b>.</li>
 * </ul>
 */

public class TransferNotifier {
    /**
     * Maps a transfer ID to its assigned notification ID.
     */
    private final Map notificationIdsByTransfer;
    /**
     * Maps notification IDs to their active progress notifications.
     */
    private final Map activeNotifications = new HashMap();
    private final Context context;
    private final IntentFactory intentFactory;
    private final NotificationHelper notifier;
    private final AppPreferences resourceProvider;

    /**
     * Constructs a new {@code TransferNotifier} bound to a context and notification helpers.
     *
     * @param context          application context for building pending intents
     * @param intentFactory    factory for the intent opened from a progress notification
     * @param notifier         abstraction for posting notifications on Android
     * @param resourceProvider preferences providing the language of the notification text
     */
    public TransferNotifier(Context context, IntentFactory intentFactory, NotificationHelper notifier, AppPreferences resourceProvider) {
        this.context = context;
        this.intentFactory = intentFactory;
        this.notifier = notifier;
        this.resourceProvider = resourceProvider;
        // Keys are item.id values and values are notification IDs. Entries stay until cancelAll,
        // so one transfer keeps the same notification ID from its first progress update through
        // its final state, and each later show replaces the earlier notification in place.
        this.notificationIdsByTransfer = new HashMap();
    }

    /**
     * Allocates a new notification ID for the specified transfer item.
     *
     * @param item the transfer item
     * @return the allocated notification ID
     */
    private int allocateNotificationId(TransferItem item) {
        // Called only for a transfer with no entry yet, so each transfer gets exactly one ID from
        // nextId until the map is cleared.
        int id = this.notifier.nextId();
        this.notificationIdsByTransfer.put(item.id, id);
        return id;
    }

    /**
     * Creates and caches a progress-based notification for an active transfer.
     *
     * @param id     notification ID
     * @param item   transfer item
     * @return       created {@link ProgressNotification}
     */
    private ProgressNotification createNotification(int id, TransferItem item) {
        // Every progress notification opens the settings intent and uses request code 0, whichever
        // transfer it belongs to.
        Intent intent = this.intentFactory.createSettingsIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 67108864);
        ProgressNotification result = DownloadNotifications.createProgress(this.context, item, pendingIntent);
        // Cached under the notification ID so later progress updates reuse this
        // ProgressNotification instead of building a new one each time.
        this.activeNotifications.put(id, result);
        return result;
    }

    /**
     * Replaces a transfer progress notification with the stopped download state.
     *
     * @param id     notification ID
     * @param item   transfer item
     */
    private void completeDownloadStopped(int id, TransferItem item) {
        String language = this.resourceProvider.getLanguage();
        Notification notification = DownloadNotifications.buildPendingNotification(this.context, item, language);
        this.notifier.show(id, notification);
        // Dropping the cached progress object means a later running update for this ID builds a
        // fresh ProgressNotification rather than reusing the finished one.
        this.activeNotifications.remove(id);
    }

    /**
     * Converts a transfer progress notification into a stopped upload state.
     *
     * @param id     notification ID
     * @param item   transfer item
     */
    private void completeUploadStopped(int id, TransferItem item) {
        String language = this.resourceProvider.getLanguage();
        Notification notification = DownloadNotifications.buildWaitingNotification(this.context, item, language);
        this.notifier.show(id, notification);
        this.activeNotifications.remove(id);
    }

    /**
     * Marks the transfer as downloaded and displays the completion notification.
     *
     * @param id     notification ID
     * @param item   transfer item
     */
    private void completeDownloaded(int id, TransferItem item) {
        String language = this.resourceProvider.getLanguage();
        Notification notification = DownloadNotifications.buildOpenFileNotification(this.context, item, language);
        this.notifier.show(id, notification);
        this.activeNotifications.remove(id);
    }

    /**
     * Updates the progress notification for an active transfer.
     *
     * @param id     notification ID
     * @param item   transfer item with updated progress
     */
    private void updateProgress(int id, TransferItem item) {
        // A missing entry means this is the first progress update for the ID, or the first since a
        // final state removed it.
        ProgressNotification progress = (ProgressNotification) this.activeNotifications.get(id);
        if (progress == null) {
            progress = this.createNotification(id, item);
        }

        String language = this.resourceProvider.getLanguage();
        Notification notification = DownloadNotifications.updateProgressNotification(this.context, progress, item, language);
        this.notifier.show(id, notification);
    }

    /**
     * Marks the transfer as uploaded and replaces any active progress notification.
     *
     * @param id     notification ID
     * @param item   transfer item
     */
    private void completeUploaded(int id, TransferItem item) {
        String language = this.resourceProvider.getLanguage();
        // Same replace-then-forget steps as the other final states.
        Notification notification = DownloadNotifications.buildUploadedNotification(this.context, item, language);
        this.notifier.show(id, notification);
        this.activeNotifications.remove(id);
    }

    /**
     * Cancels and clears all active transfer notifications.
     */
    public synchronized void cancelAll() {
        for (Integer id : (Collection<Integer>) this.notificationIdsByTransfer.values()) {
            this.notifier.cancel2(id);
        }

        // Both maps are cleared together, so any later update allocates a new notification ID and
        // builds a new progress notification.
        this.activeNotifications.clear();
        this.notificationIdsByTransfer.clear();
    }

    /**
     * Handles changes to a transfer’s state or progress, updating or replacing notifications accordingly.
     * <p>
     * This method is synchronized, so only one update modifies the shared
     * {@code activeNotifications} map at a time.
     * </p>
     *
     * @param item the updated transfer item
     */
    public synchronized void onTransferUpdated(TransferItem item) {
        // The ID is allocated before the state is checked, so a transfer whose state matches no
        // branch below still reserves an ID but shows nothing.
        Integer id = (Integer) this.notificationIdsByTransfer.get(item.id);
        if (id == null) {
            id = this.allocateNotificationId(item);
        }

        // Progress wins while either direction is running. Among final states, download outcomes
        // are checked before upload outcomes, so a transfer both Downloaded and Uploaded shows
        // only the download completion.
        if (item.downloadState != TransferItem.DownloadState.Downloading && item.uploadState != TransferItem.UploadState.Uploading) {
            if (item.downloadState == TransferItem.DownloadState.Downloaded) {
                this.completeDownloaded(id, item);
            } else if (item.uploadState == TransferItem.UploadState.Uploaded) {
                this.completeUploaded(id, item);
            } else if (item.downloadState == TransferItem.DownloadState.DownloadingStopped) {
                this.completeDownloadStopped(id, item);
            } else if (item.uploadState == TransferItem.UploadState.UploadingStopped) {
                this.completeUploadStopped(id, item);
            }
        } else {
            this.updateProgress(id, item);
        }

    }
}
