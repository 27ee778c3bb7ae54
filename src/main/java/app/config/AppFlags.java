package app.config;

/**
 * Edition flags, fixed for a build: whether the About screen hides the EULA button, whether the
 * analytics setting is removed from the settings screen, and whether analytics start switched off; and
 * on the chat screen, whether the subtitle adds the user's own name and whether the export and
 * take-photo menu items show.
 */
public class AppFlags {

    public static boolean hideEula = false;

    public static boolean analyticsDisabled = false;

    public static boolean analyticsOffByDefault = false;

    public static boolean showUserInfo = false;

    public static boolean exportEnabled = false;

    public static boolean photoEnabled = true;
}
