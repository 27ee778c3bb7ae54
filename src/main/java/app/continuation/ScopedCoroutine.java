/*
 * Builds a p7.d_2 from block and itself at construction and passes it to o8.a_2.b when onStart
 * runs.
 */
package app.continuation;

final class ScopedCoroutine extends AbstractCoroutine {
   private final p7.d_2 coroutine;

   public ScopedCoroutine(p7.g_2 parentContext, y7.p_2 block) {
      super(parentContext, false);
      this.coroutine = q7.b_2.a(block, this, this);
   }

   @Override
   protected void onStart() {
      o8.a_2.b(this.coroutine, this);
   }
}
