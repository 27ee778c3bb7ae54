/*
 * Holds the state and decisions behind the incoming-transfer screen. setTransferData stores the
 * context, id, names and sizes. loadTransfer then registers a receiver for transferStatusChanged
 * broadcasts, looks up the transfer, and pushes the folder-then-file list, the total size and the
 * sender's label to the view. Accepting chooses a download directory, marks conflicts for renaming
 * and queues the download. Declining or cancelling pauses the transfer. Both close the screen. The
 * receiver and onOrientationChanged also close it once the transfer has left WaitingAnswer.
 */
package app.incoming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.broadcast.LocalBroadcasts;
import app.filesave.AnswerListener;
import app.files.FileConflict;
import app.files.FileItem;
import app.labels.LabelResolver;
import app.media.FileConflictChecker;
import app.peer.Peer;
import app.profile2.ProfileStore;
import app.transfer.EventNames;
import app.transfer.TransferService;
import app.transfer4.TransferItem;

public class IncomingFilesPresenter {
    private final TransferService transferStore;
    private final ProfileStore settings;
    /**
     * Told when this transfer's notification is cleared and, on pause, whether the request was
     * answered.
     */
    private final AnswerListener notifier;
    private Context context;
    private final IncomingFilesView view;

    /**
     * Null when no transfer was passed in; clearNotification and onOrientationChanged then do
     * nothing.
     */
    private Integer transferId = null;
    /**
     * loadTransfer reads names and sizes by the same index, so each sizes array needs at least as
     * many entries as its names array, and all four must be non-null when the id names a known
     * transfer.
     */
    private String[] fileNames = null;
    private String[] folderNames = null;
    private long[] fileSizes = null;
    private long[] folderSizes = null;
    private boolean landscape;
    /**
     * Set by both startDownload and cancelRequest, and passed to the notifier in
     * onOrientationChanged.
     */
    private boolean accepted = false;
    private Peer transfer;

    public IncomingFilesPresenter(IncomingFilesView view, TransferService transferService,
                                  ProfileStore settings, AnswerListener notifier) {
        this.view     = view;

        this.transferStore = transferService;
        this.settings         = settings;
        this.notifier   = notifier;
    }

    /**
     * Both accept paths lead to startDownload; the three decline and cancel paths lead to
     * cancelRequest.
     */
    public void acceptRequest() {
        startDownload();
    }

    public void dismissRequest() {
        cancelRequest();
    }

    public void cancelFromHost() {
        cancelRequest();
    }

    public void acceptFromHost() {
        startDownload();
    }

    public void declineRequest() {
        cancelRequest();
    }

    /**
     * Sets incoming file transfer data.
     *
     * @param transferId a transfer ID, a unique number of the transfer.
     * @param fileNames a names of each file in the transfer.
     */
    public void setTransferData(Context context, Integer transferId, String[] fileNames,
                                String[] folderNames, long[] fileSizes, long[] folderSizes) {
        // The context is needed by loadTransfer and unregisterReceiver to reach LocalBroadcasts,
        // so this must run first.
        this.context = context;
        this.transferId = transferId;
        this.fileNames = fileNames;
        this.folderNames = folderNames;
        this.fileSizes = fileSizes;
        this.folderSizes = folderSizes;
    }

    public void clearNotification() {
        if (transferId == null) {
            return;
        }
        notifier.onPrimaryCleared(transferId);
    }

    public void unregisterReceiver() {
        LocalBroadcasts.getInstance(context).unregisterReceiver(transferReceiver);
    }

    public void onOrientationChanged(boolean newIsLandscape) {
        // Without a transferId loadTransfer has already closed the screen, so there is nothing
        // to report.
        if (transferId == null) {
            return;
        }
        TransferItem rt = transferStore.getTransfer(transferId);
        if (rt == null
                || rt.downloadState != TransferItem.DownloadState.WaitingAnswer) {
            view.closeScreen();
            return;
        }
        // Example: loaded in portrait (false) and paused in portrait, the answer is reported;
        // paused after rotating to landscape, nothing is sent.
        if (landscape == newIsLandscape) {
            notifier.onPrimarySelected(transferId, accepted);
        }
    }

