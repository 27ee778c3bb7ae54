package app.wifi3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.ViewIds;
import app.wifi2.NetworkListFragment;
import talkie.core.LoopbackPeer;
import talkie.core.OnScreen;
import talkie.core.activities.main.CoreActivity;

/** The Wi-Fi networks the platform scanned are listed, and Connect with a password reaches WifiManager. */
@RunWith(RobolectricTestRunner.class)
public class WifiNetworksTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedNetworkIsListedAndJoinedWithAnEightCharacterPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoopbackPeer.enableLoopbackOnly();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.BSSID = "02:00:00:00:00:01";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        shadowOf(wifi).setScanResults(List.of(home));

        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        NetworkListFragment networks = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkListFragment) networks = (NetworkListFragment) f;
        }
        // The session's Wi-Fi connection monitor is running once its receiver is registered.
        for (int i = 0; i < 100 && shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)); i++) {
            Thread.sleep(100);
        }
        // The list's "More networks" row opens the sheet; its "Wi-Fi networks" choice lists them.
        OnScreen.tap(main.getWindow().getDecorView(), "More networks");
        OnScreen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wi-Fi networks");
        DialogFragment list = (DialogFragment) networks.getChildFragmentManager().findFragmentByTag("wifiNetworks");
        RecyclerView rows = list.getDialog().findViewById(ViewIds.networkList);
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, rows.getAdapter().getItemCount());
        OnScreen.tap(list.getDialog().getWindow().getDecorView(), "HomeNet");

        AlertDialog password = (AlertDialog) ((DialogFragment) networks.getChildFragmentManager()
                .findFragmentByTag("wifiNetworksDialog")).getDialog();
        EditText input = password.findViewById(ViewIds.passwordInput);
        input.setText("1234567");
        assertFalse(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        input.setText("12345678");
        assertTrue(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        WifiConfiguration saved = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if ("\"HomeNet\"".equals(c.SSID)) saved = c;
        }
        assertNotNull(saved);
        assertEquals("\"12345678\"", saved.preSharedKey);
        main.onExit();
    }
}
