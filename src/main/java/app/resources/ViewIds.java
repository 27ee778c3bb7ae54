package app.resources;

/**
 * Values are compile-time constants, so callers inline them; changing one requires recompiling
 * every user.
 */
public abstract class ViewIds {

  public static final int viewIdA = 2131362124;
  public static final int viewIdB = 2131362566;

}
