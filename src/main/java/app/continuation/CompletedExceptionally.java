/*
 * Wraps a failure cause with a handled flag that can be set once, atomically, from any thread.
 */
package app.continuation;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class CompletedExceptionally {
   public final Throwable cause;
   private volatile int _handled;
   /**
    * The updater finds the field by the name "_handled", so renaming that volatile int breaks
    * class initialization.
    */
   private static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "_handled");

   public CompletedExceptionally(Throwable cause, boolean handled) {
      this.cause = cause;
      this._handled = handled ? 1 : 0;
   }

   // "handled" defaults to false when bit 1 of the mask is set
   public CompletedExceptionally(Throwable cause, boolean handled, int mask, z7.g_2 marker) {
      this(cause, (mask & 2) != 0 ? false : handled);
   }

   public final boolean isHandled() {
      return handledUpdater.get(this) != 0;
   }

   public final boolean markHandled() {
      // Only the caller that moves 0 to 1 gets true; every later call sees 1 and gets false.
      return handledUpdater.compareAndSet(this, 0, 1);
   }

   @Override
   public String toString() {
      return DebugStrings.getClassSimpleName(this) + '[' + this.cause + ']';
   }
}
