/*
 * Base thread for a transfer, holding an int status and one listener that is told after every
 * status change.
 */
package app.transfer2;

public abstract class TransferTask extends Thread {

    private TaskListener listener = null;
    private int status = 0;

    /**
     * The status is stored before the listener runs, so getStatus inside the callback sees the new
     * value; the callback runs on the thread that called updateStatus.
     */
    protected void updateStatus(int status) {
        this.status = status;
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onTaskUpdated(this);
        }
    }

    public int getStatus() {
        return status;
    }

    public abstract double getSpeed();
    public abstract long getTotalSize();
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
    public abstract void cancel();

    public interface TaskListener {

        void onTaskUpdated(TransferTask task);
    }
}
