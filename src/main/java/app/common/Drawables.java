package app.common;

/** Drawable ids, backed by R. */
public abstract class Drawables {
    public static final int iconConfig = R.drawable.icon_config;
    public static final int iconMobile = R.drawable.icon_mobile;
    public static final int iconMobileSmall = R.drawable.icon_mobile_small;
    public static final int iconRow = R.drawable.icon_row;
    public static final int iconTethering = R.drawable.icon_tethering;
    public static final int iconUnknown = R.drawable.icon_unknown;
    public static final int iconWifi = R.drawable.icon_wifi;
    public static final int iconWifiSmall = R.drawable.icon_wifi_small;
}
