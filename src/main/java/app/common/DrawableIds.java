package app.common;

/** Drawable ids, backed by R. */
public abstract class DrawableIds {
    public static final int smallIcon = R.drawable.small_icon;
}
