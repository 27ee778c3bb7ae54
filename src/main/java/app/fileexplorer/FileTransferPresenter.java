/*
 * Controller for the save screen. setup stores the context, transfer id and parallel name and size
 * arrays, and sums the sizes. restoreState then registers for transfer status broadcasts and
 * pushes the item list and totals to the view, and user actions end in a result or failure sent
 * through the view. The screen stays open while the transfer waits for an answer; any other state
 * closes it, both from the receiver and from onResolutionChosen. setup must run before
 * restoreState and stopListening, which use the stored context and arrays, and the receiver
 * registered in restoreState is released by stopListening.
 */
package app.fileexplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.broadcast.LocalBroadcasts;
import app.filesave.AnswerListener;
import app.files.FileItem;
import app.transfer.EventNames;
import app.transfer.TransferService;
import app.transfer4.TransferItem;

import talkie.core.features.file_explorer.FileExplorerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferPresenter extends FileExplorerController {
    private final FileTransferView view3;
    private final TransferService transferManager;
    private final AnswerListener conflictResolver;
    private Context context;

    public FileTransferPresenter(FileTransferView view, TransferService service, AnswerListener resolver) {
        super(view);
        view3 = view;
        transferManager = service;
        conflictResolver = resolver;
    }

    /**
     * 0 until setup sets the id of the transfer this screen answers for.
     */
    private int transferId = 0;
    private String[] files = null;
    private String[] folders = null;
    private long[] fileSizes = null;
    private long[] folderSizes = null;
    private long totalSize;
    /**
     * Set by startSave and cancel, and passed to the conflict resolver in onResolutionChosen.
     */
    private boolean cancelled = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EventNames.transferStatusChanged)) {
                int id = intent.getIntExtra("transferId", 0);
                TransferItem transferInfo = transferManager.getTransfer(id);
                // Broadcasts for other transfers, or for ids the service no longer knows, are
                // ignored; a missing transferId extra reads as 0.
                if (id != transferId || transferInfo == null) {
                    return;
                }
                // Keep listening while the transfer still waits for an answer
                if (transferInfo.downloadState != TransferItem.DownloadState.WaitingAnswer) {
                    view3.finishScreen();
                }
            }
        }
    };
    /**
     * The flag given to restoreState; onResolutionChosen answers only when it equals the landscape
     * flag.
     */
    private boolean restored;

    private void sendResult(String folderName, List conflicts) {
        // Adds the transfer id, action and extraData so the view can build the reply intent.
        view3.sendResult(folderName, conflicts, transferId, action, extraData);
    }

    public void stopListening() {
        LocalBroadcasts.get(context).unregister(receiver);
    }


    /**
     * Called on every pause. While the transfer is waiting for an answer, onSecondarySelected
     * fires only when restored equals isLandscape, and the screen stays open either way. With no
     * transfer, or any other state, the screen finishes.
     */
    public void onResolutionChosen(boolean isLandscape) {
        TransferItem transfer = transferManager.getTransfer(transferId);
        if (transfer != null && transfer.downloadState == TransferItem.DownloadState.WaitingAnswer) {
            if (restored == isLandscape) {
                conflictResolver.onSecondarySelected(transferId, cancelled);
            }
            return;
        }
        view3.finishScreen();
    }

    public void clearConflict() {
        conflictResolver.onSecondaryCleared(transferId);
    }

    public void startSave() {
        // The path the explorer currently shows is the save target.
        String currentPath = getCurrentPath();
        File folder = new File(currentPath);
        // A writable folder marks cancelled and opens the conflict-check activity. Otherwise the
        // view reports write denied and no state changes.
        if (folder.canWrite()) {
            cancelled = true;
            view3.startPicker(folders, files, currentPath);
        } else {
            view3.showWriteDenied();
        }
    }

    public void showConflicts() {
        view3.showConflictDialog(folders, folderSizes, files, fileSizes);
    }

    @Override
    public void onItemLongPress(FileItem item) {
        // Long-press handling from the base controller applies to files only; folders are ignored.
        if (!item.isDirectory) {
            super.onItemLongPress(item);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState, boolean restored) {
        super.restoreState(savedInstanceState, restored);

        // Stored for onResolutionChosen's comparison with the screen orientation.
        this.restored = restored;

        // The file explorer can now register for events from the service
        IntentFilter filter = new IntentFilter();
        filter.addAction(EventNames.transferStatusChanged);
        LocalBroadcasts.get(context).register(receiver, filter);

        // Build the folder and file items
        List<FileItem> tmpList = new ArrayList<>();
        // Folders come first, then files. Sizes are read by index, so each size array must be at
        // least as long as its name array.
        for(int i = 0; i < folders.length; i++) {
            tmpList.add(new FileItem(folders[i], folderSizes[i], true));
        }
        for(int i = 0; i < files.length; i++) {
            tmpList.add(new FileItem(files[i], fileSizes[i], false));
        }
        view3.showFileList(tmpList);

        // Display how many files are going to be transferred
        view3.onTransferStarted(totalSize, folders.length, files.length);
    }

    @Override
    public void finish() {
        // Finishing is handed to the host activity through hideDialog rather than closing the
        // screen here.
        view3.hideDialog();
    }


    public void cancel() {
        cancelled = true;
        // Marks cancelled and broadcasts failure for this transfer; the view then finishes the
        // activity.
        view3.sendFailure(transferId, action, extraData);
    }

    public void handleConflictResult(boolean startedDialog, boolean wasVisible, ArrayList conflicts) {
        // If no conflict dialog was started, the reply uses the current path and an empty conflict
        // list. If one was started, the returned conflicts are sent only when resolved is true;
        // otherwise nothing is sent and the screen stays.
        if(!startedDialog) {
            ArrayList tmp = new ArrayList<>();
            sendResult(getCurrentPath(), tmp);
        } else {
            if(wasVisible) {
                sendResult(getCurrentPath(), conflicts);
            }
        }
    }

    public void setup(Context context, int transferId, String[] files, String[] folders, long[] fileSizes, long[] folderSizes) {
        this.context = context;
        this.transferId = transferId;
        this.files = files;
        this.folders = folders;
        this.fileSizes = fileSizes;
        this.folderSizes = folderSizes;
        // The total is a plain sum of every file and folder size; for example, files of 100 and
        // 200 plus a folder of 50 give 350. A null array throws here.
        totalSize = 0;
        for(long size : fileSizes) {
            totalSize += size;
        }
        for(long size : folderSizes) {
            totalSize += size;
        }
    }

    /**
     * Callbacks the presenter drives on the screen; FileTransferFragment implements them.
     */
    public interface FileTransferView extends FileExplorerController.ExplorerView {

        void showWriteDenied();

        void onTransferStarted(long totalSize, int dirs, int files);

        void hideDialog();

        void showFileList(List<FileItem> list);

        void showConflictDialog(String[] folders, long[] folderSizes, String[] files, long[] fileSizes);

        void sendResult(String folderName, List conflicts, int requestId, String action, Bundle extraData);

        void startPicker(String[] folders, String[] files, String dirPath);

        void sendFailure(int requestId, String action, Bundle extraData);
    }
}
