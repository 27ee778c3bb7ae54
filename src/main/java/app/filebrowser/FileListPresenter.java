/*
 * Turns parallel name and size arrays into FileItem lists, directories first and then files, and
 * pushes the list to the listener in one call.
 */
package app.filebrowser;

import java.util.ArrayList;
import java.util.List;

import app.files.FileItem;

import app.share.FileNames;

public class FileListPresenter {
    private final ItemsListener listener;
    private String[] dirNames;
    private long[] dirSizes;
    private String[] fileNames;
    private long[] fileSizes;

    public interface ItemsListener {
        void onItemsReady(List items);
    }

    public FileListPresenter(ItemsListener listener) {
        this.listener = listener;
    }

    public void buildItems() {
        List<FileItem> items = new ArrayList<>();
        // setData must run first, and each size array must be at least as long as its name array.
        // Directory items keep only the base name.
        for (int i = 0; i < dirNames.length; ++i) {
            items.add(new FileItem(FileNames.baseName(dirNames[i]), dirSizes[i], true));
        }
        for (int i = 0; i < fileNames.length; ++i) {
            String baseName = FileNames.baseName(fileNames[i]);
            // File items keep the full name alongside the base name.
            items.add(new FileItem(fileNames[i], baseName, fileSizes[i], false));
        }

        listener.onItemsReady(items);
    }

    public void setData(String[] dirNames, long[] dirSizes, String[] fileNames, long[] fileSizes) {
        this.dirNames = dirNames;
        this.dirSizes = dirSizes;
        this.fileNames = fileNames;
        this.fileSizes = fileSizes;
    }
}
