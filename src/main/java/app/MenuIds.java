package app;

import com.evmedor.android.wifitalkie_lite.R;

/** Menu ids, backed by R. */
public abstract class MenuIds {
    public static final int fileExplorer = R.menu.file_explorer;
}
