package app.common;

/** Style ids, backed by R. */
public abstract class DimenIds {
    public static final int bottomSheet = R.style.bottomSheet;
    public static final int materialDialogTheme = R.style.materialDialogTheme;
}
