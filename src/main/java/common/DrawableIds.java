package common;

import com.evmedor.android.wifitalkie_lite.R;

/** Drawable ids, backed by R. */
public abstract class DrawableIds {
    public static final int downloadIcon = R.drawable.download_icon;
    public static final int networkIcon = R.drawable.network_icon;
    public static final int uploadIcon = R.drawable.upload_icon;
}
