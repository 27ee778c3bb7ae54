package app.common;

/** Menu ids, backed by R. */
public abstract class LayoutRes {
    public static final int MENU = R.menu.menu;
    public static final int chooseFilesMenu = R.menu.choose_files_menu;
    public static final int contactChat = R.menu.contact_chat;
    public static final int editProfileMenu = R.menu.edit_profile_menu;
    public static final int groupMenu = R.menu.group_menu;
    public static final int menuFileConflicts = R.menu.menu_file_conflicts;
    public static final int menu_group_context = R.menu.menu_group_context;
    public static final int menu_groups = R.menu.menu_groups;
    public static final int networkChat = R.menu.network_chat;
    public static final int networkListMenu = R.menu.network_list_menu;
}
