/*
 * Handles incoming file-transfer requests one at a time. A local broadcast receiver reacts to
 * queue changes by switching to the transfer service's current request. It reacts to
 * file-selection results by either pausing the request or adding it with a directory and conflict
 * list. Starting a request opens its edit intent and then either goes straight to saving or plays
 * an alert, which runs on the single-thread executor when a ringtone is set. Notification ids for
 * each request live in requestStates, which the answer callbacks update. stop unregisters the
 * receiver, shuts down the executor and drops the current request.
 */
package app.filesave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.AppPreferences;
import app.media.AlertPlayer;
import app.media.FileConflictChecker;
import app.service.IntentFactory;
import app.transfer.EventNames;
import app.transfer.TransferService;
import app.transfer4.TransferItem;

import app.broadcast.LocalBroadcasts;

import tasks.TaskRunner;

import discovery.DiscoveryService;

public class FileSaveController implements AnswerListener {
  public static final String SELECTED_FILES_ACTION =
      FileSaveController.class.getName() + ":FILE_PATHS_TO_SAVE_SELECTED";
  private final DiscoveryService pathResolver;
  private final AppPreferences settings;
  private final IntentFactory storageHelper;
  private final TransferService requestHandler;
  private final Context context;
  private final TaskRunner tasks;
  /**
   * Raw map from boxed request id to RequestState; it holds at most one entry, because switchTo
   * removes the old request's state before startRequest adds the new one.
   */
  private Map requestStates;
  private final NotificationHelper notificationHelper;
  /**
   * Created in start and nulled in stop; while it is null, alerts start and stop on the calling
   * thread.
   */
  private ExecutorService executor;
  /**
   * The alert for the current request, if any; stopCurrentTask stops it and clears this field.
   */
  private AlertPlayer saveTask = null;
  /**
   * Compared by reference in switchTo to detect that the current transfer has not changed.
   */
  private TransferItem currentRequest = null;

  public FileSaveController(
      Context applicationContext,
      TransferService requests,
      AppPreferences prefs,
      app.config.NotificationHelper fileNamer,
      IntentFactory helper,
      DiscoveryService pathResolver,
      TaskRunner queueExecutor) {
    this.context = applicationContext;
    this.requestHandler = requests;
    this.storageHelper = helper;
    this.settings = prefs;
    this.pathResolver = pathResolver;
    this.tasks = queueExecutor;
    this.notificationHelper =
        new NotificationHelper(applicationContext, prefs, fileNamer, helper, requests);
    this.requestStates = new HashMap();
  }

  /**
   * Returns false when the transfer is gone or the directory cannot be made or written, which
   * makes openSaveScreen fall back to launching the file intent.
   */
  private boolean saveSelectedFiles(int id, List folders, List files) {
    TransferItem item = requestHandler.getTransfer(id);
    if (item == null) {
      return false;
    }
    // The target directory is derived from the sender's user name through the path resolver.
    String sp = pathResolver.buildPath(item.getContact().getUser().getName());
    File dir = new File(sp);
    // The mkdirs result is ignored and the check below decides, so a directory that already exists
    // also passes.
    dir.mkdirs();
    if (!dir.isDirectory() || !dir.canWrite()) {
      return false;
    }
    // Conflicts are computed against the folder and file names before the request is handed to the
    // transfer service.
    FileConflictChecker conflictChecker = new FileConflictChecker(sp, folders, files);
    conflictChecker.refresh();
    requestHandler.addRequest(id, sp, conflictChecker.getConflicts());
    return true;
  }

