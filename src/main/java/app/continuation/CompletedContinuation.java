/*
 * Immutable record of a finished continuation: its result, the handlers to run on cancellation, an
 * idempotentResume value and the cancellation cause. Changes are made by copying, with
 * copy$default and the masked constructor following the default-parameter pattern in which each
 * mask bit selects one argument. isCancelled depends only on a non-null cause, and invokeHandlers
 * passes each present handler to a CancelInvoker. equals and hashCode cover all five fields, so
 * two records are equal only when every field matches.
 */
package app.continuation;

final class CompletedContinuation {
   public final Object result;
   public final CancelHandler cancelHandler;
   public final y7.l_2 onCancellation;
   public final Object idempotentResume;
   public final Throwable cancelCause;

   public CompletedContinuation(Object result, CancelHandler cancelHandler, y7.l_2 onCancellation, Object idempotentResume, Throwable cancelCause) {
      this.result = result;
      this.cancelHandler = cancelHandler;
      this.onCancellation = onCancellation;
      this.idempotentResume = idempotentResume;
      this.cancelCause = cancelCause;
   }

   // Parameters whose bit is set in the mask default to null
   public CompletedContinuation(Object result, CancelHandler cancelHandler, y7.l_2 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, z7.g_2 marker) {
      // Bit 1, the result, is not consulted, so result always passes through; for example mask 6
      // nulls cancelHandler and onCancellation and keeps the rest.
      this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation,
              (mask & 8) != 0 ? null : idempotentResume, (mask & 16) != 0 ? null : cancelCause);
   }

   // Parameters whose bit is set in the mask keep the current values
   public static CompletedContinuation copy$default(CompletedContinuation continuation, Object result, CancelHandler cancelHandler, y7.l_2 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, Object unused) {
      if ((mask & 1) != 0) {
         result = continuation.result;
      }

      if ((mask & 2) != 0) {
         cancelHandler = continuation.cancelHandler;
      }

      if ((mask & 4) != 0) {
         onCancellation = continuation.onCancellation;
      }

      if ((mask & 8) != 0) {
         idempotentResume = continuation.idempotentResume;
      }

      if ((mask & 16) != 0) {
         cancelCause = continuation.cancelCause;
      }

      // Example: mask 17 keeps result and cancelCause from the source record and takes the other
      // three from the arguments.
      return continuation.copy(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
   }

   public final CompletedContinuation copy(Object result, CancelHandler cancelHandler, y7.l_2 onCancellation, Object idempotentResume, Throwable cancelCause) {
      return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
   }

   public final boolean isCancelled() {
      return this.cancelCause != null;
   }

   /**
    * The cancel handler runs before onCancellation, both with the same cause; a null one is
    * skipped, so a record with neither calls nothing on the invoker.
    */
   public final void invokeHandlers(CancelInvoker invoker, Throwable cause) {
      CancelHandler handler = this.cancelHandler;
      if (handler != null) {
         invoker.callCancelHandler(handler, cause);
      }

      y7.l_2 onCancellation = this.onCancellation;
      if (onCancellation != null) {
         invoker.callOnCancellation(onCancellation, cause);
      }

   }

   @Override
   public boolean equals(Object other) {
      // The same instance returns true at once; otherwise the first field that differs ends the
      // check with false.
      if (this != other) {
         if (!(other instanceof CompletedContinuation)) {
            return false;
         }

         CompletedContinuation that = (CompletedContinuation) other;
         if (!z7.l_2.a(this.result, that.result)) {
            return false;
         }

         if (!z7.l_2.a(this.cancelHandler, that.cancelHandler)) {
            return false;
         }

         if (!z7.l_2.a(this.onCancellation, that.onCancellation)) {
            return false;
         }

         if (!z7.l_2.a(this.idempotentResume, that.idempotentResume)) {
            return false;
         }

         if (!z7.l_2.a(this.cancelCause, that.cancelCause)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      Object result = this.result;
      // Fields are folded as hash times 31 plus the next field's hash, null counting 0, in int
      // arithmetic that wraps; result hash 1 with all other fields null gives 31^4 = 923521.
      int hash = (result == null ? 0 : result.hashCode()) * 31;
      CancelHandler cancelHandler = this.cancelHandler;
      hash = (hash + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
      y7.l_2 onCancellation = this.onCancellation;
      hash = (hash + (onCancellation == null ? 0 : onCancellation.hashCode())) * 31;
      Object idempotentResume = this.idempotentResume;
      hash = (hash + (idempotentResume == null ? 0 : idempotentResume.hashCode())) * 31;
      Throwable cancelCause = this.cancelCause;
      return hash + (cancelCause == null ? 0 : cancelCause.hashCode());
   }

   @Override
   public String toString() {
      return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
   }
}
