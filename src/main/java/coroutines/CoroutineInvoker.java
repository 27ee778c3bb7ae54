package coroutines;

import app.continuation.ExceptionalCompletion;
import app.continuation.JobStates;

import dispatch.ScopedJob;
import dispatch.ThreadContexts;

import functions.BiFunc;

import kotlinbase.Failures;
import kotlinbase.ResultHolder;

import probes.DebugHooks;

import resumable.ResumeContext;
import resumable.Resumable;

import suspension.SuspendIntrinsics;

import typecheck.TypeChecks;

/**
 * Helpers that invoke a suspending block with a receiver directly on the caller's thread.
 */
public abstract class CoroutineInvoker {
  /**
   * Runs the block for the scope coroutine and returns its unboxed completion
   * state, or the suspension marker while it is not complete.
   */
  public static final Object awaitSuspendResult(ScopedJob parent, Object receiver, BiFunc block) {
    // A throw from the block becomes an ExceptionalCompletion that is passed to completeWith, so
    // the job records the failure before it is rethrown.
    try {
      Object state;
      Object result;
      Object outcome;
      try {
        outcome = ((BiFunc)TypeChecks.asFunction(block, 2)).call(receiver, parent);
      } catch (Throwable throwable) {
        outcome = new ExceptionalCompletion(throwable, false, 2, null);
      }
      // The block suspended, so the parent is not completed here.
      if (outcome == SuspendIntrinsics.suspendedMarker()) {
        result = SuspendIntrinsics.suspendedMarker();
      } else {
        state = parent.completeWith(outcome);
        // The job still isn't complete, so the caller is told to suspend.
        if (state == JobStates.PENDING) {
          result = SuspendIntrinsics.suspendedMarker();
        } else if (state instanceof ExceptionalCompletion) {
          // A failed completion rethrows its stored cause, which the outer catch passes on
          // unchecked.
          throw ((ExceptionalCompletion)state).cause;
        } else {
          result = JobStates.unbox(state);
        }
      }
      return result;
    } catch (Throwable failure) {
      throw sneakyThrow(failure);
    }
  }
  /**
   * Runs the block without dispatching and resumes the completion with its result
   * unless the block suspended.
   */
  public static final void runSuspendBlock(BiFunc block, Object receiver, Resumable completion) {
    // The block receives the probed continuation, and every resume below goes through it.
    Resumable probed = DebugHooks.onCreated(completion);
    Object outcome;
    try {
      ResumeContext context = completion.getContext();
      // The thread context set for the block is restored in finally, even when the block throws.
      Object previous = ThreadContexts.update(context, null);
      try {
        outcome = ((BiFunc)TypeChecks.asFunction(block, 2)).call(receiver, probed);
      } finally {
        ThreadContexts.restore(context, previous);
      }
    } catch (Throwable throwable) {
      ResultHolder.Companion companion = ResultHolder.Companion;
      Object object = ResultHolder.create(Failures.wrapFailure(throwable));
      probed.resume(object);
      return;
    }
    // On suspension the block resumes the completion later itself, so resuming here would resume
    // it twice.
    if (outcome != SuspendIntrinsics.suspendedMarker()) {
      probed.resume(ResultHolder.create(outcome));
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
