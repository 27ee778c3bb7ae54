package common;

import com.evmedor.android.wifitalkie_lite.R;

/** Theme attribute ids, backed by R. */
public abstract class ResourceIds {
    public static final int scrimColor = R.attr.scrimColor;
}
