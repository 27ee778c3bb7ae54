package app.files;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SizeTask {
    private FileItem root;
    private List directories;
    private List files;
    private long maxFileSize;
    private long totalSize;
    private int fileCount;
    private int dirCount;
    private static final char[] forbiddenChars = {'/', '\n', '\r', '\t', '\u0000', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':'};
    private volatile boolean cancelled;
    private Set visitedPaths;

    public SizeTask(FileItem root) {
        this.listener = null;
        this.root = root;
        this.directories = new ArrayList();
        this.files = new ArrayList();
        this.totalSize = 0L;
        this.maxFileSize = 0L;
        this.fileCount = 0;
        this.dirCount = 0;
        this.visitedPaths = new HashSet();
    }

    public SizeTask() {
        this(null);
    }

    private long scanRecursive(File currentDir) {
        if (cancelled) {
            return 0;
        }
        if (!currentDir.canRead()) {
            return 0;
        }
        String canonicalDirPath;
        try {
            canonicalDirPath = currentDir.getCanonicalPath();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
        // Не добавляем файлы с запрещёнными в файловых системах символами.
        for (char c : forbiddenChars) {
            if (currentDir.getName().indexOf(c) != -1) {
                return 0;
            }
        }
        long size = 0;
        if (!currentDir.isDirectory()) {
            fileCount++;
            size = currentDir.length();
            if (size > maxFileSize) {
                maxFileSize = size;
            }
            files.add(currentDir);
        } else if (currentDir.isDirectory()) {
            if (!currentDir.getAbsolutePath().equals(canonicalDirPath)) {
                if (visitedPaths.contains(canonicalDirPath)) {
                    return 0;
                }
                visitedPaths.add(canonicalDirPath);
            }
            dirCount++;
            directories.add(currentDir);
            File[] files = currentDir.listFiles();
            if (files != null) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    if (cancelled) {
                        break;
                    }
                    size += scanRecursive(files[i]);
                }
            }
            return size;
        }
        return size;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public interface Listener {
        void onFinished(SizeTask task);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getFolderCount() {
        return this.dirCount;
    }

    public List getFolders() {
        return this.directories;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public List getFiles() {
        return this.files;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public long getDepth() {
        return this.maxFileSize;
    }

    public void start() {
        this.cancelled = false;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                File rootFile = new File(root.getPath());
                totalSize = scanRecursive(rootFile);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onFinished(SizeTask.this);
                }
            }
        }.execute();
    }

    public void scan(File currentDir) {
        this.cancelled = false;
        this.totalSize += scanRecursive(currentDir);
    }
}
