/*
 * Exposes R.id.id as the int constant ID on an abstract holder.
 */
package app.resources2;

public abstract class IdRes {
    public static final int ID = R.id.id;

}
