package wifi.monitor;

import app.wifi.KeyManagement;
import app.wifi.SecurityType;
import app.wifi.WifiNetwork;

/**
 * Snapshot of a requested Wi-Fi connection inside {@link WifiConnectionMonitor}.
 * <p>
 * When a connection attempt is started, a {@code WifiConfigSnapshot}
 * represents the target network until a {@link WifiConnectionInfo}
 * with the same network ID is observed.
 * </p>
 */
public class WifiConfigSnapshot {
    /**
     * The network’s internal ID.
     */
    public int networkId;

    /**
     * SSID (Wi-Fi network name).
     */
    public String ssid;

    /**
     * BSSID (access point MAC address).
     */
    public String bssid;

    /**
     * Security configuration type.
     */
    public SecurityType security;

    /**
     * Key-management value of the network.
     */
    public KeyManagement signalLevel;

    /**
     * Creates a snapshot from an existing {@link WifiNetwork}.
     *
     * @param source the source {@link WifiNetwork} representing
     *               the desired connection parameters
     */
    public WifiConfigSnapshot(WifiNetwork source) {
        // WifiConnectionMonitor matches this networkId against the current connection to decide
        // when the request has been fulfilled.
        this.networkId = source.networkId;
        this.ssid = source.ssid;
        this.bssid = source.bssid;
        // The source's securityType and keyManagement are stored under security and signalLevel.
        this.security = source.securityType;
        this.signalLevel = source.keyManagement;
    }
}
