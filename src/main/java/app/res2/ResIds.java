/*
 * Constant integer ids for three layouts, grouped in one holder class.
 */
package app.res2;

/** Resource ids. */
public abstract class ResIds {
	public static final int LAYOUT_ITEM = 2130968631;
	public static final int LAYOUT_ROW = 2130969231;
	public static final int LAYOUT_CARD = 2130969471;
}
