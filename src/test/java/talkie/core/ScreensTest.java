package talkie.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evmedor.android.wifitalkie_lite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.AnalyticsTracker;
import app.common.AppServices;
import app.common.ViewIds;
import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.p2p.P2pSnapshot;
import app.settings.ScreenState;
import app.transfer4.TransferItem;
import app.ui.holders.ActionViewHolder;
import app.ui.holders.MediaViewHolder;
import app.wifi2.NetworkListFragment;
import talkie.core.activities.files_others.SendingGalleryFilesActivity;
import talkie.core.activities.files_others.TakeAndSharePhotoActivity;
import talkie.core.activities.main.CoreActivity;
import talkie.core.activities.user_profile.UserProfileActivity;
import talkie.core.features.calls.activities.IncomingCallActivity;

/** The manifest declares every screen the app's own intents open, and its FileProvider serves the app share. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** A device whose Wi-Fi scan found nothing, as the platform reports it. */
    @Before
    public void noScanResults() {
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
    }

    @Test
    public void everyScreenTheAppOpensResolves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TalkieApplication);
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        ScreenState scope = AppServices.errorSink.load(this);
        AnalyticsTracker screens = scope.dataStore;
        DeviceInfo ann = scope.theme.deviceRegistry.findOrCreate(77, "Ann Lee");
        TransferItem item = new TransferItem(1, null, null, List.of("a.txt"), List.of(), 3, new long[]{3}, new long[0]);
        String dir = app.getFilesDir().getPath();

        // Each of these sets its own toolbar as the action bar, so it takes the theme without one.
        Intent[] toolbarScreens = {
                screens.createScreenIntent("users:77"),
                screens.createSendIntent(3, new String[0], new long[0], new String[]{"a.txt"}, new long[]{3}, "send", null),
                screens.getContactDetails(ann.getId(), false),
                screens.createConflictCheckIntent(new String[0], new String[]{"a.txt"}, dir),
                screens.createShareIntent(dir),
                screens.createFileIntent(item, "save"),
                screens.createEditIntent(item),
                screens.createNotificationIntent(ann),
        };
        PackageManager pm = app.getPackageManager();
        for (Intent screen : toolbarScreens) {
            ResolveInfo resolved = pm.resolveActivity(screen, 0);
            assertNotNull(screen.getComponent().getClassName(), resolved);
            assertEquals(screen.getComponent().getClassName(), R.style.AppTheme_NoActionBar, resolved.activityInfo.getThemeResource());
        }
        for (Class<?> screen : new Class<?>[]{SendingGalleryFilesActivity.class, TakeAndSharePhotoActivity.class}) {
            assertNotNull(screen.getName(), pm.resolveActivity(new Intent(app, screen), 0));
        }

        // The profile of a known peer opens, with the labels inside its buttons.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, toolbarScreens[2]).setup().get();
        assertFalse(profile.isFinishing());
        assertEquals("Ann Lee", profile.getSupportActionBar().getTitle());
        assertFalse(((TextView) profile.findViewById(ViewIds.addContactText)).getText().toString().isEmpty());
        AppServices.errorSink.save(this);

        // Share the app: the copy goes out through the FileProvider as a content:// URI.
        main.findViewById(ViewIds.extraItem).performClick();
        Intent chooser = null;
        for (int i = 0; i < 100 && (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri apk = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", apk.getScheme());
        assertEquals(app.getPackageName() + ".provider", apk.getAuthority());
        main.onExit();
    }

    /** Both tabs of the incoming call's slide-to-answer widget show pressed under a finger. */
    @Test
    public void slideTabsTakeATouch() {
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        ScreenState scope = AppServices.errorSink.load(this);
        Intent call = scope.dataStore.createNotificationIntent(scope.theme.deviceRegistry.findOrCreate(77, "Ann Lee"));
        AppServices.errorSink.save(this);
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, call).setup().get();

        ViewGroup slide = screen.findViewById(ViewIds.slideToAnswer);
        slide.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        slide.layout(0, 0, 480, slide.getMeasuredHeight());
        for (int i = 0; i < 2; i++) {
            View tab = slide.getChildAt(i);
            View handle = tab.findViewById(app.resources.ViewIds.handle);
            float x = tab.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
            float y = tab.getTop() + handle.getTop() + handle.getHeight() / 2f;
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            assertTrue(tab.isPressed());
            assertTrue(stateSetContains(tab.getBackground().getState(), android.R.attr.state_pressed));
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        main.onExit();
    }

    /** The Networks list binds a connected network's row (with its menu button) and a peer's row on it. */
    @Test
    public void networksListShowsNetworkAndPeerRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        ScreenState scope = AppServices.errorSink.load(this);
        NetworkInfo2 network = scope.theme.linkStore.createNetwork("home", 1, 0);
        P2pSnapshot snapshot = new P2pSnapshot(scope.sessionInfo.p2pManager);
        snapshot.addNetInterface("192.168.49.1", network, List.of(scope.theme.deviceRegistry.findOrCreate(77, "Ann Lee")), null,
                scope.sessionInfo.callManager);
        AppServices.errorSink.save(this);

        shadowOf(Looper.getMainLooper()).idle();
        NetworkListFragment networks = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkListFragment) networks = (NetworkListFragment) f;
        }
        networks.updateState(null, List.of(), null, null, List.of(), null, snapshot.netInterfaces, snapshot.interfaceInfo,
                List.of(), Map.of(), snapshot);
        RecyclerView list = networks.getView().findViewById(ViewIds.peerList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        Button menu = null;
        TextView peerTitle = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            if (row instanceof ActionViewHolder) menu = ((ActionViewHolder) row).button;
            if (row instanceof MediaViewHolder) peerTitle = ((MediaViewHolder) row).title;
        }
        assertNotNull(menu);
        assertTrue(menu.hasOnClickListeners());
        assertEquals("Ann Lee", peerTitle.getText().toString());
        main.onExit();
    }

    private static boolean stateSetContains(int[] states, int state) {
        for (int s : states) if (s == state) return true;
        return false;
    }
}
