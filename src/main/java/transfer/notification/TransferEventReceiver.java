/*
 * Reacts to two local broadcasts that carry an int "transferId" extra. For each event it looks up
 * the transfer in the TransferService and passes it on. Progress events reach the TransferNotifier
 * only while the transfer is actively downloading or uploading. Status events push final states to
 * the TransferNotifier and report decline reasons, cancel reasons and stopped transfers through
 * DownloadActions. Events are received only between register() and unregister(), and unregister()
 * also removes every notification the notifier has posted.
 */
package transfer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.common.AppPreferences;
import app.config.FeedbackSink;
import app.config.NotificationHelper;
import app.download.notify.DownloadActions;
import app.service.IntentFactory;
import app.transfer.EventNames;
import app.transfer.TransferService;
import app.transfer4.TransferItem;

import app.broadcast.LocalBroadcasts;

import app.files.FileNameUtils;

/**
 * Listens for local transfer broadcasts and shows the matching notifications.
 *
 * <ul>
 *   <li>{@link EventNames#transferProgressUpdated} – progress of a running transfer changed</li>
 *   <li>{@link EventNames#transferStatusChanged} – state of a transfer changed</li>
 * </ul>
 *
 * <p>Progress and completion notifications go through {@link TransferNotifier};
 * decline, cancel and stop outcomes are reported through {@link DownloadActions}.
 * </p>
 */

public class TransferEventReceiver {
    private final Context context;
    private final TransferService transferRepository;
    private final AppPreferences resourceProvider;
    private final TransferNotifier notifier;
    private final DownloadActions callNotifier;
    /**
     * This anonymous receiver reads the outer instance's fields; the same object is passed to both
     * registerReceiver and unregisterReceiver, so it must not be replaced while registered.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (EventNames.transferProgressUpdated.equals(intent.getAction())) {
                // A missing extra defaults to 0 and is looked up like any other id; an id with no
                // transfer gives null, and the event is dropped.
                int transferId = intent.getIntExtra("transferId", 0);
                TransferItem transfer = TransferEventReceiver.this.transferRepository.getTransfer(transferId);
                if (transfer != null) {
                    // Only active transfers are forwarded here; final states arrive through the
                    // status-changed branch below.
                    if (transfer.downloadState == TransferItem.DownloadState.Downloading || transfer.uploadState == TransferItem.UploadState.Uploading) {
                        TransferEventReceiver.this.notifier.onTransferUpdated(transfer);
                    }

                }
            } else {
                // Only the two actions added in register() reach this receiver, so any other
                // action falls through and does nothing.
                if (intent.getAction().equals(EventNames.transferStatusChanged)) {
                    int transferId = intent.getIntExtra("transferId", 0);
                    TransferItem transfer = TransferEventReceiver.this.transferRepository.getTransfer(transferId);
                    if (transfer == null) {
                        return;
                    }

                    // These four states are the final states that TransferNotifier handles outside
                    // its progress path, so it replaces the progress notification with the
                    // matching final one.
                    if (transfer.downloadState == TransferItem.DownloadState.DownloadingStopped || transfer.downloadState == TransferItem.DownloadState.Downloaded || transfer.uploadState == TransferItem.UploadState.UploadingStopped || transfer.uploadState == TransferItem.UploadState.Uploaded) {
                        TransferEventReceiver.this.notifier.onTransferUpdated(transfer);
                    }

                    // Decline and cancel reasons are checked separately from the states above, so
                    // one status event can update a notification and also trigger DownloadActions
                    // calls; a reason with no case here produces no call.
                    if (transfer.declineReason != null) {
                        switch(transfer.declineReason) {
                            case Declined:
                                TransferEventReceiver.this.callNotifier.notifyDeclined();
                                break;
                            case NoAnswer:
                                TransferEventReceiver.this.callNotifier.notifyDownloadFailed();
                                break;
                            case NetworkProblem:
                                TransferEventReceiver.this.callNotifier.notifyNetworkProblem();
                                break;
                            case IncorrectAnswer:
                                TransferEventReceiver.this.callNotifier.notifyIncorrectAnswer();
                        }
                    }

                    // Only the Aborted cancel reason is reported; any other cancel reason stays
                    // silent.
                    if (transfer.cancelReason != null) {
                        switch(transfer.cancelReason) {
                            case Aborted:
                                TransferEventReceiver.this.callNotifier.notifyAborted();
                        }
                    }

                    // Builds a label for the stopped transfer. For example, 0 folders and 1 file
                    // "a.txt" gives "a.txt", while 2 folders and 3 files give formatCounts(2, 3,
                    // language).
                    if (transfer.downloadState == TransferItem.DownloadState.DownloadingStopped || transfer.uploadState == TransferItem.UploadState.UploadingStopped) {
                        String fileName;
                        if (transfer.folderNames.size() == 0 && transfer.fileNames.size() == 1) {
                            fileName = (String)transfer.fileNames.get(0);
                        } else {
                            fileName = FileNameUtils.formatCounts(transfer.folderNames.size(), transfer.fileNames.size(), TransferEventReceiver.this.resourceProvider.getLanguage());
                        }

                        // If the download and the upload are both stopped, the download message
                        // wins.
                        if (transfer.downloadState == TransferItem.DownloadState.DownloadingStopped) {
                            TransferEventReceiver.this.callNotifier.notifyFileReady(fileName);
                        } else {
                            TransferEventReceiver.this.callNotifier.notifyFileMissing(fileName);
                        }
                    }

                }
            }
        }
    };


    /**
     * The notifier and the DownloadActions are created here and owned by this receiver; the intent
     * factory, notification helper and preferences go to the notifier, and the feedback sink goes
     * to DownloadActions.
     */
    public TransferEventReceiver(Context context, TransferService transferRepository, IntentFactory intentFactory, NotificationHelper notificationHelper, FeedbackSink touchFeedback, AppPreferences resourceProvider) {
        this.context = context;
        this.transferRepository = transferRepository;
        this.resourceProvider = resourceProvider;
        this.notifier = new TransferNotifier(context, intentFactory, notificationHelper, resourceProvider);
        this.callNotifier = new DownloadActions(touchFeedback, context);
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EventNames.transferProgressUpdated);
        intentFilter.addAction(EventNames.transferStatusChanged);
        LocalBroadcasts.getInstance(this.context).registerReceiver(this.eventReceiver, intentFilter);
    }

    /**
     * After the receiver is removed, cancelAll() cancels every notification id the notifier
     * allocated and forgets the mapping, so a later update gets a fresh id.
     */
    public void unregister() {
        LocalBroadcasts.getInstance(this.context).unregisterReceiver(this.eventReceiver);
        this.notifier.cancelAll();
    }


}
