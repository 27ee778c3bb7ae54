/*
 * Holds one theme resource id as a compile-time int constant.
 */
package app.res;

public abstract class ThemeResources {
  public static final int THEME_RES_ID = 2132018323;
}
