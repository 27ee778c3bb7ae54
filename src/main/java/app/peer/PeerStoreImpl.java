/*
 * Implements PeerStore on top of five collaborators. PeerTable creates peers and resolves ids, and
 * PeerRegistry holds the cached set and join times. UserIndex maps users to peers, StateTracker
 * keeps each peer's state and last update, and ServiceRegistry groups peers by network. Storing a
 * peer touches the registry, user index and history together, remove undoes all three, and
 * updateState chooses between them from the state byte. Nearly every method is synchronized on the
 * store, so these multi-step updates do not interleave with other synchronized calls.
 */
package app.peer;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.registry.ServiceRegistry;
import net.draverix.PeerTable;
import peers.PeerRegistry;
import users.UserIndex;
import states.StateTracker;

public class PeerStoreImpl implements PeerStore{

    private final PeerTable peerFactory;
    private final PeerRegistry cache;
    private final UserIndex userIndex;
    private final StateTracker stateTracker;
    private final ServiceRegistry history;

    public PeerStoreImpl(PeerTable peerFactory, PeerRegistry cache, UserIndex userIndex,
    StateTracker stateTracker, ServiceRegistry history){
        this.peerFactory = peerFactory;
        this.cache = cache;
        this.userIndex = userIndex;
        this.stateTracker = stateTracker;
        this.history = history;
    }

    /**
     * Returns null when the tracker has no state for the peer; lastSeen comes from the tracker and
     * may itself be null.
     */
    @Override
    public synchronized PeerEntry getEntry(Peer peer){
        PeerState state = stateTracker.getState(peer);
        if(state == null)
            return null;

        DateTime lastSeen = stateTracker.getLastUpdate(peer);
        return new PeerEntry(peer, state, lastSeen);
    }

    @Override
    public synchronized boolean isStored(Peer peer){
        return cache.hasPeer(peer);
    }

    /**
     * The registry hands back the peers it removed for this network. Each is also dropped from the
     * user index before the network's history key is removed.
     */
    @Override
    public synchronized void removeAllFor(NetworkInfo2 network){
        List<Peer> peers = cache.removePeersOf(network);
        for(Peer peer : peers)
            userIndex.remove(peer);

        history.removeKey(network);
    }

    /**
     * Reverses evict by dropping the peer from the registry, user index and network history; its
     * tracked state is left in place.
     */
    @Override
    public synchronized void remove(Peer peer){
        cache.removePeer(peer);
        userIndex.remove(peer);

        history.removeService(peer);
    }

    /**
     * Join time as held by the registry, separate from the tracker's last update returned by
     * getLastSeen.
     */
    @Override
    public synchronized DateTime getTimestamp(Peer peer){
        return cache.getJoinTime(peer);
    }

    @Override
    public synchronized Peer findByUser(DeviceInfo user){
        return findMostRecent(user);
    }

    @Override
    public synchronized PeerState getPeerState(Peer peer){
        return stateTracker.getState(peer);
    }

    /**
     * Reads the network history, not the registry.
     */
    @Override
    public synchronized List getPeersOf(NetworkInfo2 network){
        return history.getServices(network);
    }

    @Override
    public synchronized boolean hasUser(DeviceInfo user){
        return userIndex.contains(user);
    }

    @Override
    public synchronized Peer createPeer(NetworkInfo2 network, InetAddress address, int port,
    int tcpPort, DeviceInfo user, byte major, byte minor){
        return peerFactory.obtain(network, address, port, tcpPort, user, major, minor);
    }

    /**
     * Stores the peer in the registry, user index and network history; remove is its inverse.
     */
    @Override
    public synchronized void evict(Peer peer){
        cache.addPeer(peer);
        userIndex.add(peer);

        history.addService(peer);
    }

    @Override
    public synchronized List getAllPeers(){
        return userIndex.getAll();
    }

    @Override
    public synchronized Peer findById(int id){
        return peerFactory.getEntry(id);
    }

    @Override
    public synchronized List getCachedPeers(){
        return cache.getPeers();
    }

    /**
     * Same as getEntry, applied to the user's most recent peer; null when the user has no peers or
     * that peer has no state.
     */
    @Override
    public synchronized PeerEntry getLatestEntry(DeviceInfo user){
        Peer peer = findMostRecent(user);
        if(peer == null)
            return null;

        PeerState state = stateTracker.getState(peer);
        if(state == null)
            return null;

        DateTime lastSeen = stateTracker.getLastUpdate(peer);
        return new PeerEntry(peer, state, lastSeen);
    }

    /**
     * A state byte of 1 stores the peer through evict, and any other value removes it. The state
     * is recorded afterwards either way, so a peer removed with state 0 still answers
     * getPeerState.
     */
    @Override
    public synchronized void updateState(Peer peer, PeerState state){
        if(state.state == 1)
            evict(peer);
        else remove(peer);

        stateTracker.setState(peer, state);
    }

    /**
     * Collects the users of the network's history peers in a HashSet, so duplicates collapse by
     * DeviceInfo equality and the returned order is unspecified.
     */
    @Override
    public List getUniqueUsers(NetworkInfo2 network){
        List<Peer> peers = history.getServices(network);
        Set<DeviceInfo> set = new HashSet<DeviceInfo>();
        for(Peer peer : peers)
            set.add(peer.getUser());

        return new LinkedList<DeviceInfo>(set);
    }

    @Override
    public synchronized boolean isEmpty(){
        return cache.isEmpty();
    }

    @Override
    public synchronized DateTime getLastSeen(Peer peer){
        return stateTracker.getLastUpdate(peer);
    }

    // Returns the user's peer with the latest update; peers without an update time sort first.
    public synchronized Peer findMostRecent(DeviceInfo user){
        List<Peer> peers = userIndex.getPeersForUser(user);
        if(peers.size() == 0)
            return null;

        // Sorts ascending by last update with nulls first; Collections.sort is stable, so ties
        // keep index order and the last element wins. With A unset, B at 10:00 and C at 11:00 the
        // order is A, B, C and C is returned.
        Collections.sort(peers, new Comparator<Peer>(){
            @Override
            public int compare(Peer peer, Peer peer2){
                DateTime first = stateTracker.getLastUpdate(peer);
                if(first == null)
                    return stateTracker.getLastUpdate(peer2) == null ? 0 : -1;

                DateTime second = stateTracker.getLastUpdate(peer2);
                if(second == null)
                    return 1;

                return first.compareTo(second);
            }

        });

        return peers.get(peers.size() - 1);
    }

}