  private synchronized void startRequest(TransferItem request) {
    // Assigned before the null check, so switching to null leaves no current request.
    currentRequest = request;
    if (request == null) {
      return;
    }
    RequestState state = new RequestState(request);
    // The boxed key matches the int lookups in the callbacks, which autobox the same way.
    requestStates.put(Integer.valueOf(request.id), state);
    TransferItem request2 = requestHandler.getTransfer(request.id);
    Intent intent = storageHelper.createEditIntent(request2);
    intent.addFlags(268435456);
    intent.addFlags(134217728);
    intent.addFlags(8388608);
    intent.addFlags(4);
    context.startActivity(intent);
    // In auto-receive mode no alert plays, and the save flow starts at once.
    if (settings.isAutoReceivingFiles()) {
      openSaveScreen(request.id);
      return;
    }
    saveTask =
        new AlertPlayer(
            context, settings.getFileRingtone(), settings.isVibrationEnabled());
    // Without a ringtone, or while the executor is null, the alert starts synchronously; otherwise
    // it is queued on the executor, wrapped by the task runner.
    if (!saveTask.hasRingtone() || executor == null) {
      saveTask.start();
    } else {
      // Captured in a local variable because saveTask may be replaced or nulled before the queued
      // task runs.
      AlertPlayer notifTask = saveTask;
      executor.submit(
          tasks.wrap(
              new Runnable() {
                @Override
                public void run() {
                  notifTask.start();
                }
              }));
    }
  }

  private void stopCurrentTask() {
    if (this.saveTask == null) {
      return;
    }
    // Repeats the test from startRequest, evaluated now; after stop has nulled the executor, the
    // alert is stopped on the calling thread.
    if (!this.saveTask.hasRingtone()
        || this.executor == null) {
      this.saveTask.stop();
    } else {
      AlertPlayer notifTask = this.saveTask;
      this.executor.submit(
          this.tasks.wrap(
              new Runnable() {
                @Override
                public void run() {
                  notifTask.stop();
                }
              }));
    }
    // Cleared right away, even when the stop is still queued, so a second call does nothing.
    this.saveTask = null;
  }

  private void processNext() {
    switchTo(requestHandler.getCurrentTransfer());
  }

  private void switchTo(TransferItem request) {
    stopCurrentTask();
    // stopCurrentTask has already run, so a repeated queue-change broadcast for the same request
    // still silences its alert.
    if (request == currentRequest) {
      return;
    }
    if (currentRequest != null) {
      // The state exists, because startRequest stores one for every non-null request it makes
      // current.
      RequestState state = (RequestState) requestStates.get(currentRequest.id);
      if (state.secondaryId != null) {
        notificationHelper.cancelNotification(state.secondaryId.intValue());
      }
      if (state.primaryId != null) {
        notificationHelper.cancelNotification(state.primaryId.intValue());
      }
      requestStates.remove(Integer.valueOf(currentRequest.id));
      currentRequest = null;
    }
    // Passing null only clears the current request, since startRequest returns right after setting
    // currentRequest.
    startRequest(request);
  }

  // AnswerListener methods

  @Override
  public synchronized void onPrimarySelected(int requestId, boolean hadError) {
    if (hadError) {
      return;
    }
    TransferItem request = requestHandler.getTransfer(requestId);
    if (request == null) {
      return;
    }
    // Notifications are shown only while the transfer still waits for an answer.
    if (request.downloadState != TransferItem.DownloadState.WaitingAnswer) {
      return;
    }
    RequestState state = (RequestState) requestStates.get(requestId);
    // No state means the id is not the request currently being handled.
    if (state == null) {
      return;
    }
    // Cancelling the old notification first keeps at most one primary notification per request.
    if (state.primaryId != null) {
      notificationHelper.cancelNotification(state.primaryId.intValue());
    }
    // May store null if the helper's own lookup finds no transfer; onPrimaryCleared then skips
    // cancelling.
    state.primaryId = notificationHelper.showPrimaryNotification(requestId);
  }

  @Override
  public synchronized void onPrimaryCleared(int requestId) {
    RequestState state = (RequestState) requestStates.get(requestId);
    if (state == null) {
      return;
    }
    if (state.primaryId == null) {
      // Nothing to cancel when no primary notification is showing.
      return;
    }
    notificationHelper.cancelNotification(state.primaryId.intValue());
    state.primaryId = null;
  }

