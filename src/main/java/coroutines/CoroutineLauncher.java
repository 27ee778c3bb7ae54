package coroutines;

import dispatch.DispatchHelpers;

import functions.BiFunc;
import functions.Func;

import kotlinbase.Failures;
import kotlinbase.ResultHolder;
import kotlinbase.VoidValue;

import resumable.Resumable;

import suspension.SuspendIntrinsics;

/**
 * Provides a kotlin coroutine launcher
 */
public abstract class CoroutineLauncher {
  /**
   * Creates the coroutine for the block and receiver and resumes it through
   * the completion's interceptor; on failure the completion is resumed with
   * the exception and the exception is rethrown.
   */
  public static final void startCoroutineWithReceiver(BiFunc block, Object receiver, Resumable completion, Func onCancellation) {
    // Creation, interception and the first resume all sit inside the try, so a failure in any of
    // them reaches the completion.
    try {
      Resumable intercepted = SuspendIntrinsics.intercept(SuspendIntrinsics.create(block, receiver, completion));
      ResultHolder.Companion companion = ResultHolder.Companion;
      // The coroutine starts by being resumed with a successful VoidValue result.
      Object object = ResultHolder.create(VoidValue.INSTANCE);
      DispatchHelpers.resumeCancellable(intercepted, object, onCancellation);
    } catch (Throwable failure) {
      resumeWithException(completion, failure);
    }
  }

  /**
   * Same as {@link #startCoroutineWithReceiver}, with onCancellation left out when bit 4 of the mask is set.
   */
  public static void startCoroutineWithReceiverDefaults(BiFunc block, Object receiver, Resumable completion, Func onCancellation, int mask, Object marker) {
    // Bit value 4 marks onCancellation as defaulted, so mask 4 passes null; marker is ignored.
    if ((mask & 4) != 0) {
      onCancellation = null;
    }
    CoroutineLauncher.startCoroutineWithReceiver(block, receiver, completion, onCancellation);
  }

  /**
   * The completion learns of the failure first, and then the same throwable is rethrown unchecked,
   * so the caller sees it too.
   */
  private static final void resumeWithException(Resumable completion, Throwable throwable) {
    ResultHolder.Companion companion = ResultHolder.Companion;
    Object object = ResultHolder.create(Failures.wrapFailure(throwable));
    completion.resume(object);
    throw sneakyThrow(throwable);
  }

  public static final void startCoroutineCancellable(Resumable block, Resumable completion) {
    try {
      Resumable intercepted = SuspendIntrinsics.intercept(block);
      ResultHolder.Companion companion = ResultHolder.Companion;
      Object object = ResultHolder.create(VoidValue.INSTANCE);
      DispatchHelpers.resumeCancellableDefault(intercepted, object, (Func)null, 2, (Object)null);
    } catch (Throwable failure) {
      CoroutineLauncher.resumeWithException(completion, failure);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
