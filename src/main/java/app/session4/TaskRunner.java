/*
 * Plays and stops the ring alert for a session. It uses a single background thread when one exists
 * and the alert has a ringtone, and the caller's thread otherwise.
 */
package app.session4;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.AlertPlayer;
import app.common.AppPreferences;

public class TaskRunner {

    private final Context context;
    private final AppPreferences    settings;
    private final tasks.TaskRunner callbacks;
    private ExecutorService executor;   // исполнитель рингтонов
    private AlertPlayer worker = null;

    public TaskRunner(Context context, AppPreferences settings, tasks.TaskRunner callbacks) {
        this.context = context;
        this.settings = settings;
        this.callbacks = callbacks;
    }

    // сигналы активировать на асинхронно исполняемом потоке
    public void start() {
        // прочитать bellRingtone
        worker = new AlertPlayer(context, settings.getBellRingtone(),
                settings.isVibrationEnabled());
        if (worker.hasRingtone() && executor != null) {
            // start replaces worker without stopping it, so callers stop the previous alert first,
            // as setActiveSession does. The local copy keeps the queued task on this player even
            // after worker changes.
            final AlertPlayer player = worker;
            executor.submit(callbacks.wrap(new Runnable() {
                @Override
                public void run() {
                    player.start();
                }
            }));
        } else {
            worker.start();
        }
    }

    public void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void release() {
        stopWorker();
        // Requires a prior initExecutor. The stop is queued before shutdown, and already submitted
        // tasks still run.
        executor.shutdown();
        executor = null;
    }

    public void stopWorker() {
        if (worker == null) {
            return;
        }
        if (worker.hasRingtone() && executor != null) {
            // The single thread keeps a queued stop after its start.
            final AlertPlayer player = worker;
            executor.submit(callbacks.wrap(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                }
            }));
        } else {
            worker.stop();   // т.е. без потока
        }
        worker = null;
    }
}
