package app.tethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.broadcast.LocalBroadcasts;
import app.common.AppPreferences;
import hotspot.HotspotActions;
import app.media.DisplayUtils;
import app.model.FileInfo;
import app.network2.NetworkInfo2;
import app.network2.NetworkInfo2.NetworkType;
import app.network2.NetworkRegistry;
import app.tetherlist.TetheringNetworkListener;
import app.wifilist.WifiNetworkListener;
import wifi.monitor.WifiConfigSnapshot;
import wifi.monitor.WifiConnectionInfo;

/** Presenter for {@link NetworkManagerFragment}. */
public class TetheringPresenter {
  private final TetheringView view;
  private final HotspotActions connectionManager;

  private final NetworkRegistry networkSource;

  private final AppPreferences hotspotController;

  private Context context;

  /**
   * Every registered action triggers the same full refresh. The intent's contents are never read.
   */
  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          refreshStatus();
        }
      };

  public TetheringPresenter(
      TetheringView view,
      HotspotActions wifiConnectionManager,
      WifiNetworkListener wifiNetworkListener,
      TetheringNetworkListener tetheringNetworkListener,
      NetworkRegistry networkSource,
      AppPreferences hotspotController) {
    this.view = view;
    this.connectionManager = wifiConnectionManager;
    this.networkSource = networkSource;
    this.hotspotController = hotspotController;
  }

  /**
   * Builds the status item for the current connection and the one for the saved config. A missing
   * connection or config leaves that item null.
   */
  private void refreshStatus() {
    NetworkAdapter.StatusItem connectedNetwork = null;
    NetworkAdapter.StatusItem savedNetwork = null;

    WifiConnectionInfo connection = connectionManager.getCurrentConnection();
    if (connection != null) {
      connectedNetwork = new NetworkAdapter.StatusItem();
      connectedNetwork.index = connection.networkId;
      connectedNetwork.title = connection.ssid;
      connectedNetwork.subtitle =
          DisplayUtils.getSecurityLabel(context, connection.security, connection.signalLevel);
      connectedNetwork.state = connection.state;
      connectedNetwork.disabled = connection.retryRequested;

      // Only enabled WifiNetwork entries with a non-null BSSID are considered, and the first match
      // wins. The matched network's interface name goes into ssid, which the adapter uses to tell a
      // pending connection from a completed one.
      for (NetworkInfo2 network : networkSource.getEnabledNetworks()) {
        if (network.getType() == NetworkType.WifiNetwork) {
          if (network.getBssid() != null && network.getBssid().equals(connection.bssid)) {
            connectedNetwork.ssid = network.getInterfaceName();
            break;
          }
        }
      }
    }

    WifiConfigSnapshot config = connectionManager.getPendingConnection();
    if (config != null) {
      savedNetwork = new NetworkAdapter.StatusItem();
      savedNetwork.index = config.networkId;
      savedNetwork.title = config.ssid;
      savedNetwork.subtitle = DisplayUtils.getSecurityLabel(context, config.security, config.signalLevel);
      // A saved config is always shown as Connecting, whatever its actual state.
      savedNetwork.state = WifiConnectionInfo.ConnectionState.Connecting;
    }

    // The hotspot row, the connection rows, then the other networks (as the network list dialog
    // shows them: not loopback, not enabled yet) and the row that adds a network.
    List items = new ArrayList();
    items.add(new NetworkAdapter.DeviceItem() {});
    items.add(2);
    if (connectedNetwork != null) {
      items.add(connectedNetwork);
    }
    if (savedNetwork != null) {
      items.add(savedNetwork);
    }
    for (NetworkInfo2 network : networkSource.getNetworks()) {
      if (network.getType() != NetworkType.Loopback && !networkSource.containsNetwork(network)) {
        NetworkAdapter.WifiNetworkItem item = new NetworkAdapter.WifiNetworkItem() {};
        item.network = new FileInfo();
        item.network.path = network.getInterfaceName();
        item.network.info = network.getType();
        item.network.size = network.getRssi();
        item.network.name = network.getSsid();
        items.add(item);
      }
    }
    items.add(3);
    view.showItems(items);
  }

  public void onNetworkInfoClicked(FileInfo network) {
    view.showNetworkInfoDialog(network.path);
  }

  public void onEnableClicked() {
    view.showWifiApConfigDialog();
  }

  public void onHotspotConfigClicked() {
    view.showWifiApConfigDialog();
  }

  /** The add-network rows open the system's Wi-Fi settings, as the screen's menu does. */
  public void onDisableClicked() {
    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
  }

  public void attachContext(Context context) {
    this.context = context;
  }

  public void unregisterReceiver() {
    // Must run with the same context used in registerReceiver so the same LocalBroadcasts instance
    // removes the receiver.
    LocalBroadcasts.getInstance(context).unregisterReceiver(receiver);
  }

  /** The app talks on the network from now on, as Connect in the network info dialog does. */
  public void onNetworkConnectClicked(FileInfo network) {
    hotspotController.addInterface(network.path);
  }

  public void onNetworkSelected(FileInfo network) {
    view.showNetworkInfoDialog(network.path);
  }

  public void onStatusClicked(NetworkAdapter.StatusItem status) {
    // Drops the network by the id copied from the connection or the saved config.
    connectionManager.disable(status.index);
  }

  public void onDeviceInfoClicked(NetworkAdapter.DeviceItem deviceItem) {
    view.showNetworkInfoDialog(deviceItem.ssid);
  }

  /** Re-reads the connection; its update broadcast refreshes the screen. */
  public void onRetryClicked() {
    connectionManager.refresh();
  }

  public void onHotspotToggle() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android 8.0 apps cannot configure the hotspot: the system's settings do.
      context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    } else {
      // Below Android 8.0, open the configuration dialog
      view.showWifiApConfigDialog();
    }
  }

  public void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    // Two literal action names plus three constants. Any one of them refreshes the screen.
    filter.addAction("tetheringActionChanged");
    filter.addAction("tetheringStateChanged");
    filter.addAction(HotspotActions.ACTION_UPDATED);
    filter.addAction(NetworkRegistry.ACTION_NETWORKS_CHANGED);
    filter.addAction(NetworkRegistry.ACTION_ENABLED_NETWORKS_CHANGED);
    LocalBroadcasts.getInstance(context).registerReceiver(receiver, filter);

    // Refreshes right away so the list doesn't wait for the first broadcast.
    refreshStatus();
  }

  public void onStatusInfoClicked(NetworkAdapter.StatusItem status) {
    view.showNetworkInfoDialog(status.ssid);
  }

  /**
   * Implemented by NetworkManagerFragment to show the rows and dialogs.
   */
  public interface TetheringView {
    void showWifiApConfigDialog();

    void showNetworkInfoDialog(String network);

    void showItems(List items);
  }
}
