package app.tethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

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
      // wins. The matched network's IP address goes into ssid, which the adapter uses to tell a
      // pending connection from a completed one.
      for (NetworkInfo2 network : networkSource.getEnabledNetworks()) {
        if (network.getType() == NetworkType.WifiNetwork) {
          if (network.getBssid() != null && network.getSsid().equals(connection.bssid)) {
            connectedNetwork.ssid = network.getIpAddress();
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
    throw null;
  }

  public void onNetworkInfoClicked(FileInfo network) {
    view.showNetworkInfoDialog(network.path);
  }

  public void onEnableClicked() {
    throw null;
  }

  public void onHotspotConfigClicked() {
    view.showWifiApConfigDialog();
  }

  public void onDisableClicked() {
    throw null;
  }

  public void attachContext(Context context) {
    this.context = context;
  }

  public void unregisterReceiver() {
    // Must run with the same context used in registerReceiver so the same LocalBroadcasts instance
    // removes the receiver.
    LocalBroadcasts.getInstance(context).unregisterReceiver(receiver);
  }

  public void onNetworkConnectClicked(FileInfo network) {
    throw null;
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

  public void onRetryClicked() {
    throw null;
  }

  public void onHotspotToggle() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      throw null;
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
   * Implemented by NetworkManagerFragment to show dialogs.
   */
  public interface TetheringView {
    void showWifiApConfigDialog();

    void showNetworkInfoDialog(String network);
  }
}
