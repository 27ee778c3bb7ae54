/*
 * Observes a completable source, running an action on completion and passing any error to a
 * downstream consumer, while acting as the Disposable for that subscription. Unlike
 * ConsumerPairObserver it marks itself DISPOSED only after the callback returns, so isDisposed is
 * still false while the action or the consumer runs.
 */
package app.observers;

import app.disposables.Disposable;
import app.errors.ExceptionUtils;
import app.errors.UndeliverableException;
import app.functions.Action;
import app.functions.Consumer;
import app.internal.DisposableHelper;
import app.plugins.ErrorHandler;
import app.reactive.CompletableObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class RunnableCallback extends AtomicReference<Disposable> implements CompletableObserver, Disposable, Consumer {

    final Consumer downstream;
    final Action action;

    public RunnableCallback(Consumer downstream, Action action) {
        this.downstream = downstream;
        this.action = action;
    }

    @Override
    public void accept(Object t) {
        fail((Throwable)t);
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public void onComplete() {
        try {
            action.run();
        } catch (Throwable ex) {
            ExceptionUtils.throwIfFatal(ex);
            ErrorHandler.onError(ex);
        }
        lazySet(DisposableHelper.DISPOSED);
    }

    public void fail(Throwable ex) {
        // Errors arriving this way have no stream to go to, so they are wrapped and sent to the
        // global handler.
        ErrorHandler.onError(new UndeliverableException(ex));
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onError(Throwable e) {
        try {
            downstream.accept(e);
        } catch (Throwable ex) {
            ExceptionUtils.throwIfFatal(ex);
            ErrorHandler.onError(ex);
        }
        lazySet(DisposableHelper.DISPOSED);
    }
}
