/*
 * A group the snapshot lists peers under: a hotspot, a Wi-Fi Direct group or a network interface,
 * with its interface, connection flag and member PeerInfo list. groupIndex is -1 unless setHotspot
 * assigns it.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pGroup;

import java.util.LinkedList;
import java.util.List;

import app.network2.NetworkInfo2;

public class PeerRecord {
    public PeerType type;
    public String name;
    public int groupIndex = -1;
    public String passphrase;
    public String networkInterface;
    public NetworkInfo2 interfaceInfo;
    public boolean connected;
    public android.net.wifi.p2p.WifiP2pGroup group;
    public List peers = new LinkedList(); // PeerInfo

    public enum PeerType {
        Hotspot,
        WirelessGroup,
        NetInterface,
    }
}
