package talkie.core.features.file_explorer;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import app.files.FileItem;

/**
 * A simple controller for the {@link FileExplorerFragment} screen that provides common
 * functionality for browsing the local storage of the phone.
 * <p>
 * The view that can be controlled by this controller is given through {@link ExplorerView}.
 */
public class FileExplorerController
{
    /**
     * The fragment implements this; the controller drives every display change through it and
     * touches no Android views itself.
     */
    public interface ExplorerView
    {
        /**
         * Sets the check state for the given item (check if not already checked, or opposite).
         *
         * @param selectedItem selected item to set its check state
         */
        void setItemChecked(FileItem selectedItem);

        /**
         * Asks this view to set the check state for the items the index of which is given in
         * the parameter.
         *
         * @param checkedItems a list of item positions that need checking
         */
        void restoreChecked(ArrayList checkedItems);

        /**
         * Passes the path of the selected item to this view.
         *
         * @param chosenFile path of the selected file
         */
        void onFileOpened(String chosenFile);

        /**
         * Asks this view to show an error because a file with the new name already exists.
         */
        void showRenameError();

        /**
         * Asks this view to open its context menu.
         */
        void openMenu();

        /**
         * Passes the path of the selected item to this view.
         *
         * @param path path of the selected file
         */
        void onFileDelete(String path);

        /**
         * Returns the positions of the checked items at the view.
         *
         * @return list of checked item positions
         */
        List getCheckedItems();

        /**
         * Asks this view to finish the screen.
         */
        void finishScreen();

        /**
         * Asks this view to display the given list of items of the current path.
         *
         * @param fileList file list to be shown on view
         */
        void showPath(List fileList);

        /**
         * Asks this view to display the current path bar given the list of path items.
         *
         * @param pathItems list of path item to populate the path bar
         */
        void showPathBar(Collection pathItems);

        /**
         * Returns the items from view that were selected.
         *
         * @return selected items from the view
         */
        Collection getSelectedItems();

        /**
         * Asks this view to show an error for could not create a directory.
         */
        void showFolderError();

        /**
         * Asks this view to show an error because the directory already exists.
         */
        void showExistsError();

        /**
         * Asks this view to show successful directory creation.
         */
        void showCreated();
    }

    /**
     * Read once when the class loads; used as the default start folder and as the storage-root
     * target.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * Null until the first directory lists successfully; getCurrentPath then reports "/".
     */
    private File currentDir;
    private String initialPath;

    private final ExplorerView view;

    protected String action = null;
    protected Bundle extraData = null;

    private String selectedPath = null;

    public FileExplorerController(ExplorerView view)
    {
        this.view = view;
    }

    /**
     * Climbs until some ancestor can be listed; if none can, the current directory stays as it is.
     */
    private void goToParentWithFile()
    {
        File parent = currentDir;
        while (parent != null && parent.getParentFile() != null)
        {
            parent = parent.getParentFile();
            if (listDirectory(parent.getAbsolutePath()))
            {
                break;
            }
        }
    }

    protected String getCurrentPath()
    {
        // Before any listing, going up treats the controller as at the root and finishes.
        if (currentDir == null)
        {
            return "/";
        }
        return currentDir.getAbsolutePath();
    }

    protected boolean listDirectory(final String dirPath)
    {
        File dir = new File(dirPath);
        File[] subDirs = dir.listFiles();
        // Unreadable folders or failed listings change nothing and return false, so callers can
        // try another folder.
        if (!dir.canRead() || subDirs == null)
        {
            return false;
        }
        // Set before the path bar is built below, which reads it through getCurrentPath.
        currentDir = dir;
        List subDirList = Arrays.asList(subDirs);
        // Folders come before files, each group sorted by lower-cased name; for example folders
        // "docs", "Music", then files "a.txt", "B.png".
        Collections.sort(subDirList, new Comparator()
        {
            public int compareFiles(File o1, File o2)
            {
                if (o1.isDirectory() && !o2.isDirectory())
                {
                    // Directory before File
                    return -1;
                }
                else if (!o1.isDirectory() && o2.isDirectory())
                {
                    // File after directory
                    return 1;
                }
                else
                {
                    // ascending
                    return o1.getName().toLowerCase(Locale.getDefault())
                            .compareTo(o2.getName().toLowerCase(Locale.getDefault()));
                }
            }

            @Override
            public int compare(Object arg0, Object arg1)
            {
                return compareFiles((File) arg0, (File) arg1);
            }
        });

        List fileItems = new ArrayList();
        Iterator iterator = subDirList.iterator();
        while (iterator.hasNext())
        {
            fileItems.add(new FileItem((File) iterator.next()));
        }

        view.showPath(fileItems);

        // Builds the bar from the root down by prepending each parent; /sdcard/Music gives /,
        // sdcard, Music.
        File currentFolder = new File(getCurrentPath());
        Vector<FileItem> folders = new Vector();
        while (currentFolder != null)
        {
            folders.insertElementAt(new FileItem(currentFolder), 0);
            currentFolder = currentFolder.getParentFile();
        }
        // The root File has an empty name, so its label is replaced for display.
        if (folders.size() > 0 && folders.get(0).getName().length() == 0)
        {
            folders.get(0).replaceText(" ", "/");
        }

        view.showPathBar(folders);

        return true;
    }

