package app.tethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import app.common.ViewIds;
import talkie.core.LoopbackPeer;
import talkie.core._activities.people.DevicePickerActivity;
import talkie.core._activities.wificenter.NetworkCenterActivity;
import talkie.core.activities.main.CoreActivity;

/**
 * The network center opens from the device picker and lists the hotspot and the Wi-Fi connection; the
 * hotspot's credentials dialog offers its types; Cancel on a connection in progress drops that network.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCenterTest {

    @Test
    public void opensFromTheDevicePickerWithHotspotAndConnectionRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onWifi("HomeNet", 4, SupplicantState.COMPLETED);

        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        // The picker as the share screen opens it.
        Intent share = new Intent(app, DevicePickerActivity.class).putExtra("type", 4)
                .putExtra("action", "share").putExtra("messageText", "hello");
        DevicePickerActivity picker = Robolectric.buildActivity(DevicePickerActivity.class, share).setup().get();
        Intent center = null;
        // The picker shows its device list once the session has enabled loopback; its menu opens the center.
        for (int i = 0; i < 100 && center == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (picker.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) != null) {
                shadowOf(picker).clickMenuItem(ViewIds.deleteItem);
                center = shadowOf(picker).getNextStartedActivity();
            }
            if (center == null) Thread.sleep(100);
        }
        assertEquals(NetworkCenterActivity.class.getName(), center.getComponent().getClassName());

        NetworkCenterActivity screen = Robolectric.buildActivity(NetworkCenterActivity.class, center).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = screen.findViewById(ViewIds.networkList);
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<Integer> types = new ArrayList<>();
        String connection = null;
        for (int p = 0; p < adapter.getItemCount(); p++) {
            types.add(adapter.getItemViewType(p));
            if (adapter.getItemViewType(p) == 1) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 1);
                adapter.bindViewHolder(row, p);
                connection = ((TextView) row.itemView.findViewById(ViewIds.statusTitle)).getText().toString();
            }
        }
        assertEquals(0, (int) types.get(0));
        assertTrue(types.contains(2));
        assertEquals("HomeNet", connection);

        // The hotspot row's configure button opens the credentials dialog; its second type asks for a password.
        RecyclerView.ViewHolder hotspot = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(hotspot, 0);
        hotspot.itemView.findViewById(ViewIds.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner type = dialog.findViewById(ViewIds.typeSpinner);
        assertEquals(2, type.getCount());
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.optionsLayout).getVisibility());
        main.onExit();
    }

    @Test
    public void cancelOnAConnectionInProgressDropsTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = onWifi("CafeNet", 7, SupplicantState.ASSOCIATING);
        wifi.enableNetwork(7, false);

        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        NetworkCenterActivity screen = Robolectric.buildActivity(NetworkCenterActivity.class,
                new Intent(app, NetworkCenterActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = screen.findViewById(ViewIds.networkList);
        RecyclerView.Adapter adapter = rows.getAdapter();
        RecyclerView.ViewHolder connection = adapter.createViewHolder(rows, 1);
        for (int p = 0; p < adapter.getItemCount(); p++) {
            if (adapter.getItemViewType(p) == 1) adapter.bindViewHolder(connection, p);
        }
        View cancel = connection.itemView.findViewById(ViewIds.actionButton);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(shadowOf(wifi).isNetworkEnabled(7));
        main.onExit();
    }

    /** The app may do all it asks, talks on loopback only, and Wi-Fi reports this connection. */
    private static WifiManager onWifi(String ssid, int networkId, SupplicantState state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoopbackPeer.enableLoopbackOnly();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }
}
