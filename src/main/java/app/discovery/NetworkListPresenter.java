/*
 * Turns the registry's network list into display rows for NetworkListView, skipping loopback
 * interfaces and any network the registry already contains, and turns a tapped row back into an
 * interface name for showNetworkDialog.
 */
package app.discovery;

import java.util.LinkedList;
import java.util.List;

import app.model.FileInfo;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;

public class NetworkListPresenter {
  private NetworkRegistry discovery;
  private NetworkListView view;

  public NetworkListPresenter(NetworkListView view, NetworkRegistry d) {
    this.view = view;
    discovery = d;
  }

  public void loadNetworks() {
    final List networks = discovery.getNetworks();
    final List list = new LinkedList<>();
    for (NetworkInfo2 n : (List<NetworkInfo2>) networks) {
      // Example: of three networks, one loopback, one the registry contains and one it does not,
      // only the last yields a row.
      if (n.getType() != NetworkInfo2.NetworkType.Loopback && !discovery.containsNetwork(n)) {
        // FileInfo fields are reused for display: path holds the interface name, info the type and
        // size the RSSI.
        final FileInfo info = new FileInfo();
        info.path = n.getInterfaceName();
        info.info = n.getType();
        info.size = n.getRssi();
        info.name = "";
        list.add(info);
      }
    }
    view.showNetworks(list);
  }

  public void selectNetwork(FileInfo address) {
    view.showNetworkDialog(address.path);
  }

  public interface NetworkListView {
    void showNetworkDialog(String address);
    void showNetworks(List items);
  }
}