  @Override
  public synchronized void onSecondarySelected(int requestId, boolean hadError) {
    if (hadError) {
      return;
    }
    TransferItem request = requestHandler.getTransfer(requestId);
    if (request == null) {
      return;
    }
    if (request.downloadState != TransferItem.DownloadState.WaitingAnswer) {
      return;
    }
    RequestState state = (RequestState) requestStates.get(requestId);
    if (state == null) {
      return;
    }
    // Mirrors the primary case for the secondary notification slot.
    if (state.secondaryId != null) {
      notificationHelper.cancelNotification(state.secondaryId.intValue());
    }
    state.secondaryId = notificationHelper.showSecondaryNotification(requestId);
  }

  @Override
  public synchronized void onSecondaryCleared(int requestId) {
    RequestState state = (RequestState) requestStates.get(requestId);
    if (state == null) {
      return;
    }
    if (state.secondaryId == null) {
      return;
    }
    notificationHelper.cancelNotification(state.secondaryId.intValue());
    state.secondaryId = null;
  }

  public void start() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(EventNames.incomingRequestQueueChanged);
    filter.addAction(SELECTED_FILES_ACTION);
    LocalBroadcasts.getInstance(context).registerReceiver(resultReceiver, filter);
    // Created before processNext, so the first request's alert can already run on it.
    executor = Executors.newSingleThreadExecutor();
    processNext();
  }

  private class RequestState {
    final TransferItem request;

    /**
     * Ids of the notifications currently shown for this request, null when none.
     */
    Integer secondaryId;
    Integer primaryId;

    public RequestState(TransferItem request) {
      this.request = request;
    }
  }

  private BroadcastReceiver resultReceiver =
      new BroadcastReceiver() {
        // Event handler
        @Override
        public void onReceive(Context ctx, Intent intent) {
          if (intent.getAction().equals(EventNames.incomingRequestQueueChanged)) {
            processNext();
          } else if (intent.getAction().equals(SELECTED_FILES_ACTION)) {
            // A missing extra reads as false, which pauses the request; true adds it with the
            // chosen directory.
            boolean cancelled = intent.getBooleanExtra("success", false);
            // Defaults to -1 when the extra is absent, and that value is passed on unchanged.
            int id = intent.getIntExtra("requestId", -1);
            if (!cancelled) {
              requestHandler.pause(id);
            } else {
              String path = intent.getStringExtra("dirPath");
              // The conflict list carried by the broadcast is handed on as it is.
              ArrayList checkedFiles =
                  intent.getParcelableArrayListExtra("conflicts");
              requestHandler.addRequest(id, path, checkedFiles);
            }
          }
        }
      };

  public synchronized void openSaveScreen(int requestId) {
    TransferItem request = requestHandler.getTransfer(requestId);
    if (request == null) {
      return;
    }
    // The alert stops as soon as the save flow begins.
    stopCurrentTask();
    boolean success = false;
    // Automatic saving is tried only with a constant receiving directory or auto-receive;
    // otherwise, or if it fails, the file intent is launched.
    if (settings.usesConstantReceivingDirectory()
        || settings.isAutoReceivingFiles()) {
      // The copies give the checker its own lists rather than the request's.
      ArrayList folders = new ArrayList(request.folderNames);
      ArrayList files = new ArrayList(request.fileNames);
      success = saveSelectedFiles(requestId, folders, files);
    }
    if (!success) {
      // Passes SELECTED_FILES_ACTION, the action the receiver above handles.
      Intent notifIntent = storageHelper.createFileIntent(request, SELECTED_FILES_ACTION);
      notifIntent.addFlags(268435456);
      notifIntent.addFlags(134217728);
      notifIntent.addFlags(8388608);
      notifIntent.addFlags(4);
      context.startActivity(notifIntent);
    }
  }

  public void stop() {
    LocalBroadcasts.getInstance(context).unregisterReceiver(resultReceiver);
    // Nulling the executor before switchTo makes stopCurrentTask stop the alert directly, instead
    // of submitting to a shut-down executor that would reject the task.
    executor.shutdown();
    executor = null;
    // Cancels the current request's notifications and drops its state.
    switchTo(null);
  }
}
