package app.common;

/** Drawable ids (icons and images), backed by R. */
public abstract class ColorRes {
    public static final int PRIMARY = R.drawable.primary;
    public static final int actionBarIcon = R.drawable.action_bar_icon;
    public static final int bigEmpty = R.drawable.big_empty;
    public static final int checkMark = R.drawable.check_mark;
    public static final int drawerShadow = R.drawable.drawer_shadow;
    public static final int fileIcon = R.drawable.file_icon;
    public static final int fileIconId = R.drawable.file_icon_id;
    public static final int folderIcon = R.drawable.folder_icon;
    public static final int folderIconId = R.drawable.folder_icon_id;
    public static final int iconActive = R.drawable.icon_active;
    public static final int iconFailed = R.drawable.icon_failed;
    public static final int iconPending = R.drawable.icon_pending;
    public static final int iconStatus = R.drawable.icon_status;
    public static final int micDefaultIcon = R.drawable.mic_default_icon;
    public static final int micPhoneIcon = R.drawable.mic_phone_icon;
    public static final int micWiredHeadsetIcon = R.drawable.mic_wired_headset_icon;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int placeholderImage = R.drawable.placeholder_image;
    public static final int routeBluetoothIcon = R.drawable.route_bluetooth_icon;
    public static final int routeDefaultIcon = R.drawable.route_default_icon;
    public static final int routePhoneIcon = R.drawable.route_phone_icon;
    public static final int routeSpeakerIcon = R.drawable.route_speaker_icon;
    public static final int routeWiredHeadsetIcon = R.drawable.route_wired_headset_icon;
    public static final int smallEmpty = R.drawable.small_empty;
    public static final int smallIcon = R.drawable.small_icon;
    public static final int toolbarColor = R.drawable.toolbar_color;
    public static final int toolbarIcon = R.drawable.toolbar_icon;
    public static final int uncheckMark = R.drawable.uncheck_mark;
}
