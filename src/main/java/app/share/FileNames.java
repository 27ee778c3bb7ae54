/*
 * Formats transfer paths for display by reducing each path to its last component.
 */
package app.share;

import app.transfer4.TransferItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class FileNames {

    /**
     * Splits on the platform separator and keeps the last piece; split drops trailing empty
     * strings, so "/a/docs/" gives "docs" just as "/a/docs" does.
     */
    public static String baseName(String path) {
        String[] parts = path.split(File.separator);
        return parts[parts.length - 1];
    }

    /**
     * Lists folders before files, each cut to its base name and joined with ", ": folders
     * ["/x/docs"] and files ["/x/a.txt"] give "docs, a.txt".
     */
    public static String describeFiles(TransferItem item) {
        StringBuilder builder = new StringBuilder();
        List list = new LinkedList();
        list.addAll(item.folderNames);
        list.addAll(item.fileNames);

        for (String name: (List<String>) list) {
            if (builder.length() > 0) {
                builder.append(", ");
            }

            builder.append(baseName(name));
        }

        return builder.toString();
    }
}
