/*
 * Cancel handler that disposes its CancellableContinuationImpl on cancel; invoke casts its
 * argument to Throwable, so any other type throws ClassCastException, then returns m7.s_2.a.
 */
package app.continuation;

final class DisposeOnCancel extends CancelHandler {
   private final CancellableContinuationImpl handle;

   public DisposeOnCancel(CancellableContinuationImpl handle) {
      this.handle = handle;
   }

   @Override
   public void onCancel(Throwable cause) {
      this.handle.dispose();
   }

   @Override
   public Object invoke(Object cause) {
      this.onCancel((Throwable) cause);
      return m7.s_2.a;
   }

   @Override
   public String toString() {
      return "DisposeOnCancel[" + this.handle + ']';
   }
}
