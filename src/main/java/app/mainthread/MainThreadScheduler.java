/*
 * Supplies one shared scheduler backed by a Handler on the main Looper. The static field holds
 * what a_2.d returns for a Callable that reads the holder, and mainThread passes it through a_2.e
 * on each call.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import w6.d_2;
import app.rx.a_2;

public abstract class MainThreadScheduler {
    /**
     * Initialized, creating the Handler, only when its field is first read, which happens inside
     * call().
     */
    private static final class SchedulerHolder {
        static final d_2 mainScheduler;

        static {
            mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
        }
    }

    private static final d_2 scheduler;

    static {
        scheduler = a_2.d(
                new Callable<d_2>() {
                    @Override
                    public d_2 call() throws Exception {
                        return SchedulerHolder.mainScheduler;
                    }
                }
        );
    }

    public static d_2 mainThread() {
        return a_2.e(scheduler);
    }
}
