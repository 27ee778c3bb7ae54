/*
 * Contract for a store of peers. It creates them, finds them by user or id, tracks their state and
 * timestamps, and lists them per network.
 */
package app.peer;

import java.net.InetAddress;
import java.util.List;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;

public interface PeerStore{

    /**
     * Each event key is this interface's fully qualified name, a colon and the event name.
     */
    String PEER_ONLINE_CHANGED = PeerStore.class.getName() + ":PeerOnlineChanged";
    String USER_ONLINE_CHANGED = PeerStore.class.getName() + ":UserOnlineChanged";
    String PEER_STATE_CHANGED = PeerStore.class.getName() + ":PeerStateChanged";

    Peer findByUser(DeviceInfo user);

    boolean hasUser(DeviceInfo user);

    boolean isStored(Peer peer);

    Peer createPeer(NetworkInfo2 network, InetAddress address, int port, int tcpPort, DeviceInfo user,
    byte major, byte minor);

    PeerEntry getEntry(Peer peer);

    PeerEntry getLatestEntry(DeviceInfo user);

    Peer findById(int id);

    PeerState getPeerState(Peer peer);

    void updateState(Peer peer, PeerState state);

    void remove(Peer peer);

    void evict(Peer peer);

    DateTime getLastSeen(Peer peer);

    DateTime getTimestamp(Peer peer);

    List getCachedPeers();

    List getAllPeers();

    List getPeersOf(NetworkInfo2 network);

    void removeAllFor(NetworkInfo2 network);

    List getUniqueUsers(NetworkInfo2 network);

    boolean isEmpty();

}
