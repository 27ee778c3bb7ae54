package app.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import app.common.ViewIds;
import app.ui.holders.MediaViewHolder;
import talkie.core.LoopbackPeer;
import talkie.core.activities.main.CoreActivity;

/** Wi-Fi Direct peers the platform reports are listed, and connecting to one asks for push-button setup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WifiDirectPeersTest.DnsSdP2pManager.class, WifiDirectPeersTest.UnboundChannel.class})
public class WifiDirectPeersTest {

    /** Robolectric's Wi-Fi Direct shadow, plus the DNS-SD calls it lacks: it keeps the TXT listener and the last connect. */
    @Implements(WifiP2pManager.class)
    public static class DnsSdP2pManager extends ShadowWifiP2pManager {
        static WifiP2pManager.DnsSdTxtRecordListener txtListener;
        static WifiP2pConfig connected;

        @Implementation
        protected void setDnsSdResponseListeners(WifiP2pManager.Channel c, WifiP2pManager.DnsSdServiceResponseListener s,
                                                 WifiP2pManager.DnsSdTxtRecordListener t) {
            txtListener = t;
        }

        @Implementation
        protected void addServiceRequest(WifiP2pManager.Channel c, WifiP2pServiceRequest r, WifiP2pManager.ActionListener l) {
        }

        @Implementation
        protected void removeServiceRequest(WifiP2pManager.Channel c, WifiP2pServiceRequest r, WifiP2pManager.ActionListener l) {
        }

        @Implementation
        protected void discoverServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        }

        @Implementation
        protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo s, WifiP2pManager.ActionListener l) {
        }

        @Implementation
        protected void removeLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo s, WifiP2pManager.ActionListener l) {
        }

        @Implementation
        @Override
        protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener l) {
            connected = config;
        }
    }

    /** Robolectric's channel is bound to no system service, so the session's stop has nothing to close. */
    @Implements(WifiP2pManager.Channel.class)
    public static class UnboundChannel {
        @Implementation
        protected void close() {
        }
    }

    @Test
    public void reportedPeerIsListedAndConnectedWithPushButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoopbackPeer.enableLoopbackOnly();
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();

        // The platform turns Wi-Fi Direct on once the session's service is waiting for it.
        for (int i = 0; i < 100 && DnsSdP2pManager.txtListener == null; i++) {
            app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(DnsSdP2pManager.txtListener);

        // Another copy of the app nearby: in the system's peer list and advertising its user.
        WifiP2pDevice bob = new WifiP2pDevice();
        bob.deviceAddress = "02:00:00:00:00:42";
        bob.deviceName = "Bob's phone";
        DnsSdP2pManager.txtListener.onDnsSdTxtRecordAvailable("talkie._presence._tcp.local.",
                Map.of("user_id", "42", "user_name", "Bob"), bob);
        WifiP2pDeviceList devices = ReflectionHelpers.callConstructor(WifiP2pDeviceList.class);
        ReflectionHelpers.callInstanceMethod(devices, "update", ReflectionHelpers.ClassParameter.from(WifiP2pDevice.class, bob));
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, devices));

        RecyclerView list = main.findViewById(ViewIds.peerList);
        MediaViewHolder row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (adapter.getItemViewType(p) == 11) {
                    row = (MediaViewHolder) adapter.createViewHolder(list, 11);
                    adapter.bindViewHolder(row, p);
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(row);
        assertEquals("Bob", row.title.getText().toString());

        row.button.performClick();
        assertEquals("02:00:00:00:00:42", DnsSdP2pManager.connected.deviceAddress);
        assertEquals(WpsInfo.PBC, DnsSdP2pManager.connected.wps.setup);
        main.onExit();
    }
}
