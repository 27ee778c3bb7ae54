package wifi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.TaskRunner;
import wifi.monitor.WifiConnectionMonitor;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {

    private Context context;
    private WifiManager wifiManager;
    private WifiConnectionMonitor monitor;
    private final FakeView view = new FakeView();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The platform answers an empty list when nothing was scanned.
        shadowOf(wifiManager).setScanResults(new ArrayList<>());
        monitor = new WifiConnectionMonitor(context, new TaskRunner());
        monitor.start();
    }

    @After
    public void tearDown() {
        monitor.stop();
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = capabilities;
        return result;
    }

    private WifiConfiguration saved(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    @Test
    public void securedNetworkIsJoinedWithItsPasswordThenWithTheSavedOne() {
        ScanResult home = scanResult("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        WifiConnectPresenter presenter = new WifiConnectPresenter(view, monitor);
        presenter.setScanResult(home);
        presenter.bindView();
        assertTrue(view.hintCleared);
        assertFalse(view.sectionHidden);
        assertEquals("HomeNet", view.ssid);

        view.password = "1234567";
        presenter.onPasswordChanged();
        assertFalse(view.connectEnabled);
        view.password = "12345678";
        presenter.onPasswordChanged();
        assertTrue(view.connectEnabled);

        presenter.onConnect();
        WifiConfiguration config = saved("HomeNet");
        assertNotNull(config);
        assertEquals("\"12345678\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("HomeNet", monitor.getPendingConnection().ssid);
        assertEquals(config.networkId, monitor.getPendingConnection().networkId);

        // Saved now: an empty password is enough and the stored configuration is used.
        FakeView again = new FakeView();
        WifiConnectPresenter second = new WifiConnectPresenter(again, monitor);
        second.setScanResult(home);
        second.bindView();
        assertFalse(again.hintCleared);
        again.password = "";
        second.onShow();
        assertTrue(again.connectEnabled);
        second.onConnect();
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        assertEquals("\"12345678\"", saved("HomeNet").preSharedKey);
    }

    @Test
    public void openNetworkNeedsNoPasswordAndUnsavedSecuredOneIsNotJoinedWithout() {
        WifiConnectPresenter presenter = new WifiConnectPresenter(view, monitor);
        presenter.setScanResult(scanResult("Cafe", "[ESS]"));
        presenter.bindView();
        assertTrue(view.sectionHidden);
        presenter.onShow();
        assertTrue(view.connectEnabled);
        presenter.onConnect();
        WifiConfiguration open = saved("Cafe");
        assertNotNull(open);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("Cafe", monitor.getPendingConnection().ssid);

        // A WEP network with nothing saved is refused by connect without a password.
        assertFalse(monitor.connect(scanResult("Old", "[WEP][ESS]")));
        assertNull(saved("Old"));
        assertTrue(monitor.connectWithPassword(scanResult("Old", "[WEP][ESS]"), "abcde"));
        assertEquals("\"abcde\"", saved("Old").wepKeys[0]);

        // Dropping the pending request clears it.
        assertTrue(monitor.disable(monitor.getPendingConnection().networkId));
        assertNull(monitor.getPendingConnection());
    }

    private static class FakeView implements WifiConnectPresenter.WifiConnectView {
        boolean connectEnabled;
        String password = "";
        boolean sectionHidden;
        boolean hintCleared;
        String ssid;

        public void setConnectEnabled(boolean enabled) { connectEnabled = enabled; }
        public String getPassword() { return password; }
        public void hidePasswordSection() { sectionHidden = true; }
        public void clearPasswordHint() { hintCleared = true; }
        public void showPassword() { }
        public void hidePassword() { }
        public void setSsid(String ssid) { this.ssid = ssid; }
    }
}
