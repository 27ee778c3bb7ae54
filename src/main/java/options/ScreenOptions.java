package options;

/**
 * Per-edition options of the main screen, read by CoreActivity when it picks a title. This
 * edition shows no user name under the title and overrides no title: 0 means the default title.
 */
public final class ScreenOptions {

    /** When true, the action bar subtitle shows the user's first and last name. */
    public static final boolean showUserName = false;

    /** String resource for the "Chat" screen title, or 0 for the default. */
    public static final int chatTitle = 0;

    /** String resource for the "ChatList" screen title, or 0 for the default. */
    public static final int chatListTitle = 0;

    private ScreenOptions() {
    }
}
