/*
 * Lets optional hooks intercept scheduler creation and decoration. Both public methods reject null
 * input and read their hook once from a volatile field. When the hook is set they pass the value
 * through it; with no hook they return the callable's result or the scheduler itself unchanged.
 */
package app.rx;

import errors.ExceptionUtils;

import functions.HookFunction;

import scheduling.Scheduler;

import java.util.concurrent.Callable;

public abstract class SchedulerHooks {
    private static volatile HookFunction schedulerInitHook;
    private static volatile HookFunction schedulerDecorateHook;

    /**
     * Any Throwable from the hook, checked or not, is handed to ExceptionUtils.propagate and the
     * result is thrown.
     */
    static Object applyHook(HookFunction hookFunction, Object value) {
        try {
            return hookFunction.apply(value);
        } catch (Throwable throwable) {
            throw ExceptionUtils.propagate(throwable);
        }
    }

    /**
     * A hook that yields null is rejected the same way as a callable that returns null.
     */
    static Scheduler applyInitCallable(HookFunction hookFunction, Callable callable) {
        Scheduler scheduler = (Scheduler) applyHook(hookFunction, callable);
        if (scheduler != null) {
            return scheduler;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    static Scheduler callCallable(Callable callable) {
        try {
            Scheduler scheduler = (Scheduler) callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            // This NullPointerException is thrown inside the try, so it also passes through
            // ExceptionUtils.propagate.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable throwable) {
            throw ExceptionUtils.propagate(throwable);
        }
    }

    public static Scheduler initScheduler(Callable callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        HookFunction hookFunction = schedulerInitHook;
        return hookFunction == null ? callCallable(callable) : applyInitCallable(hookFunction, callable);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        HookFunction hookFunction = schedulerDecorateHook;
        return hookFunction == null ? scheduler : (Scheduler) applyHook(hookFunction, scheduler);
    }
}
