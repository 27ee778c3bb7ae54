package wifi.monitor;

import app.wifi.KeyManagement;
import app.wifi.SecurityType;

import org.joda.time.DateTime;

/**
 * Snapshot of the current Wi-Fi connection state.
 * <p>
 * Built by {@link WifiStateReader} and kept as the current connection
 * by {@link WifiConnectionMonitor}.
 * </p>
 */
public class WifiConnectionInfo {
    /**
     * Internal network ID assigned by the Wi-Fi manager.
     */
    public int networkId;

    /**
     * Currently connected SSID (Wi-Fi network name).
     */
    public String ssid;

    /**
     * Base station MAC address (unique per access point).
     */
    public String bssid;

    /**
     * Security type of the configured network.
     */
    public SecurityType security;

    /**
     * Key-management value taken from the matching scan result.
     */
    public KeyManagement signalLevel;

    /**
     * Time at which this state was recorded.
     */
    public DateTime connectedAt;

    /**
     * Set when a requested connection to this network was matched
     * and has not completed yet.
     */
    public boolean autoConnect;

    /**
     * Set while a change of this connection was requested and is still awaited.
     */
    public boolean retryRequested;

    /**
     * Interface name of the Wi-Fi link, if known.
     */
    public String interfaceName;

    /**
     * Current connection state reported by the Wi-Fi stack.
     */
    public ConnectionState state;

    /**
     * Wi-Fi connection lifecycle:
     * <ul>
     *   <li>{@code Connecting} – associating or authenticating.</li>
     *   <li>{@code Connected} – fully associated and authenticated.</li>
     *   <li>{@code Disconnected} – no active connection.</li>
     * </ul>
     */
    public enum ConnectionState {
        Connecting,
        Connected,
        /**
         * WifiConnectionMonitor turns a reading in this state into no connection, so a stored
         * current connection is only ever Connecting or Connected.
         */
        Disconnected
    }
}
