/*
 * Subscribes to a single-value source and routes its success value or its error to one of two
 * consumers, while itself serving as the Disposable that cancels the subscription. The upstream
 * Disposable is held in the AtomicReference this class extends. Either terminal signal replaces it
 * with the DISPOSED marker before the consumer runs, so isDisposed is already true inside the
 * callback.
 */
package app.observers;

import app.disposables.Disposable;
import app.errors.CompositeException;
import app.errors.ExceptionUtils;
import app.functions.Consumer;
import app.internal.DisposableHelper;
import app.plugins.ErrorHandler;
import app.reactive.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsumerPairObserver extends AtomicReference<Disposable> implements SingleObserver, Disposable {

    final Consumer onSuccessConsumer;
    final Consumer onErrorConsumer;

    public ConsumerPairObserver(Consumer onSuccessConsumer,
            Consumer onErrorConsumer) {
        this.onSuccessConsumer = onSuccessConsumer;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    public void onSuccess(Object t) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onSuccessConsumer.accept(t);
        } catch (Throwable ex) {
            ExceptionUtils.throwIfFatal(ex);
            // Non-fatal failures in the success consumer go to the global handler rather than back
            // into the stream.
            ErrorHandler.onError(ex);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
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
        lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorConsumer.accept(e);
        } catch (Throwable ex) {
            ExceptionUtils.throwIfFatal(ex);
            // Wrapping both the original error and the consumer's own failure keeps both of them
            // visible.
            ErrorHandler.onError(new CompositeException(e, ex));
        }
    }
}
