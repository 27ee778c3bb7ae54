/*
 * Converts between network snapshots, NetworkConfig addresses and the string keys that identify
 * chats. toAddress reads a NetworkInfo2 into a NetworkConfig, encodeAddress writes that config as
 * a prefixed key, and parseAddress reads a key back. User chats use "users:<id>" keys instead.
 */
package app.peer.link;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import network.NetworkConfig;

abstract class PeerIdCodec {

    static String keyOf(NetworkInfo2 snapshot) {
        NetworkConfig config = toAddress(snapshot);
        return encodeAddress(config);
    }
    static String encodeAddress(NetworkConfig address) {
        // Wi-Fi keys put the SSID before the BSSID. The ip and wifi_unknown forms join name, netId
        // and priority, and wifi_unknown adds flags. Any other type, including an unset one, gives
        // null.
        if (address.type == NetworkConfig.NetworkType.wifi) {
            return "wifi:" + address.key + "/" + address.host;
        } else if (address.type == NetworkConfig.NetworkType.ip_network) {
            return "ip:" + address.name + "/" + address.netId + "/" + address.priority;
        } else if (address.type == NetworkConfig.NetworkType.wifi_unknown) {
            return "wifi_unknown:" + address.name + "/" + address.netId + "/" + address.priority + "/" + address.flags;
        }
        return null;
    }

    static String encodeUserId(long id) {
        return "users:" + id;
    }

    static String encodeUserKey(DeviceInfo user) {
        return "users:" + user.getId();
    }

    static NetworkConfig toAddress(NetworkInfo2 network) {
        NetworkConfig link = new NetworkConfig();
        // Unknown Wi-Fi and IP networks both store the interface name, the RSSI as netId and the
        // MTU as priority, and differ only in type. Wi-Fi networks and groups both become wifi
        // with BSSID as host and SSID as key. flags is never set here.
        if (network.getType() == NetworkInfo2.NetworkType.WifiNetworkUnknown) {
            link.type = NetworkConfig.NetworkType.wifi_unknown;
            link.name = network.getInterfaceName();
            link.netId = network.getRssi();
            link.priority = network.getMtu();
        } else if (network.getType() == NetworkInfo2.NetworkType.WifiNetwork || network.getType() == NetworkInfo2.NetworkType.WifiGroup) {
            link.type = NetworkConfig.NetworkType.wifi;
            link.host = network.getBssid();
            link.key = network.getSsid();
        } else {
            link.type = NetworkConfig.NetworkType.ip_network;
            link.name = network.getInterfaceName();
            link.netId = network.getRssi();
            link.priority = network.getMtu();
        }
        return link;
    }

    static NetworkConfig parseAddress(String remoteId) {
        NetworkConfig info1 = new NetworkConfig();
        // "wifi_unknown:" does not begin with "wifi:", so the first check cannot catch it. A key
        // with none of the three prefixes returns a config whose type is unset.
        if (remoteId.startsWith("wifi:")) {
            String rest = remoteId.substring(5);

            // The key ends at the last '/'. Everything before it, including further slashes,
            // becomes the key.
            int start = rest.lastIndexOf('/');
            if (start == -1) {
                return null;
            }
            info1.type = NetworkConfig.NetworkType.wifi;
            info1.key = rest.substring(0, start);
            info1.host = rest.substring(start + 1);

        } else if (remoteId.startsWith("ip:")) {
            String rest = remoteId.substring(3);

            // split drops trailing empty parts, so "ip:eth0/1/" has two parts and returns null. A
            // name containing '/' also changes the count. Parts that are not numbers make parseInt
            // throw.
            String[] parts = rest.split("/");
            if (parts.length != 3) {
                return null;
            }
            info1.type = NetworkConfig.NetworkType.ip_network;
            info1.name = parts[0];
            info1.netId = Integer.parseInt(parts[1]);
            info1.priority = Integer.parseInt(parts[2]);

        } else if (remoteId.startsWith("wifi_unknown:")) {
            String rest = remoteId.substring(13);

            // Needs exactly four parts. Non-numeric parts make parseInt throw, just as in the ip
            // branch.
            String[] parts = rest.split("/");
            if (parts.length != 4) {
                return null;
            }
            info1.type = NetworkConfig.NetworkType.wifi_unknown;
            info1.name = parts[0];
            info1.netId = Integer.parseInt(parts[1]);
            info1.priority = Integer.parseInt(parts[2]);
            info1.flags = Integer.parseInt(parts[3]);
        }
        return info1;
    }

}
