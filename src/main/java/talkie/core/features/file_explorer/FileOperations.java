package talkie.core.features.file_explorer;

import java.io.File;

/**
 * File system actions of the explorer screen, called by {@link FileExplorerController}.
 */
public class FileOperations
{
    /**
     * Removes the given file, or the given folder with everything under it. Reached from the
     * path dialog's confirmation through {@link FileExplorerController#openPath(String)}.
     *
     * @param file file or folder to remove
     */
    public static void open(File file)
    {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null)
        {
            for (File child : children)
            {
                open(child);
            }
        }
        file.delete();
    }

    /**
     * Renames a file or folder within its own folder.
     *
     * @param oldPath full path of the entry
     * @param newName bare new name of the entry
     * @return true if the entry was renamed
     */
    public static boolean rename(String oldPath, String newName)
    {
        File file = new File(oldPath);
        return file.renameTo(new File(file.getParentFile(), newName));
    }
}
