/*
 * Runs Runnables on a Handler's thread after a delay, as a subclass of d_2. Direct scheduling
 * through c posts a ScheduledRunnable. Workers created by a send messages whose obj is the worker
 * itself, so disposing a worker drops all of its pending messages in one call. Each
 * ScheduledRunnable can also remove only itself. A task's exception is caught inside
 * ScheduledRunnable.run and does not reach the Handler's Looper.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import w6.d_2;

import z6.c_2;

/**
 * Scheduler that runs work on the thread of a given {@link Handler}.
 */
final class HandlerScheduler extends d_2 {
    /**
     * Shared by every worker and task this scheduler creates.
     */
    private final Handler handler;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each call returns a new worker with its own disposed flag and token, all on the same
     * Handler.
     */
    @Override
    public d_2.b_2 a() {
        return new HandlerWorker(handler);
    }

    /**
     * TimeUnit.toMillis truncates, so 1500 microseconds become 1 ms. The returned
     * ScheduledRunnable is also the posted callback, so disposing it cancels this post. There is
     * no disposed state at this level.
     */
    @Override
    public z6.b_2 c(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }

        run = j7.a_2.m(run);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        handler.postDelayed(scheduled, unit.toMillis(delay));
        return scheduled;
    }

    private static final class HandlerWorker extends d_2.b_2 {
        private final Handler handler;

        /**
         * Written by g and read twice in b, possibly from different threads; volatile makes the
         * write visible without locking.
         */
        private volatile boolean disposed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public z6.b_2 b(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            }
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }

            // A disposed worker queues nothing.
            if (disposed) {
                return c_2.a();
            }

            run = j7.a_2.m(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            // Message.obtain with a Runnable makes it the message callback, so the Handler runs
            // scheduled when the message is delivered.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch cancellation.

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Covers g running between the first check and sendMessageDelayed, when its
            // removeCallbacksAndMessages would have missed this message.
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return c_2.a();
            }

            return scheduled;
        }

        @Override
        public void g() {
            // The flag is set before the removal, so a concurrent b either stops at its first
            // check or removes its own message at the second.
            disposed = true;
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean i() {
            return disposed;
        }
    }

    /**
     * Serves both as the callback the Handler runs and as the handle returned to callers.
     */
    private static final class ScheduledRunnable implements Runnable, z6.b_2 {
        private final Handler handler;
        private final Runnable runnable;

        private volatile boolean disposed; // Tracked solely for i().

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void g() {
            disposed = true;
            // Removes any pending message whose callback is this object, whether it was posted by
            // c or sent by a worker. A run already in progress is not stopped.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean i() {
            return disposed;
        }

        @Override
        public void run() {
            // Catching Throwable keeps a task's failure out of the Handler's message loop.
            try {
                runnable.run();
            } catch (Throwable t) {
                j7.a_2.k(t);
            }
        }
    }
}
