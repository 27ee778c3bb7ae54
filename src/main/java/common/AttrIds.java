package common;

import com.evmedor.android.wifitalkie_lite.R;

/** Theme attribute ids, backed by R. */
public abstract class AttrIds {
    public static final int headerColor = R.attr.headerColor;
}
