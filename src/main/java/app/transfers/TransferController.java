/*
 * Broadcasts for transfer progress and status changes trigger a full reload from the service,
 * which is reversed before going to the owner. Calls need an order: setContext first, then
 * registerReceiver, which also loads the list once, and unregisterReceiver when the owner's views
 * go away. Accepting a download picks a destination under the public Downloads directory and hands
 * the transfer service the request together with every name conflict found there.
 */
package app.transfers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import app.broadcast.LocalBroadcasts;
import app.filesave.AnswerListener;
import app.filesharing.FileSendActions;
import app.media.FileConflictChecker;
import app.files.FileConflict;
import app.transfer.EventNames;
import app.transfer.TransferService;
import app.transfer4.TransferItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the transfer list, reloads it when transfer broadcasts arrive and
 * forwards user actions to the transfer service. It does not touch views;
 * the owner updates its UI through {@link TransferCallbacks}.
 */
public class TransferController {

    public TransferController(
        TransferCallbacks callbacks,
        TransferService transferRepository,
        AnswerListener fileSettings,
        FileSendActions requestHandler
    ) {
        this.callbacks = callbacks;
        this.transferRepository = transferRepository;
        this.fileSettings = fileSettings;
        this.requestHandler = requestHandler;
    }

    /**
     * Null until setContext; registerReceiver and unregisterReceiver both use it to find the
     * broadcast hub.
     */
    private Context context;
    private TransferCallbacks callbacks;
    private final TransferService transferRepository;
    private final AnswerListener fileSettings;
    private final FileSendActions requestHandler;

    /**
     * Ignores the intent's contents: either registered event causes a full reload.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadTransfers();
        }
    };

    private void reloadTransfers() {
        List<TransferItem> items = transferRepository.getTransfers();
        // Reverses the returned list in place before handing it on, so the owner gets the
        // service's order backwards.
        Collections.reverse(items);
        callbacks.onTransfersChanged(items);
    }

    public void acceptDownload(TransferItem item) {
        // Any other direction or state does nothing, so a repeated accept after the answer was
        // sent is ignored.
        if (item.direction == TransferItem.TransferDirection.Downloading &&
            item.downloadState == TransferItem.DownloadState.WaitingAnswer) {

            File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File talkieDir = new File(publicDir, "Talkie");

            // exists() is checked first so mkdir runs only when the subfolder is missing; if it
            // cannot be created, files go straight into Downloads.
            File destination = (talkieDir.exists() || talkieDir.mkdir()) ? talkieDir : publicDir;
            String destinationPath = destination.getAbsolutePath();

            FileConflictChecker conflictChecker = new FileConflictChecker(
                destinationPath, item.folderNames, item.fileNames
            );
            // Conflicts are computed against the destination only when refresh runs, so it must
            // come before getConflicts.
            conflictChecker.refresh();

            // Existing files are never overwritten: every conflict gets renamed.
            List<FileConflict> conflicts = new ArrayList<>(conflictChecker.getConflicts());
            for (int i = 0; i < conflicts.size(); i++) {
                conflicts.get(i).resolution = FileConflict.ConflictResolution.Rename;
            }
            // The destination path and the conflicts, all set to rename, travel with the request
            // to the transfer service.
            transferRepository.addRequest(item.id, destinationPath, conflicts);
        }
    }

    /**
     * The row's cancel button routes here; the action depends on direction and state, and any
     * state not listed here does nothing.
     */
    public void handleTransferState(TransferItem item) {
        if (item.direction == TransferItem.TransferDirection.Downloading) {
            if (item.downloadState == TransferItem.DownloadState.WaitingAnswer) {
                transferRepository.pause(item.id);
            } else if (item.downloadState == TransferItem.DownloadState.Downloading) {
                transferRepository.cancel(item.id);
            }
        } else {
            if (item.uploadState == TransferItem.UploadState.MakingRequest) {
                transferRepository.resume(item.id);
            } else if (item.uploadState == TransferItem.UploadState.Uploading) {
                transferRepository.cancel(item.id);
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void unregisterReceiver() {
        LocalBroadcasts.getInstance(context).unregisterReceiver(changeReceiver);
    }

    public void cancelAllTransfers() {
        requestHandler.openFileExplorer();
    }

    public void clearTransfers() {
        requestHandler.openFileExplorer();
    }

    public void onSendClicked() {
        callbacks.onOpenGallery();
    }

    public void onReceiveClicked() {
        callbacks.onOpenGallery();
    }

    public void requestTransfer(TransferItem transferItem) {
        callbacks.onTransferRequested(transferItem);
    }

    /**
     * Both events feed the same receiver; the immediate reload fills the list without waiting for
     * the first broadcast.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EventNames.transferProgressUpdated);
        intentFilter.addAction(EventNames.transferStatusChanged);
        LocalBroadcasts.getInstance(context).registerReceiver(changeReceiver, intentFilter);
        reloadTransfers();
    }

    public interface TransferCallbacks {
        /**
         * Called for a row tap; the owner decides what to show for the item.
         */
        void onTransferRequested(TransferItem item);
        /**
         * The list of transfers was reloaded. The owner should update its UI.
         *
         * @param items newly loaded list of transfers
         */
        void onTransfersChanged(List<TransferItem> items);

        /**
         * Launch the gallery screen so media can be selected/sent.
         */
        void onOpenGallery();
    }
}
