package app.config;

/**
 * Edition flags, fixed for a build: whether the About screen hides the EULA button, whether the
 * analytics setting is removed from the settings screen, and whether analytics start switched off.
 */
public class AppFlags {

    public static boolean hideEula = false;

    public static boolean analyticsDisabled = false;

    public static boolean analyticsOffByDefault = false;
}
