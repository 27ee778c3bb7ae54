/*
 * Incomplete state with no handler list, since getList returns null, and an active flag fixed at
 * construction; toString prints Empty{Active} or Empty{New} to match that flag.
 */
package app.continuation;

final class EmptyState implements Incomplete {
   private final boolean isActive;

   public EmptyState(boolean isActive) {
      this.isActive = isActive;
   }

   @Override
   public boolean isActive() {
      return this.isActive;
   }

   @Override
   public NodeList getList() {
      return null;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      String state;
      if (this.isActive()) {
         state = "Active";
      } else {
         state = "New";
      }

      return builder.append("Empty{").append(state).append('}').toString();
   }
}
