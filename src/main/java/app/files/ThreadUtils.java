/*
 * Sets the calling thread's Android priority, ignoring rejected values and permission refusals so
 * that callers never fail because of it.
 */
package app.files;

public abstract class ThreadUtils {
    public static void setPriority(int priority) {
        try {
            android.os.Process.setThreadPriority(priority);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        }
    }
}
