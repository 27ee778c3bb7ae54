/*
 * Hosts a toolbar, a navigation drawer and one fragment screen at a time in the content frame.
 * Drawer callbacks close the drawer and return if a fragment with their tag already exists.
 * Otherwise they pop back to the People screen and push the new screen, whose back-stack entry
 * carries the same name. selectScreen turns that name into the action bar title and the drawer's
 * highlighted item. A back-stack listener reapplies it for the top entry, or finishes the activity
 * once the stack is empty.
 */
package talkie.core.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.UUID;

import talkie.core.activities.my_profile.MyProfileActivity;
import talkie.core.activities.others.about.AboutActivity;
import talkie.core.activities.preferences.RadioPreferencesActivity;
import talkie.core.features.users_and_networks.WifiExperimentsActivity;

import app.common.AppPreferences;
import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.ResourceIdsTwo;
import app.common.StringIds;
import app.common.ViewIds;

import app.events2.EventsPage;
import app.group2.EditGroupFragment;
import app.group2.GroupListFragment;
import app.locations.LocationFragment;
import app.media.ApkShareHelper;
import app.session.ApkShareListener;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.settings.SessionActivity;
import app.transfers.FileTransfersFragment;
import app.wifi2.NetworkListFragment;

import devicelist.DeviceListFragment;

import config.Config;

import analytics.AnalyticsTracker;

import options.ScreenOptions;

public class CoreActivity extends SessionActivity implements NavigationDrawerFragment.NavigationListener, GroupListFragment.Listener, EditGroupFragment.Callback {
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Stays null when the layout has no DrawerLayout, hence the null checks wherever it is used.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = null;
    /**
     * Name last passed to selectScreen, so repeated calls with the same name do nothing; it is set
     * to null wherever a pop must force the title and drawer state to be reapplied.
     */
    private String currentScreen;
    private NavigationDrawerFragment navigationDrawer;
    private View drawerView;

    private ApkShareListener settings2;
    private AppPreferences appStorage;
    private AnalyticsTracker shareIntents;
    private Config userInfo;
    private ActivityBundle session;
    private androidx.appcompat.app.ActionBar actionBar;

    /**
     * The tag and the back-stack entry share the name, so findFragment can detect an open screen
     * and restoreScreen can read the name of the top entry.
     */
    private void showFragment(Fragment fragment, String name) {
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                ViewIds.contentFrame, fragment, name);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();

