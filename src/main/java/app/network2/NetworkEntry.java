package app.network2;

import java.net.NetworkInterface;

/**
 * One network the device is on, or the key of one a chat was held on. A Wi-Fi network is known
 * by its BSSID and SSID; any other by its name, id and priority. index and signal are the first
 * and last address of its range as AddressHash ints.
 */
public class NetworkEntry implements NetworkInfo2 {
    private NetworkType type;
    private String name;
    private String bssid;
    private String ssid;
    private final int id;
    private final int priority;
    private int index;
    private int signal;
    private int flags;
    private NetworkInterface networkInterface;

    public NetworkEntry(NetworkType type, String name, String bssid, String ssid, int id, int priority) {
        this.type = type;
        this.name = name;
        this.bssid = bssid;
        this.ssid = ssid;
        this.id = id;
        this.priority = priority;
    }

    public void setRange(int index, int signal) {
        this.index = index;
        this.signal = signal;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public NetworkType getType() {
        return type;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean hasFlag(int flags) {
        return (this.flags & flags) == flags;
    }

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public String getInterfaceName() {
        return name;
    }

    @Override
    public int getMtu() {
        return priority;
    }

    @Override
    public int getRssi() {
        return id;
    }

    @Override
    public int getSignal() {
        return signal;
    }

    @Override
    public void setInfo(NetworkType type, String interfaceName, String bssid) {
        this.type = type;
        this.name = interfaceName;
        this.bssid = bssid;
    }

    @Override
    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    @Override
    public void setNetworkInterface(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    private boolean isWifi() {
        return type == NetworkType.WifiNetwork || type == NetworkType.WifiGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetworkEntry)) {
            return false;
        }
        NetworkEntry other = (NetworkEntry) o;
        if (isWifi() != other.isWifi()) {
            return false;
        }
        if (isWifi()) {
            return java.util.Objects.equals(bssid, other.bssid) && java.util.Objects.equals(ssid, other.ssid);
        }
        return java.util.Objects.equals(name, other.name) && id == other.id && priority == other.priority;
    }

    @Override
    public int hashCode() {
        return isWifi() ? java.util.Objects.hash(bssid, ssid) : java.util.Objects.hash(name, id, priority);
    }

    @Override
    public String toString() {
        return type + " " + (isWifi() ? ssid + "/" + bssid : name + "/" + id + "/" + priority);
    }
}
