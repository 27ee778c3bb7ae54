/*
 * Wires one session around a single ServerController built by ServerFactory from the given ids,
 * registries and stores. That controller is shared by a HandshakeDispatcher, a SessionHandler and
 * the DefaultSession, and localId and capabilities go to all three builders. The SessionHolder
 * wraps the SessionHandler. Each call creates new dispatcher, handler, holder and session objects,
 * and the session starts in Stopped.
 */
package app.session3;

import android.content.Context;

import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.devices2.DeviceRegistry;
import app.peer.PeerStore;
import app.server.ServerController;
import app.server.ServerFactory;
import handshake.HandshakeDispatcher;
import sessionstate.SessionHandler;
import sessionstate.SessionHolder;

public abstract class SessionFactory {
    public static Session create(Context context, long localId, byte capabilities, NetworkRegistry peerStore, NetworkStateListener groupHandler, DeviceRegistry deviceHandlerId, PeerStore peerList) {
        ServerController servers = ServerFactory.createServers(context, localId, capabilities, peerStore, groupHandler, deviceHandlerId, peerList);
        HandshakeDispatcher sessionSettings = new HandshakeDispatcher(servers, localId, capabilities);
        SessionHandler sessionHandler = new SessionHandler(localId, capabilities, servers);
        SessionHolder sessionStatus = new SessionHolder(sessionHandler);
        Session session = new DefaultSession(context, servers, sessionSettings, sessionHandler, sessionStatus);
        return session;
    }
}