        selectScreen(name);
    }

    private void showPeopleFragment() {
        showFragment(new NetworkListFragment(), "People");
    }

    private void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(drawerView);
    }

    private Fragment findFragment(String name) {
        return getSupportFragmentManager().findFragmentByTag(name);
    }

    /**
     * The editor's back-stack entry has no name, so selectScreen ignores it and the title set here
     * stays until the entry is popped.
     */
    private void showGroupEditor(UUID id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;

        EditGroupFragment fragment = EditGroupFragment.newInstance(id);

        // A null id selects the create title; any other id selects the edit title.
        if (id != null) {
            setActionBarTitle("Edit Group");
        }
        else {
            setActionBarTitle("Create New Group");
        }

        fragmentManager.beginTransaction()
                .replace(ViewIds.contentFrame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Flag 0 pops the entries above the one named "People" but keeps that entry, so the next
     * screen is pushed directly above People.
     */
    private void popToPeople() {
        getSupportFragmentManager().popBackStack("People", 0);
    }

    private void setActionBarTitleRes(int resId) {
        actionBar.setTitle(resId);
    }

    private void setActionBarTitle(String text) {
        actionBar.setTitle(text);
    }

    private void selectScreen(String name) {
        if (name == null) return;
        if (currentScreen != null && currentScreen.equals(name)) return;
        currentScreen = name;

        // The subtitle joins first and last name with one space, dropping the space when the first
        // name is empty: first "A" and last "B" give "A B", while first "" and last "B" give "B".
        if (ScreenOptions.showUserName) {
            String first = userInfo.getFirstName();
            String fullName = (first.length() > 0 ? first + " " : first)
                    + userInfo.getLastName();

            actionBar.setSubtitle(fullName);
        }

        if (name.equals("People")) {
            setActionBarTitle("Networks");
            navigationDrawer.showProfile();
        }
        else if (name.equals("Chat")) {
            // A ScreenOptions title of 0 means none is configured, so the built-in string is used.
            int chatTitle = ScreenOptions.chatTitle;
            if (chatTitle == 0) {
                setActionBarTitleRes(StringIds.chatTitle);
            }
            else {
                setActionBarTitleRes(chatTitle);
            }

            navigationDrawer.showContacts();
        }
        else if (name.equals("ChatList")) {
            int chatListTitle = ScreenOptions.chatListTitle;
            if (chatListTitle == 0) {
                setActionBarTitle("Chats");
            }
            else {
                setActionBarTitleRes(chatListTitle);
            }

            navigationDrawer.showMessages();
        }
        else if (name.equals("Transfers")) {
            setActionBarTitleRes(StringIds.transfersTitle);
            navigationDrawer.showHistory();
        }
        else if (name.equals("MyGroups")) {
            setActionBarTitle("My Classrooms");
            navigationDrawer.showLibrary();
        }
        else if (name.equals("MyLocation")) {
            setActionBarTitle("My Location");
            navigationDrawer.showFiles();
        }
        else if (name.equals("MyEvents")) {
            setActionBarTitle("Events");
            navigationDrawer.showReport();
        }
    }

    /**
     * Expects a non-empty back stack; both callers check the entry count before calling.
     */
    private void restoreScreen(FragmentManager fragmentManager) {
        FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
        selectScreen(backStackEntry.getName());
    }

    @Override
    public void onGroupSelected(GroupListFragment group3Fragment, UUID id) {
        showGroupEditor(id);
    }

    @Override
    public void onLibrary() {
        closeDrawer();

        // Each drawer item returns early when its screen is already open, so repeated taps don't
        // push duplicates.
        if (findFragment("MyGroups") != null) return;

        popToPeople();
        showFragment(new GroupListFragment(), "MyGroups");
    }

    @Override
    public void onCreateGroup(GroupListFragment group3Fragment) {
        showGroupEditor(null);
    }

    @Override
    public void onContacts() {
        closeDrawer();

        if (findFragment("Chat") != null) return;

        // Unlike the other items, nothing is pushed after the pop, so this leaves the People
        // screen on top.
        popToPeople();
    }

    @Override
    public void onSupport() {
        closeDrawer();
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    public void onHistory() {
        closeDrawer();

        if (findFragment("Transfers") != null) return;

        popToPeople();
        showFragment(new FileTransfersFragment(), "Transfers");
    }

    @Override
    public void onFiles() {
        closeDrawer();

        if (findFragment("MyLocation") != null) return;

        popToPeople();
        showFragment(new LocationFragment(), "MyLocation");
    }

    @Override
    public void onAbout() {
        closeDrawer();
        startActivity(new Intent(this, MyProfileActivity.class));
    }

    @Override
    public void onProfile() {
        closeDrawer();

        // Pushes People when no fragment has that tag; otherwise pops back to it and reapplies its
        // title.
        if (findFragment("People") == null) {
            showPeopleFragment();
        }
        else {
            popToPeople();
            selectScreen("People");
        }
    }

    @Override
    public void onExit() {
        releaseServices();
        finish();
    }

    @Override
    public void onPromo() {
        closeDrawer();

        // The label is used as a folder path, which is created if missing before the share intent
        // for it is started; a null label does nothing.
        String folder = appStorage.getLabel();
        if (folder != null) {
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }

            startActivity(shareIntents.createShareIntent(folder));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it pops one screen and clears currentScreen.
        // The listener then reapplies the title, even when the uncovered entry has the same name,
        // such as MyGroups under its group editor.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView)) {
            closeDrawer();
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            currentScreen = null;
            fragmentManager.popBackStack();
        }
        else {
            // With an empty back stack there is no screen left to return to.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onReport() {
        closeDrawer();

        if (findFragment("MyEvents") != null) return;

        popToPeople();

        // The events page comes from the session and may be null, in which case nothing is shown
        // after the pop to People.
        EventsPage fragment = session.getEventsPage();
        if (fragment != null) {
            navigationDrawer.showReport();
            showFragment(fragment, "MyEvents");
        }
    }

    @Override
    public void onConfirm(Object data) {
        // Closing the group editor pops its unnamed entry; currentScreen is cleared so the screen
        // beneath gets its title back.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;
        fragmentManager.popBackStack();
        currentScreen = null;
    }

    @Override
    public void onMessages() {
        closeDrawer();

        if (findFragment("ChatList") != null) return;

        popToPeople();
        showFragment(new DeviceListFragment(), "ChatList");
    }

    @Override
    public void onExtra() {
        ApkShareHelper.shareApk(getApplicationContext(), settings2);
    }

    @Override
    protected void onScreenReady(ScreenState state, ActivityBundle session) {
        this.session = session;
        appStorage = state.config;
        shareIntents = state.dataStore;
        settings2 = state.nav.sessionEvents;
        userInfo = state.theme.config;
    }

    @Override
    public void onCustomize() {
        closeDrawer();
        startActivity(new Intent(this, RadioPreferencesActivity.class));
    }

    @Override
    protected void onInit(final ActivityBundle session, Bundle state) {
        setContentView(LayoutIds.mainLayout);

        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // Taken after setSupportActionBar so it wraps the toolbar; all of the title setters write
        // through it.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(ViewIds.drawerLayout);

        NavigationDrawerFragment fragment =
                (NavigationDrawerFragment) getSupportFragmentManager()
                        .findFragmentById(
                                ViewIds.navigationDrawer);
        navigationDrawer = fragment;

        drawerView = findViewById(ViewIds.navigationDrawer);

        if (!this.session.isReady()) {
            // Whether the APK is available decides if the drawer's extra item, handled by onExtra,
            // is shown.
            boolean hasApk = ApkShareHelper.isApkAvailable(this, settings2);

            fragment.setExtraVisible(hasApk);

            drawerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the width is computed once, after the drawer
                    // has been laid out and the toolbar height is known.
                    drawerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Ширина панели: пять единиц, но не шире экрана за вычетом высоты тулбара
                    float widthValue = getResources().getDimension(ResourceIdsTwo.drawerWidthUnit);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Example: a unit of 56 px gives 280 px; on a 1080 px wide screen with a 168
                    // px toolbar the limit is 912, so the width is 280.
                    int newWidth = (int) Math.min(
                            metrics.widthPixels - toolbar.getHeight(),
                            widthValue * 5);

                    ViewGroup.LayoutParams params = drawerView.getLayoutParams();
                    // The params are set only when the width changes, which avoids another layout
                    // pass.
                    if (params.width != newWidth) {
                        params.width = newWidth;
                        drawerView.setLayoutParams(params);
                    }
                }
            });
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(ColorRes.drawerShadow, Gravity.START);
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Скрыть клавиатуру
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager has restored the stack, so only the title and
        // drawer state need reapplying; a first start, or a restored empty stack, shows People.
        if (state != null && fragmentManager.getBackStackEntryCount() != 0) {
            restoreScreen(fragmentManager);
        }
        else {
            showPeopleFragment();
        }

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Popping the People entry, the first one pushed, empties the stack and closes the
                // activity.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
                else {
                    restoreScreen(fragmentManager);
                }
            }
        });
    }

    @Override
    public void onHelp() {
        closeDrawer();
        startActivity(new Intent(this, WifiExperimentsActivity.class));
    }
}
