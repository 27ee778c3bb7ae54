package talkie.core.features.file_explorer;

import java.io.File;

/**
 * File system actions of the explorer screen, called by {@link FileExplorerController}.
 */
public class FileOperations
{
    /**
     * The entry picked by the first confirmation of a move, until a folder receives it.
     */
    private static File moving;

    /**
     * Carries out the explorer's "move" in two confirmations of the path dialog, reached through
     * {@link FileExplorerController#openPath(String)}: the first picks the entry to move, the
     * next folder confirmed receives it. The entry stays where it is when that folder already
     * holds an entry of its name, or when the next path is no folder (that path is picked instead).
     *
     * @param file entry to move, or the folder to move the picked entry into
     */
    public static void open(File file)
    {
        if (moving == null || !file.isDirectory() || moving.equals(file))
        {
            moving = file;
            return;
        }
        File target = new File(file, moving.getName());
        if (!target.exists())
        {
            moving.renameTo(target);
        }
        moving = null;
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
