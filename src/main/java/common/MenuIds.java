package common;

import com.evmedor.android.wifitalkie_lite.R;

/** Menu ids, backed by R. */
public abstract class MenuIds {
    public static final int dialogList = R.menu.dialog_list;
    public static final int transfersMenu = R.menu.transfers_menu;
}
