/*
 * Shows status notifications for a transfer request that wrap either the intent factory's edit
 * intent or its file intent, and cancels them by id. Each notification gets a fresh id from the
 * notifier, and the caller keeps that id to cancel the notification later. A lookup that finds no
 * transfer returns null instead of an id.
 */
package app.filesave;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.common.AppPreferences;

class NotificationHelper {

  private final Context context;
  private final AppPreferences settings;
  private final app.config.NotificationHelper fileNamer;
  private final app.service.IntentFactory pathProvider;
  private final app.transfer.TransferService requestRepo;

  public NotificationHelper(Context context,
                            AppPreferences prefs,
                            app.config.NotificationHelper fileNamer,
                            app.service.IntentFactory pathProvider,
                            app.transfer.TransferService requestRepo) {
    this.context = context;
    this.settings = prefs;
    this.fileNamer = fileNamer;
    this.pathProvider = pathProvider;
    this.requestRepo = requestRepo;
  }

  private int showNotification(Intent intent, app.transfer4.TransferItem request) {
    // A new id on every call, so repeated calls show separate notifications until they are
    // cancelled.
    int notifId = fileNamer.nextId();
    intent.addFlags(536870912);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 67108864);
    Notification notif = app.download.notify.DownloadNotifications.buildStatusNotification(context, settings.getLanguage(), request, pendingIntent);
    // The id returned below is the same one given to show, so cancelNotification can remove this
    // exact notification.
    fileNamer.show(notifId, notif);
    return notifId;
  }

  public void cancelNotification(int id) {
    fileNamer.cancel2(id);
  }

  /**
   * Returns null when the transfer is unknown, and callers store that as having no notification.
   */
  public Integer showPrimaryNotification(int requestId) {
    app.transfer4.TransferItem request = requestRepo.getTransfer(requestId);
    if (request == null) {
      return null;
    }
    Intent intent = pathProvider.createEditIntent(request);
    // The same four flags the controller adds before starting this intent directly.
    intent.addFlags(268435456);
    intent.addFlags(134217728);
    intent.addFlags(8388608);
    intent.addFlags(4);
    return showNotification(intent, request);
  }

  public Integer showSecondaryNotification(int requestId) {
    app.transfer4.TransferItem request = requestRepo.getTransfer(requestId);
    if (request == null) {
      return null;
    }
    // Uses the same action string the controller's receiver listens for.
    Intent intent = pathProvider.createFileIntent(request, FileSaveController.SELECTED_FILES_ACTION);
    intent.addFlags(268435456);
    intent.addFlags(134217728);
    intent.addFlags(8388608);
    intent.addFlags(4);
    return showNotification(intent, request);
  }
}
