/*
 * Holds a snapshot of a file-system entry. The File constructor reads the name, path, kind,
 * permissions and size once. The other two constructors take given values and report no read or
 * write access. Counts and the byte total start out describing the single item, and setters can
 * later replace them with totals from a deeper scan.
 */
package app.files;

import java.io.File;

public class FileItem {
    private String name;
    private String path;
    private long size;
    public final boolean isDirectory;
    public final boolean isFile;
    private int folderCount = 0;
    private int fileCount = 0;
    private long bytes = 0;
    public final boolean canRead;
    public final boolean canWrite;

    public FileItem(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.isDirectory = file.isDirectory();
        this.isFile = file.isFile();
        this.canRead = file.canRead();
        this.canWrite = file.canWrite();
        if (file.isDirectory()) {
            // A directory gets size -1 as "not yet known" and counts as one folder. A path that is
            // neither a directory nor a file, such as a missing one, keeps size 0 and zero for
            // both counts.
            this.size = -1;
            this.folderCount = 1;
        } else if (file.isFile()) {
            this.fileCount = 1;
            this.size = file.length();
            this.bytes = this.size;
        }
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return this.size;
    }

    public String getPath() {
        return this.path;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public int getFolderCount() {
        return this.folderCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Despite its name, this sets the bytes field (the byte total), not a depth; that field has no
     * getter here.
     */
    public void setDepth(long bytes) {
        this.bytes = bytes;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    /**
     * The path stays null here, and isFile is simply the inverse of isDirectory, so nothing on
     * disk is checked.
     */
    public FileItem(String name, long size, boolean isDirectory) {
        this.name = name;
        this.size = size;
        this.isDirectory = isDirectory;
        this.isFile = !isDirectory;
        this.canRead = false;
        this.canWrite = false;
    }

    /**
     * Renames the entry in place; the kind flags, size and counts are left unchanged.
     */
    public void replaceText(String fname, String fullpath) {
        this.name = fname;
        this.path = fullpath;
    }

    public FileItem(String fullpath, String fname, long size, boolean isDirectory) {
        this.path = fullpath;
        this.name = fname;
        this.size = size;
        this.isDirectory = isDirectory;
        this.isFile = !isDirectory;
        this.canRead = false;
        this.canWrite = false;
    }
}
