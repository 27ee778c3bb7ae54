/*
 * Main screen: a navigation drawer swaps fragments in content_frame, and updateTitleForFragment
 * maps the shown fragment's type to a title and a highlighted drawer entry. showDevices is the
 * root: it pops back to the root entry and creates the root fragment only if it is missing. Most
 * other drawer actions add a fragment on top of the root or start a separate activity. Group
 * callbacks open the group editor in the content frame or the group dialog. Back pops entries
 * until only the root remains.
 */
package com.evmedor.talkie.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.evmedor.talkie.backend.data.DataRepository;
import com.evmedor.talkie.backend.data.Group;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.FeatureFlags;
import com.evmedor.talkie.core.core.UserSettings;
import com.evmedor.talkie.core.core.preferences.AppPreferences;
import com.evmedor.talkie.core.ui.ShareHelper;
import com.evmedor.talkie.core.ui.fragments.EventsFragment;
import com.evmedor.talkie.core.ui.fragments.NavigationDrawerFragment;
import com.evmedor.talkie.core.ui.fragments.NavigationListener;
import com.evmedor.talkie.core.ui.fragments.SidebarHelper;
import com.evmedor.talkie.core.ui.fragments.TabbedFragment;
import com.evmedor.talkie.networkcenter.NetworkCenterActivity;
import com.evmedor.talkie.ui.module.devices.DevicesFragment;
import com.evmedor.talkie.ui.module.devices.MyProfileActivity;
import com.evmedor.talkie.ui.module.files.TransfersFragment;
import com.evmedor.talkie.ui.module.group.GroupDialogFragment;
import com.evmedor.talkie.ui.module.group.GroupDialogListener;
import com.evmedor.talkie.ui.module.group.GroupEditorFragment;
import com.evmedor.talkie.ui.module.group.GroupEditorListener;
import com.evmedor.talkie.ui.module.group.GroupItemListener;
import com.evmedor.talkie.ui.module.group.GroupListListener;
import com.evmedor.talkie.ui.module.group.JoinGroupsFragment;
import com.evmedor.talkie.ui.module.group.MyGroupsFragment;
import com.evmedor.talkie.ui.module.message.ChatFragment;
import com.evmedor.talkie.ui.module.message.MessagesFragment;