    public void goUp()
    {
        // At the root there is nowhere higher, so back closes the screen.
        if (getCurrentPath().equals("/"))
        {
            finish();
        }
        else
        {
            goToParentWithFile();
        }
    }

    public void goHome()
    {
        finish();
    }

    public void onStart()
    {
    }

    public void setArguments(Bundle extraData, String action, String startDir)
    {
        this.action = action;
        this.extraData = extraData;
        initialPath = startDir;
    }

    public void createFolder(String folderName)
    {
        // Blank names are ignored without feedback.
        folderName = folderName.trim();
        if (folderName.length() == 0)
        {
            return;
        }

        File file = new File(getCurrentPath() + File.separator + folderName);
        // An existing plain file with that name is not caught here; mkdir then fails and the
        // folder error is shown.
        if (file.exists() && file.isDirectory())
        {
            view.showExistsError();
            return;
        }

        boolean result = file.mkdir();
        if (result)
        {
            view.showCreated();
            // On success the explorer opens the new folder.
            listDirectory(getCurrentPath() + File.separator + folderName);
        }
        else if (!result)
        {
            view.showFolderError();
        }
    }

    public void openPath(String path)
    {
        FileOperations.open(new File(path));
        // Relisted so the view reflects any change made by opening the path.
        listDirectory(getCurrentPath());
    }

    public void copySelected()
    {
        // Nothing happens until an item has been selected at least once.
        if (selectedPath != null)
        {
            view.onFileDelete(selectedPath);
        }
    }

    public void onStop()
    {

    }

    public void onItemLongPress(FileItem item)
    {
        // Only readable folders open on long press; files do nothing.
        if (!item.isFile && item.isDirectory && item.canRead)
        {
            listDirectory(item.getPath());
        }
    }

    public void onItemSelected(FileItem item)
    {
        // Remembered for the context menu action that follows.
        selectedPath = item.getPath();
        view.openMenu();
    }

    public void goToStorageRoot()
    {
        listDirectory(EXTERNAL_STORAGE_PATH);
    }

    public void onItemClick(FileItem item)
    {
        listDirectory(item.getPath());
    }

    /**
     * Renames a file of the current directory and lists the directory again on success.
     *
     * @param oldName current name of the file
     * @param newName new name of the file
     */
    public void renameFile(String oldName, String newName)
    {
        newName = newName.trim();
        if (newName.length() == 0)
        {
            return;
        }

        // Both names are resolved against the current directory.
        String oldPath = getCurrentPath() + File.separator + oldName;
        String newPath = getCurrentPath() + File.separator + newName;
        File file = new File(newPath);
        // An existing target blocks the rename, with a different message for folders and files.
        if (file.exists())
        {
            if (file.isDirectory())
            {
                view.showExistsError();
            }
            else
            {
                view.showRenameError();
            }
            return;
        }

        // A failed rename gives no feedback and leaves the listing as it is.
        if (FileOperations.rename(oldPath, newName))
        {
            listDirectory(getCurrentPath());
        }
    }

    public void deleteSelected()
    {
        if (selectedPath != null)
        {
            view.onFileOpened(selectedPath);
        }
    }

    public void saveState(Bundle outState)
    {
        outState.putString("explorerLocation", getCurrentPath());
        // The view returns item positions; they are stored as an Integer list for restoreState.
        outState.putIntegerArrayList("checkedItems", new ArrayList<>(view.getCheckedItems()));
    }

    public void restoreState(Bundle restoreState, boolean isLandscape)
    {
        if (restoreState != null)
        {
            String explorerLocation = restoreState.getString("explorerLocation");
            ArrayList<Integer> checkedItems = restoreState.getIntegerArrayList("checkedItems");

            // Lists the saved folder first, then re-applies the saved checked positions to it.
            listDirectory(explorerLocation);
            view.restoreChecked(checkedItems);
        }
        else
        {
            if (initialPath == null)
            {
                // A missing startDir defaults to the root of external storage.
                initialPath = EXTERNAL_STORAGE_PATH;
            }
            listDirectory(initialPath);
        }
    }

    protected void finish()
    {
        view.finishScreen();
    }
}
