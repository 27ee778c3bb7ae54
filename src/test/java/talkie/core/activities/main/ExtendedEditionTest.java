package talkie.core.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.common.ViewIds;
import app.groups.GroupStore;
import app.settings.ActivityBundle;
import talkie.core.TalkieApplication;

/** Library, My Location and Events of the extended edition. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExtendedEditionTest.ExtendedApplication.class)
public class ExtendedEditionTest {

    /** The application with the extended edition's settings, the choice BaseApplication.createSettings offers. */
    public static class ExtendedApplication extends TalkieApplication {
        @Override
        protected ActivityBundle createSettings() {
            return new ActivityBundle(true, true);
        }
    }

    @Before
    public void grantedAndNoScanResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void open(CoreActivity main, int drawerItem) {
        main.findViewById(drawerItem).performClick();
        idle();
    }

    /** Library's new-group menu item, a name, Save. */
    private static void createGroup(CoreActivity main, String name) {
        shadowOf(main).clickMenuItem(ViewIds.menu_activity_groups_new);
        idle();
        ((EditText) main.findViewById(ViewIds.group_name)).setText(name);
        main.findViewById(ViewIds.fragment_edit_group_save_button).performClick();
        idle();
    }

    private static List<String> groupNames(CoreActivity main) {
        RecyclerView list = main.findViewById(ViewIds.fragment_group_list_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(ViewIds.group_name)).getText().toString());
        }
        return names;
    }

    private static Menu actionModeMenu(View view, boolean inActionMode) {
        inActionMode |= view instanceof ActionBarContextView;
        if (inActionMode && view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionModeMenu(((ViewGroup) view).getChildAt(i), inActionMode);
            if (menu != null) return menu;
        }
        return null;
    }

    @Test
    public void libraryGroupsAreCreatedEditedDeletedAndKeptAfterRestart() {
        ActivityController<CoreActivity> screen = Robolectric.buildActivity(CoreActivity.class).setup();
        CoreActivity main = screen.get();
        idle();
        open(main, ViewIds.libraryItem);
        createGroup(main, "Team A");
        createGroup(main, "Team B");
        assertEquals(Arrays.asList("Team A", "Team B"), groupNames(main));

        // A click opens the group in the editor with its name.
        RecyclerView list = main.findViewById(ViewIds.fragment_group_list_recyclerview);
        list.getChildAt(0).performClick();
        idle();
        EditText name = main.findViewById(ViewIds.group_name);
        assertEquals("Team A", name.getText().toString());
        name.setText("Team C");
        main.findViewById(ViewIds.fragment_edit_group_save_button).performClick();
        idle();
        // Saving, or going back from the editor, shows the library's title again.
        assertEquals("My Classrooms", main.getSupportActionBar().getTitle());
        list.getChildAt(1).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertEquals("My Classrooms", main.getSupportActionBar().getTitle());

        // A long press selects the row; the action mode's delete removes its group.
        list = main.findViewById(ViewIds.fragment_group_list_recyclerview);
        list.getChildAt(1).performLongClick();
        idle();
        actionModeMenu(main.getWindow().getDecorView(), false).performIdentifierAction(ViewIds.menu_group_context_delete, 0);
        idle();
        assertEquals(Arrays.asList("Team C"), groupNames(main));

        screen.pause().stop().destroy();
        CoreActivity again = Robolectric.buildActivity(CoreActivity.class).setup().get();
        idle();
        open(again, ViewIds.libraryItem);
        assertEquals(Arrays.asList("Team C"), groupNames(again));
        again.onExit();
    }

    @Test
    public void myLocationListsTheGroupsAndACheckReachesTheStore() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        idle();
        open(main, ViewIds.libraryItem);
        createGroup(main, "Team A");

        open(main, ViewIds.filesItem);
        assertEquals("My Location", main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(ViewIds.locationList);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Team A", ((TextView) row.findViewById(ViewIds.locationName)).getText().toString());
        // Its creator takes part in the group; unchecking leaves it, checking joins again.
        SwitchCompat check = row.findViewById(ViewIds.locationSwitch);
        assertTrue(check.isChecked());
        check.performClick();
        idle();
        assertTrue(new GroupStore(main).getGroups().get(0).getParticipantIds().isEmpty());
        check = list.getChildAt(0).findViewById(ViewIds.locationSwitch);
        assertFalse(check.isChecked());
        check.performClick();
        idle();
        assertEquals(1, new GroupStore(main).getGroups().get(0).getParticipantIds().size());
        main.onExit();
    }

    @Test
    public void eventsOpensItsPage() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        idle();
        open(main, ViewIds.reportItem);
        assertEquals("Events", main.getSupportActionBar().getTitle());
        TextView page = (TextView) main.getSupportFragmentManager().findFragmentByTag("MyEvents").getView();
        assertTrue(page.isShown());
        assertEquals("No events", page.getText().toString());
        main.onExit();
    }
}
