/*
 * Holds one fixed int value as the public constant ID.
 */
package app.resources2;

public abstract class LayoutRes {
    public static final int ID = 2131558601;

}
