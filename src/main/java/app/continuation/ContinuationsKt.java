/*
 * Static helpers that wrap a completion in a ContinuationImpl and resume a continuation from a
 * result value.
 */
package app.continuation;

public abstract class ContinuationsKt {
   public static final Continuation createContinuation(Completion resumeWith) {
      return new ContinuationImpl(resumeWith);
   }

   // Falls back to a null completion when bit 0 of the mask is set
   public static Continuation createContinuation$default(Completion completion, int mask, Object unused) {
      if ((mask & 1) != 0) {
         completion = null;
      }

      return createContinuation(completion);
   }

   public static final boolean resumeWithResult(Continuation continuation, Object result) {
      // A non-null Throwable from m7.m_2.b leads to resumeWithException with it; otherwise the
      // result is resumed as is, and the resume call's boolean is returned.
      Throwable exception = m7.m_2.b(result);
      boolean resumed;
      if (exception == null) {
         resumed = continuation.resume(result);
      } else {
         resumed = continuation.resumeWithException(exception);
      }

      return resumed;
   }
}
