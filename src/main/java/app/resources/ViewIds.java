/*
 * Collects view ids as constants: two are fixed numbers, and the handle and icon ids come from the
 * generated R class.
 */
package app.resources;

public abstract class ViewIds {

  public static final int viewIdA = 2131362124;
  public static final int viewIdB = 2131362566;

  public static final int handle = com.evmedor.android.wifitalkie_lite.R.id.handle;
  public static final int icon = com.evmedor.android.wifitalkie_lite.R.id.icon;
}
