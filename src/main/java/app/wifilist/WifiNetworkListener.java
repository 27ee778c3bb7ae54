package app.wifilist;

/**
 * Listener for the Wi-Fi network list that TetheringPresenter is handed; it calls no member of it.
 */
public interface WifiNetworkListener {
}
