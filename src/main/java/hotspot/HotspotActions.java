package hotspot;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import app.wifi.WifiNetwork;
import wifi.monitor.WifiConfigSnapshot;
import wifi.monitor.WifiConnectionInfo;

/**
 * The Wi-Fi connection: the current link, a requested one, and connecting to scanned networks.
 * {@link #ACTION_UPDATED} goes out over local broadcasts whenever either changes.
 */
public interface HotspotActions {

    String ACTION_UPDATED = HotspotActions.class.getName() + ":Updated";

    void refresh();

    WifiConfigSnapshot getPendingConnection();

    WifiConnectionInfo getCurrentConnection();

    boolean connect(ScanResult scanResult);

    boolean connectWithPassword(ScanResult scanResult, String password);

    WifiConfiguration createConfiguration(WifiNetwork network);

    boolean disable(int networkId);
}
