/*
 * Assembles a complete server stack in one call: a packet resolver, a host, the TCP and UDP
 * transports, a request dispatcher and a component group. All of them are passed to a new
 * ServerController, whose constructor registers itself as the host's listener.
 */
package app.server;

import android.content.Context;

import app.devices2.DeviceRegistry;
import app.dispatch.ComponentGroup;
import app.dispatch.RequestDispatcher;
import app.net.ServerHost;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.peer.PeerStore;
import lookup.PacketResolver;
import transport.TcpServer;
import transport.UdpServer;

public abstract class ServerFactory {

    /**
     * Each call builds new instances, and instanceId is passed only to TcpServer; localId, this
     * device's handle, only to UdpServer.
     */
    public static ServerController createServers(
            Context context,
            long localId,
            byte instanceId,
            NetworkRegistry networkStatus,
            NetworkStateListener network,
            DeviceRegistry network2,
            PeerStore peers) {

        // Both transports share this one resolver instance, built over the same registries and
        // peer store.
        PacketResolver packetResolver =
                new PacketResolver(network, networkStatus, network2, peers);

        ServerHost serverManager =
                new ServerHost(context, networkStatus);

        TcpServer tcpServer = new TcpServer(instanceId, packetResolver);
        UdpServer udpServer = new UdpServer(packetResolver, localId);

        RequestDispatcher packetHandler = new RequestDispatcher();
        ComponentGroup sessionHandler = new ComponentGroup();

        // The returned controller has no state listener yet. One must be set before the first
        // state change reaches broadcastStateChanged.
        return new ServerController(
                context,
                serverManager,
                udpServer,
                tcpServer,
                packetHandler,
                sessionHandler);
    }
}
