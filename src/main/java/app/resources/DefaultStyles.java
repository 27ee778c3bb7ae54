/*
 * Holds style and tab-layout resource ids as constants: two are fixed numbers, and the tab layouts
 * come from the generated R class.
 */
package app.resources;

public abstract class DefaultStyles {

  public static final int defaultStyleA = 2131558494;
  public static final int defaultStyleB = 2131558618;

  public static final int defaultLeftTab = com.evmedor.android.wifitalkie_lite.R.layout.slide_tab_left;
  public static final int defaultRightTab = com.evmedor.android.wifitalkie_lite.R.layout.slide_tab_right;
}
