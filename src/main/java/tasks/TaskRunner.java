package tasks;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Wraps the tasks that components hand to their executors. An exception thrown by a wrapped task
 * is reported to crash reporting instead of being lost in the executor's future (or ending a
 * task scheduled at a fixed delay).
 */
public class TaskRunner {

    public Runnable wrap(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
    }
}
