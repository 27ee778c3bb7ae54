/*
 * Runs socket transfers as TransferTask threads and gives each one an id, which callers pass to
 * cancel and which appears in listener callbacks. startTask stores the task under the next id,
 * wraps the caller's TransferListener in a TaskListener, then starts the thread. Status updates
 * from the task thread flow back through that wrapper. Every access to the id counter and the task
 * map goes through methods synchronized on this manager, including onTaskFinished, which the task
 * thread reaches through the wrapper.
 */
package app.transfer2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.sync.SingleFileSession;
import app.sync.SyncSession;
import app.transfer3.FolderSender;
import app.transfer3.SingleFileSender;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferManager implements TransferController {

    private final Context context;
    /**
     * Last id handed out; ids start at 1 and rise by one per task, so the first call returns 1 and
     * the second returns 2.
     */
    private int nextId = 0;
    private final Map<Integer, TransferTask> tasks;
    /**
     * Set by cancelAll and not cleared anywhere in this class, so every task started afterwards is
     * cancelled first.
     */
    private volatile boolean paused = false;

    public TransferManager(Context context) {
        this.context = context;
        tasks = new HashMap<Integer, TransferTask>();
    }

    // once a task reaches state 3 or 4 it is dropped and its files are handed to the media scanner
    private synchronized void onTaskFinished(TransferTask task) {
        int status = task.getStatus();
        if (status == 4 || status == 3) {
            // Removes the map entry whose value is this task, because the task does not carry its
            // own id.
            tasks.values().remove(task);
            if (task instanceof SyncSession) {
                for (String path : (List<String>)((SyncSession)task).getCompletedPaths()) {
                    scanFile(path);
                }
            } else if (task instanceof SingleFileSession) {
                scanFile(((SingleFileSession)task).getPath());
            }
        }
    }

    private void scanFile(String path) {
        Intent scanner = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanner.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanner);
    }

    private synchronized int startTask(TransferTask task, long totalSize, TransferListener listener) {
        final int id = this.nextId + 1;
        this.nextId = id;
        this.tasks.put(id, task);
        TransferTask.TaskListener taskListener = new TransferTask.TaskListener() {
            @Override
            public void onTaskUpdated(TransferTask task) {
                // A size that differs from the totalSize given at start is passed on; onResult
                // fires on every update.
                if (task.getTotalSize() != totalSize) {
                    listener.onProgress(id, task.getTotalSize());
                }
                listener.onResult(id, task.getStatus(), task.getSpeed());
                onTaskFinished(task);
            }
        };
        // after cancelAll, new tasks start already cancelled
        if (paused) {
            // The task is cancelled before setListener, so any status it reports from cancel is
            // not forwarded to the caller.
            task.cancel();
        }
        task.setListener(taskListener);
        task.start();
        return id;
    }

    @Override
    public synchronized void cancel(int id) {
        // An unknown or already finished id is ignored.
        if (tasks.containsKey(id)) {
            tasks.get(id).cancel();
        }
    }

    @Override
    public synchronized void cancelAll() {
        paused = true;
        // Iterates over a copy of the ids, so the loop is not disturbed if cancelling a task
        // removes it from the map on the same thread.
        ArrayList<Integer> keys = new ArrayList<Integer>(tasks.keySet());
        for (int key : keys) {
            cancel(key);
        }
    }

    @Override
    public int sendSockets(Socket socket, List names,
            List files, int bufferSize, long totalSize,
            TransferListener listener) {
        return startTask(new FolderSender(socket, names, files,
                bufferSize, totalSize), totalSize, listener);
    }

    @Override
    public synchronized int sendFiles(Socket socket, String browserPath,
            List paths, int bufferSize, long totalSize,
            TransferListener listener) {
        return startTask(new SyncSession(socket, browserPath, paths,
                bufferSize, totalSize), totalSize, listener);
    }

    @Override
    public int receiveFrom(Socket socket, String path,
            int bufferSize, long offset, TransferListener listener) {
        // The offset is passed as startTask's totalSize, so a progress callback fires whenever the
        // task's total size differs from the offset.
        return startTask(new SingleFileSession(socket,
                path, bufferSize, offset), offset, listener);
    }

    @Override
    public synchronized int receiveFiles(Socket socket, String path,
            int bufferSize, long totalSize, TransferListener listener) {
        return startTask(new SingleFileSender(socket, path, bufferSize,
                totalSize), totalSize, listener);
    }
}