public class CoreActivity extends BaseActivity implements NavigationListener, GroupDialogListener,
        GroupEditorListener, GroupListListener, GroupItemListener {

    private DrawerSection currentSection = DrawerSection.Devices;
    private NavigationDrawerFragment navigationDrawer;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle = null;
    View drawerView;
    Toolbar toolbar;
    private SidebarHelper sidebarHelper = null;
    /**
     * Id returned by committing the root transaction; it is -1 until showDevices creates the root,
     * and again after the activity is recreated.
     */
    private int backStackIndex = -1;

    /**
     * Captured in the constructor, so AppComponents must already hold these when the activity is
     * instantiated.
     */
    private final UserSettings userSettings2;
    private final AppPreferences preferences;
    private final DataRepository groupRepository;
    private final FeatureFlags featureFlags;

    public CoreActivity() {
        userSettings2 = AppComponents.userSettings;
        preferences = AppComponents.services.preferences;
        groupRepository = AppComponents.services.dataRepository;
        featureFlags = AppComponents.services.featureFlags;
    }

    /**
     * -1 means a new group. The editor replaces the content and is added to the back stack, so
     * back returns to the list.
     */
    private void showGroupEditor(final long whichGroup) {
        final GroupEditorFragment dialog = GroupEditorFragment.newInstance(whichGroup);
        if (whichGroup != -1L) {
            setTitleText("Edit Group");
        } else {
            setTitleText("Create New Group");
        }
        getSupportFragmentManager().beginTransaction()
                .replace(CoreIds.content_frame, dialog)
                .addToBackStack((String) null)
                .commit();
    }

    private void setTitleText(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The title is updated from the fragment instance right away, although the commit itself runs
     * asynchronously.
     */
    private void replaceFragment(final Fragment fragment) {
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(CoreIds.content_frame, fragment);
        t.addToBackStack((String) null);
        t.commit();

        updateTitleForFragment(fragment);
    }

    /**
     * Fragments of unlisted types, and TabbedFragment modes other than 1 and 2, leave the title
     * and highlight unchanged. TabbedFragment is checked first.
     */
    final void updateTitleForFragment(final Fragment fragment) {
        if (fragment == null)
            return;
        if (fragment instanceof TabbedFragment) {
            final TabbedFragment tabFragment = (TabbedFragment) fragment;
            if (tabFragment.getMode() == 1) {
                setTitleRes(CoreStrings.devices_title_people);
                navigationDrawer.highlightDevices();
            } else if (tabFragment.getMode() == 2) {
                setTitleRes(CoreStrings.messages_title_chat);
                navigationDrawer.highlightChats();
            }
        } else if (fragment instanceof DevicesFragment) {
            setTitleRes(CoreStrings.devices_title_people);
            navigationDrawer.highlightDevices();
        } else if (fragment instanceof ChatFragment) {
            setTitleRes(CoreStrings.messages_title_chat);
            navigationDrawer.highlightChats();
        } else if (fragment instanceof MessagesFragment) {
            setTitleRes(CoreStrings.messages_title_messages);
            navigationDrawer.highlightDialogs();
        } else if (fragment instanceof MyGroupsFragment) {
            setTitleText("Classrooms");
            navigationDrawer.highlightMyGroups();
        } else if (fragment instanceof JoinGroupsFragment) {
            setTitleText("My Location");
            navigationDrawer.highlightJoinGroups();
        } else if (fragment instanceof EventsFragment) {
            setTitleText("Events");
            navigationDrawer.highlightEvents();
        } else if (fragment instanceof TransfersFragment) {
            setTitleRes(CoreStrings.files_title_transfers);
            navigationDrawer.highlightTransfers();
        }
    }

    private void setTitleRes(int id) {
        getSupportActionBar().setTitle(id);
    }

    public SidebarHelper getSidebarHelper() {
        return sidebarHelper;
    }

    @Override
    public void showDevices() {
        currentSection = DrawerSection.Devices;
        navigationDrawer.highlightDevices();
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack with flags 0 removes every entry above the root entry and keeps that entry.
        // After a restore the index is -1, so the entry named root is used instead.
        if (backStackIndex != -1) {
            fm.popBackStack(backStackIndex, 0);
        } else {
            fm.popBackStack("root", 0);
        }
        // An existing root fragment is reused; a new one is created only when none is found, and
        // it is tagged and named root.
        Fragment fragment = fm.findFragmentByTag("root");
        if (fragment == null) {
            if (userSettings2.isTabbedMode()) {
                fragment = TabbedFragment.newInstance(1);
            } else {
                fragment = DevicesFragment.newInstance(-1L);
            }

            FragmentTransaction t = fm.beginTransaction();
            t.replace(CoreIds.content_frame, fragment, "root");
            t.addToBackStack("root");
            // Because addToBackStack was called, commit returns the entry's id, which is kept for
            // later pops.
            backStackIndex = t.commit();
        }

        updateTitleForFragment(fragment);
    }

    @Override
    public void showChats() {
        currentSection = DrawerSection.Chats;
        navigationDrawer.highlightChats();
        // replaceFragment then overwrites this title from the fragment type with the chat string
        // resource.
        setTitleText("Chats");
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        if (userSettings2.isTabbedMode()) {
            replaceFragment(TabbedFragment.newInstance(2));
        } else {
            replaceFragment(ChatFragment.newInstance(-1L));
        }
    }

    @Override
    public void showDialogs() {
        currentSection = DrawerSection.Dialogs;
        navigationDrawer.highlightDialogs();
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        replaceFragment(new MessagesFragment());
    }

    @Override
    public void showMyGroups() {
        currentSection = DrawerSection.MyGroups;
        navigationDrawer.highlightMyGroups();
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        replaceFragment(new MyGroupsFragment());
    }

    @Override
    public void showJoinGroups() {
        currentSection = DrawerSection.JoinGroups;
        navigationDrawer.highlightJoinGroups();
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        replaceFragment(new JoinGroupsFragment());
    }

    @Override
    public void showEvents() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        // When no events fragment is available, only the drawer closes; the section and highlight
        // stay as they were.
        final EventsFragment fragment = AppComponents.userSettings.createEventsFragment();
        if (fragment == null)
            return;
        currentSection = DrawerSection.Events;
        navigationDrawer.highlightEvents();
        replaceFragment(fragment);
    }

    /**
     * Launches a separate activity without touching the back stack or currentSection.
     */
    @Override
    public void showMyProfile() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        startActivity(new Intent(this, MyProfileActivity.class));
    }

    @Override
    public void showNetworkCenter() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        startActivity(new Intent(this, NetworkCenterActivity.class));
    }

    @Override
    public void showTransfers() {
        // replaceFragment then replaces this title with the transfers string resource.
        setTitleText("Transfers");
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        replaceFragment(new TransfersFragment());
    }

    @Override
    public void showRadioPreferences() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        startActivity(new Intent(this, RadioPreferencesActivity.class));
    }

    @Override
    public void showAbout() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    public void shareApp() {
        ShareHelper.share(this, preferences.getShareText());
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void exitApp() {
        // Shuts the components down before finish, and finish also runs activityHooks.onFinish.
        AppComponents.shutdown(this);
        finish();
    }

    @Override
    public void showGroupDialog(final Group item) {
        GroupDialogFragment dialog = GroupDialogFragment.newInstance(item.getId());
        dialog.show(getSupportFragmentManager(), (String) null);
    }

    @Override
    public void saveGroupChanges(final GroupDialogFragment dialog) {
        // The group is looked up by the dialog's id and the dialog's changes are applied to it.
        final Group item = (Group) groupRepository.getGroupStore().findById(dialog.getGroupId());
        groupRepository.getGroupManager().update(item, dialog.getChanges());
    }

    @Override
    public void onGroupItemClick(Object returnMessage, long groupId) {
        showGroupEditor(groupId);
    }

    @Override
    public void onAddGroupClick(Object returnMessage) {
        // Open the group editor for a new group
        showGroupEditor(-1L);
    }

    @Override
    public void onCreateGroupsDone(Object returnMessage) {
        // Pops the editor entry; cancelling does the same.
        getSupportFragmentManager().popBackStack();
        setTitleText("Create Groups");
    }

    @Override
    public void onCreateGroupsCancelled(Object returnMessage) {
        getSupportFragmentManager().popBackStack();
        setTitleText("Create Groups");
    }

    @Override
    public void dismissGroupDialog(final GroupDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Replaces BaseActivity's version, so activityHooks.onBackPressed is not called. The activity
     * finishes when no more than the root entry is left on the back stack.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        // For example, after showDevices and then showChats the count is 2, so back returns to the
        // root; with only the root left, the activity finishes.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    @TargetApi(16)
    protected void onCreate(final Bundle savedInstanceState) {
        // BaseActivity.onCreate has initialized components and applied the language before the
        // layout is inflated.
        super.onCreate(savedInstanceState);

        if (featureFlags.isSidebarEnabled()) {
            sidebarHelper = new SidebarHelper(this);
        }

        setContentView(userSettings2.getMainLayoutId());

        toolbar = (Toolbar) findViewById(CoreIds.toolbar);
        // The toolbar must be the support action bar before any getSupportActionBar call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(CoreIds.drawer_layout);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(CoreIds.navigation_drawer);
        drawerView = findViewById(CoreIds.navigation_drawer);

        if (!userSettings2.isTabbedMode()) {
            // listen for layout changes of the drawer
            drawerView.getViewTreeObserver().addOnGlobalLayoutListener(new DrawerGlobalLayoutListener(this));
        }

        // Layouts without a DrawerLayout leave it null, which is why every closeDrawer call is
        // guarded; navigationDrawer is used unguarded.
        if (drawerLayout != null) {
            // set a custom shadow that overlays the main content when the drawer opens
            drawerLayout.setDrawerShadow(
                    CoreDrawables.drawer_shadow, Gravity.START);

            // ActionBarDrawerToggle ties together the interactions between the sliding drawer and the action bar app icon
            drawerToggle = new CoreDrawerToggle(this, this, drawerLayout, 0, 0);
            // enable ActionBar app icon to behave as action to toggle nav drawer
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            drawerLayout.setDrawerListener(drawerToggle);
        }

        // On first creation the root is shown. On restore the fragment manager has already
        // restored the content, so only the title and highlight are refreshed.
        if (savedInstanceState == null) {
            showDevices();
        } else {
            updateTitleForFragment(getSupportFragmentManager().findFragmentById(CoreIds.content_frame));
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (sidebarHelper != null) {
            sidebarHelper.release();
        }
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        // When the drawer toggle is present it consumes the home button. Otherwise BaseActivity
        // handles home by calling activityHooks.onBackPressed and finishing, not this class's
        // onBackPressed.
        if ((drawerToggle != null) && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override protected void onPostCreate(final Bundle savedInstanceState) {
        // Syncs the toggle's indicator after the restored drawer state is in place.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }
}