    public void loadTransfer(boolean isLandscape) {
        landscape = isLandscape;

        IntentFilter filter = new IntentFilter();
        filter.addAction(EventNames.transferStatusChanged);
        // Registration happens before the lookup, so the receiver stays registered even when the
        // screen closes right away, until unregisterReceiver runs.
        LocalBroadcasts.getInstance(context).registerReceiver(transferReceiver, filter);

        TransferItem rt = null;
        if (transferId != null) {
            rt = transferStore.getTransfer(transferId);
        }

        if (rt == null) {
            view.closeScreen();
            return;
        }

        transfer = rt.getContact();

        List<FileItem> fileList = new ArrayList<>();
        long totalBytes = 0;

        // Folders come first, then files. Example: folder sizes {100} and file sizes {20, 30} give
        // three rows and a total of 150.
        for (int i = 0; i < folderNames.length; i++) {
            fileList.add(new FileItem(folderNames[i], folderSizes[i], true));
            totalBytes += folderSizes[i];
        }

        for (int i = 0; i < fileNames.length; i++) {
            fileList.add(new FileItem(fileNames[i], fileSizes[i], false));
            totalBytes += fileSizes[i];
        }

        view.showFiles(fileList);
        view.setTotalBytes(totalBytes);
        // The sender's label, resolved from the peer's user and the profile store, is shown
        // through showError.
        view.showError(LabelResolver.resolve(
                transfer.getUser(),
                settings));
    }

    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EventNames.transferStatusChanged)) {
                // A missing extra reads as 0, and Integer.equals returns false when this presenter
                // has no id, so the broadcast is ignored then.
                int transferId = intent.getIntExtra("transferId", 0);
                if (!Integer.valueOf(transferId).equals(IncomingFilesPresenter.this.transferId)) {
                    return;
                }

                TransferItem rt = transferStore.getTransfer(transferId);
                if (rt == null) {
                    return;
                }

                // Any state past WaitingAnswer means the request was handled elsewhere, so the
                // screen closes.
                if (rt.downloadState != TransferItem.DownloadState.WaitingAnswer) {
                    view.closeScreen();
                }
            }
        }
    };

    /**
     * Requires transferId to name a transfer the service still knows.
     */
    private void startDownload() {
        accepted = true;
        TransferItem rt = transferStore.getTransfer(transferId);
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File myDir = new File(downloadsDirectory, "Talkie");
        // If the subfolder of the public Downloads directory can't be created, files go into
        // Downloads itself.
        if (!myDir.exists()) {
            if (!myDir.mkdir()) {
                myDir = downloadsDirectory;
            }
        }
        String localPath = myDir.getAbsolutePath();

        //Search for file conflicts
        FileConflictChecker checker = new FileConflictChecker(localPath, rt.folderNames, rt.fileNames);
        // refresh() runs before getConflicts() is read.
        checker.refresh();

        // Every conflicting file is renamed
        List<FileConflict> conflicts = new ArrayList<>(checker.getConflicts());
        for (int i = 0; i < conflicts.size(); i++) {
            conflicts.get(i).resolution = FileConflict.ConflictResolution.Rename;
        }

        // The chosen path and the marked conflicts go to the service, and only then does the
        // screen close.
        transferStore.addRequest(transferId, localPath, conflicts);
        view.closeScreen();
    }

    private void cancelRequest() {
        accepted = true;
        transferStore.pause(transferId);
        view.closeScreen();
    }

    /**
     * Implemented by the fragment, which receives every result the presenter produces.
     */
    public interface IncomingFilesView {
        void setTotalBytes(long bytes);

        void closeScreen();

        void showError(String error);

        void showFiles(List<FileItem> fileNames);
    }
}
