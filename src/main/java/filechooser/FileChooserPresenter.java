/*
 * Drives the file explorer in a choosing mode. It follows the selection, measures selected folders
 * in background SizeTasks, and reports either totals or progress to the view. The task list, the
 * action-mode flag and the last total are shared between the selection callbacks, the task
 * listeners and the finish path. A size of -1 marks an unmeasured folder and -2 one being
 * measured; cancelTasks turns -2 back into -1 so those folders are measured again later. Sending
 * returns every selected path with its size, while the superclass's finish reports a failure
 * instead.
 */
package filechooser;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.files.FileItem;
import app.files.SizeTask;

import talkie.core.features.file_explorer.FileExplorerController;

public class FileChooserPresenter extends FileExplorerController {

    private String sendButtonText;

    public interface FileChooserView extends FileExplorerController.ExplorerView {
        void startActionMode();
        void showTotals(long totalSize, int fileCount, int folderCount);
        void finishWithFiles(String action, Bundle extraData, List folders, List files, List folderSizes, List fileSizes, long totalSize);

        void finishActionMode();
        void finishWithFailure(String action, Bundle extraData);

        void showProgress();
    }

    private final FileChooserView view2;
    /**
     * Set by onStop and cleared by restoreState; while it is set, updateTotals does nothing.
     */
    private boolean destroyed;

    public FileChooserPresenter(FileChooserView view2) {
        super(view2);

        this.view2 = view2;
    }

    /**
     * Holds only tasks still running; a task leaves the list when it finishes or when cancelTasks
     * clears it.
     */
    private List<SizeTask> tasks = new ArrayList<>();

    private void startSizeTasks() {
        Collection items = view2.getSelectedItems();
        // The first non-empty selection starts the action mode once; clearActionMode resets the
        // flag when that mode is destroyed.
        if (items.size() > 0 && !actionStarted) {
            actionStarted = true;
            view2.startActionMode();
        }

        if (items.size() == 0 && actionStarted) {
            view2.finishActionMode();
        }

        // Folders of unknown size (-1) are measured in the background; -2 marks a running measurement
        for (FileItem item : (Collection<FileItem>) items) {
            // Files, and folders whose size is known or already being measured, are skipped, so
            // repeated calls start no duplicate tasks.
            if (!item.isDirectory || item.getSize() != -1) {
                continue;
            }

            item.setSize(-2);
            SizeTask task = new SizeTask(item);
            tasks.add(task);

            task.setListener(new SizeTask.Listener() {

                @Override
                public void onFinished(SizeTask task) {
                    // remove returns false once cancelTasks has cleared the list, so a task that
                    // finishes after cancellation leaves the folder at -1, to be measured again.
                    if (!tasks.remove(task)) {
                        return;
                    }
                    item.setSize(task.getTotalSize());
                    item.setFileCount(task.getFileCount());
                    item.setFolderCount(task.getFolderCount());
                    item.setDepth(task.getDepth());
                    updateTotals();
                }
            });

            task.start();
        }

        // Runs after the tasks are started so that new measurements show as progress at once.
        updateTotals();
    }

    boolean filesOnly = false;

    private long totalSize = 0;
    private boolean actionStarted = false;

    private void updateTotals() {
        if (destroyed) return;

        int fileCount = 0;
        int folderCount = 0;
        long totalSize = 0;
        boolean hasCalculating = false;

        for (FileItem item : (Collection<FileItem>) view2.getSelectedItems()) {
            if (item == null) continue;

            // Any negative size means a measurement is outstanding, so the whole selection shows
            // progress. For example, a 100-byte file plus a folder at -2 shows progress, and
            // totalSize is left at 100.
            if (item.getSize() < 0) {
                hasCalculating = true;
                continue;
            }

            totalSize += item.getSize();
            fileCount += item.getFileCount();
            folderCount += item.getFolderCount();
        }

        if (!hasCalculating) {
            view2.showTotals(totalSize, fileCount, folderCount);
        } else {
            view2.showProgress();
        }

        // Stored even while measuring, so a send at that moment passes the total of the measured
        // items only.
        this.totalSize = totalSize;
    }

    private void reportFailure() {
        view2.finishWithFailure(action, extraData);
    }

    private void cancelTasks() {
        for (SizeTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
        for (FileItem item : (Collection<FileItem>) view2.getSelectedItems()) {
            if (item != null && item.getSize() == -2) {
                item.setSize(-1);
            }
        }
    }

    private void finishWithResult() {
        List<FileItem> items = new ArrayList<>(view2.getSelectedItems());
        // Nothing is sent when the selection is empty.
        if (items.size() == 0) return;

        List folderNames = new ArrayList();
        List fileNames = new ArrayList();
        List folderSizes = new ArrayList();
        List fileSizes = new ArrayList();

        // Paths and sizes are split into folder and file lists that stay parallel, so each size
        // sits at the same index as its name.
        for (FileItem item : items) {
            if (item.isDirectory) {
                folderNames.add(item.getPath());
                folderSizes.add(item.getSize());
            } else {
                fileNames.add(item.getPath());
                fileSizes.add(item.getSize());
            }
        }

        view2.finishWithFiles(action, extraData, folderNames, fileNames, folderSizes, fileSizes, totalSize);
    }

    private void dismissItem(FileItem item) {
        view2.setItemChecked(item);
    }

    public void clearActionMode() {
        actionStarted = false;
        view2.restoreChecked(new ArrayList());
    }

    public void setSendOptions(String title, boolean filesOnly) {
        this.sendButtonText = title;
        this.filesOnly = filesOnly;
    }

    public void onSendClicked() {
        finishWithResult();
    }

    @Override
    protected boolean listDirectory(String path) {
        // Checked before cancelTasks empties the list.
        boolean measuring = !tasks.isEmpty();
        cancelTasks();
        boolean listed = super.listDirectory(path);
        // The selection outlives the listing, so folders whose measurement was cancelled are
        // measured again.
        if (measuring) {
            startSizeTasks();
        }
        return listed;
    }

    @Override
    public void onStart() {
        startSizeTasks();
    }

    @Override
    public void onStop() {
        // Set before cancelling so that no later totals reach the view.
        destroyed = true;
        cancelTasks();
        super.onStop();
    }

    @Override
    public void onItemLongPress(FileItem item) {
        // A long press on a file only toggles its check; on a folder the superclass handles it,
        // and any newly selected folder is then measured.
        if (item.isFile) {
            dismissItem(item);
        } else {
            super.onItemLongPress(item);

            startSizeTasks();
        }
    }

    @Override
    public void restoreState(Bundle savedState, boolean show) {
        // Cleared first so the restored selection's totals can reach the view.
        destroyed = false;
        super.restoreState(savedState, show);
        startSizeTasks();
    }

    @Override
    protected void finish() {
        // The superclass's finish becomes a failure report carrying the action and the extra data.
        reportFailure();
    }
}
