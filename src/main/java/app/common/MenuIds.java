package app.common;

/** Menu ids, backed by R. */
public abstract class MenuIds {
    public static final int menuTethering = R.menu.menu_tethering;
}
