/*
 * Builds a PeerStoreImpl from new components on each call. A PeerTable wraps a fresh ChannelIndex,
 * PeerRegistry, UserIndex and StateTracker are built from the context, and a new ServiceRegistry
 * serves as per-network history.
 */
package app.peer;

import android.content.Context;

import app.registry.ServiceRegistry;
import net.draverix.ChannelIndex;
import net.draverix.PeerTable;
import peers.PeerRegistry;
import users.UserIndex;
import states.StateTracker;

public abstract class PeerStoreFactory{

    public static PeerStore create(Context context){
        ChannelIndex channelIndex = new ChannelIndex();
        PeerTable peerFactory = new PeerTable(channelIndex);
        PeerRegistry cache = new PeerRegistry(context);
        UserIndex userIndex = new UserIndex(context);
        StateTracker stateTracker = new StateTracker(context);
        ServiceRegistry peerHistory = new ServiceRegistry();

        return new PeerStoreImpl(peerFactory, cache, userIndex, stateTracker, peerHistory);
    }

}
