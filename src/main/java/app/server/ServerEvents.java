/*
 * Defines a broadcast action for state changes, built from this interface's class name, and the
 * per-datagram and per-connection listener contract.
 */
package app.server;

import app.peer.Peer;

public interface ServerEvents {

    String stateChangedAction =
            ServerEvents.class.getName() + ":ServersStateChanged";

    void addListener(PacketListener listener);
    ServerState getState2();

    interface PacketListener {
        void onDatagramReceived(Peer peer, int origin);
        void onSocketConnected(Peer peer, int origin);
    }
}
