/*
 * Keeps the network chosen by interface name and drives a NetworkInfoView. render() either reports
 * that nothing is selected or shows the network and hides the connect button for any Wi-Fi type,
 * or for a network the registry already contains. connect() adds the selected interface to the
 * preferences. Until selectNetwork finds a match, render() takes the empty path and connect() does
 * nothing.
 */
package app.netinfo;

import app.common.AppPreferences;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;

public class NetworkInfoPresenter {
    private final NetworkRegistry networkSource;
    private final AppPreferences actions;
    private final NetworkInfoView view;
    private NetworkInfo2 selectedNetwork;
    /**
     * True when the registry's containsNetwork reports the chosen network; it hides the connect
     * button whatever the type.
     */
    private boolean wifiWarning;

    public NetworkInfoPresenter(NetworkInfoView view, NetworkRegistry networkSource, AppPreferences actions) {
        this.view = view;
        this.networkSource = networkSource;
        this.actions = actions;
    }

    public void render() {
        if (selectedNetwork == null) {
            view.showEmpty();
        } else {
            view.showNetwork(selectedNetwork.getInterfaceName(), selectedNetwork.getType(), selectedNetwork.getRssi(), selectedNetwork.getPriority());

            // Four Wi-Fi types are listed; any other type shows the button unless wifiWarning is
            // set.
            if (wifiWarning || selectedNetwork.getType() == NetworkInfo2.NetworkType.WifiNetwork ||
                    selectedNetwork.getType() == NetworkInfo2.NetworkType.WifiNetworkUnknown ||
                    selectedNetwork.getType() == NetworkInfo2.NetworkType.WifiTethering ||
                    selectedNetwork.getType() == NetworkInfo2.NetworkType.WifiOther)
                view.hidePositiveButton();
        }
    }

    public void selectNetwork(String addr) {
        // The first network whose name equals addr wins. With no match, including a null addr, the
        // earlier selection and flag stay as they were.
        for (NetworkInfo2 n : networkSource.getNetworks()) {
            if (n.getInterfaceName().equals(addr)) {
                selectedNetwork = n;
                wifiWarning = networkSource.containsNetwork(n);
                break;
            }
        }
    }

    public void connect() {
        if (selectedNetwork == null) return;
        actions.addInterface(selectedNetwork.getInterfaceName());
    }

    public interface NetworkInfoView {
        void showEmpty();

        void showNetwork(String ipAdr, NetworkInfo2.NetworkType type, int rssi, int priority);

        void hidePositiveButton();
    }
}
