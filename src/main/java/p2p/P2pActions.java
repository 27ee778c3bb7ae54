package p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;

import java.util.List;

import app.wifidirect2.PeerInfo;

/**
 * Wi-Fi Direct: peer discovery through the DNS-SD service, connecting and the own group.
 * ACTION_CONNECTION_CHANGED and ACTION_PEERS_CHANGED go out over local broadcasts.
 */
public interface P2pActions {

    String ACTION_CONNECTION_CHANGED = P2pActions.class.getName() + ":ConnectionChanged";
    String ACTION_PEERS_CHANGED = P2pActions.class.getName() + ":PeersChanged";

    void restartScan();

    void connect(WifiP2pDevice device);

    List getPeers();

    void startFastScan();

    void scan();

    void createGroup();

    WifiP2pGroup getGroup();

    void removeGroup();

    PeerInfo findPeer(String name, long timeout);
}
