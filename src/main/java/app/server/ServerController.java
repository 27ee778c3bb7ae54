/*
 * Drives a UDP server and a TCP server behind one host through the phases held in a ServerState.
 * That state is never edited in place; each transition builds a new one under the controller's
 * monitor, swaps it in, then notifies the state listener and sends a local broadcast. The host's
 * accept and packet events go straight to the transports. Its restart event records Started and
 * installs handlers that tell packet listeners first and then dispatch. Its stop event either
 * restarts the host on the stored ports or settles on Stopped.
 */
package app.server;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.ComponentGroup;
import app.dispatch.RequestDispatcher;
import app.net.ClientStatus;
import app.net.ServerHost;
import app.net.ServerStatus;
import app.peer.Peer;
import transport.TcpServer;
import transport.UdpServer;

public class ServerController implements ServerControl {

    private final Context context;
    private final ServerHost serverManager;
    private final UdpServer udpServer;
    private final TcpServer tcpServer;
    private final RequestDispatcher packetHandler;
    private final ComponentGroup sessionHandler;
    /**
     * Copy-on-write, so the transport handlers can iterate it without the controller's lock, each
     * loop seeing a snapshot while addListener appends.
     */
    private final List<ServerEvents.PacketListener> listeners =
            new CopyOnWriteArrayList<>();
    private StateListener stateListener;
    /**
     * Replaced on each transition and never modified by the controller, so an instance returned by
     * getState is not changed by later transitions.
     */
    private ServerState state;

    public ServerController(Context context,
                            ServerHost serverManager,
                            UdpServer udpServer,
                            TcpServer tcpServer,
                            RequestDispatcher packetHandler,
                            ComponentGroup sessionHandler) {

        state = new ServerState();
        this.context = context;
        this.serverManager = serverManager;
        this.udpServer = udpServer;
        this.tcpServer = tcpServer;
        this.packetHandler = packetHandler;
        this.sessionHandler = sessionHandler;

        serverManager.setListener(new ServerHost.Listener() {
            @Override
            public void onStart(
                    ServerHost sender,
                    ClientStatus client,
                    ServerStatus server) {
                onPortsRefreshed(client, server);
            }

            @Override
            public void onAccept(ServerHost sender, Socket socket) {
                tcpServer.accept(socket);
            }

            @Override
            public void onPacket(ServerHost sender,
                                 DataInputStream data,
                                 InetAddress address,
                                 DatagramSocket port) {
                udpServer.handlePacket(data, address, port);
            }

            @Override
            public void onStop(ServerHost sender) {
                // The outcome depends on the phase at that moment: Restarting starts the host
                // again, and any other phase ends in Stopped.
                onRestartRequested();
            }

            @Override
            public void onRestart(
                    ServerHost sender,
                    ClientStatus client,
                    ServerStatus server) {
                onStartRequested(client, server);
            }
        });
    }

    /**
     * setStateListener must have run first, because the listener is called without a null check.
     * The listener is called before the broadcast intent is sent.
     */
    private void broadcastStateChanged() {
        stateListener.onStateChanged(this);

        Intent intent = new Intent(ServerEvents.stateChangedAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Records Started with ports -1, endpoints built from the two retry counts, and a PortsBound
     * binding over the given statuses. It then installs new handlers on both transports. The
     * dispatcher is started and the components are shown only when the previous phase was Starting
     * or Restarting.
     */
    private void onStartRequested(ClientStatus client, ServerStatus server) {

        ServerState.ServerPhase prevPhase;

        synchronized (this) {
            prevPhase = state.status.phase;
            ServerState newState = new ServerState();

            newState.status = ServerState.Status.started();
            newState.endpoints = new Endpoints(
                    client.retryCount,
                    server.retryCount);
            newState.portBinding =
                    PortBinding.portsBound(client, server);
            state = newState;
        }

        // The handlers are installed after the state swap and outside the lock.
        tcpServer.setHandler(new TcpServer.ConnectionHandler() {

            @Override
            public boolean onConnection(
                    TcpServer sender,
                    Socket socket,
                    DataInputStream input,
                    DataOutputStream output,
                    Peer peer,
                    int peerId) {

                // Listeners hear of the connection before the dispatcher handles it.
                for (ServerEvents.PacketListener listener : listeners) {
                    listener.onSocketConnected(peer, peerId);
                }

                // The dispatcher's boolean is handed back to the TCP server as the result for this
                // connection.
                return packetHandler.dispatch(
                        socket, input, output, peer, peerId);
            }

            @Override
            public void onStopped(TcpServer sender) {

            }
        });

        udpServer.setHandler(new UdpServer.DatagramHandler() {
            @Override
            public void onDatagram(
                    UdpServer sender,
                    DatagramSocket socket,
                    DataInputStream input,
                    Peer peer,
                    int peerId) {

                // Datagrams follow the same order: listeners first, then the dispatcher.
                for (ServerEvents.PacketListener listener : listeners) {
                    listener.onDatagramReceived(peer, peerId);
                }

                packetHandler
                        .dispatchDatagram(socket, input, peer, peerId);
            }
        });

        // onShown gets true after Restarting and false after Starting. From any other phase, such
        // as Stopped, neither the components nor the dispatcher are called.
        if (prevPhase == ServerState.ServerPhase.Starting) {
            sessionHandler.onShown(false);
            packetHandler.start();
        } else if (prevPhase == ServerState.ServerPhase.Restarting) {
            sessionHandler.onShown(true);
            packetHandler.start();
        }

        broadcastStateChanged();
    }

    /**
     * prevPhase is read under the lock. The new state is stopped, keeps endpoints, and
     * takes the binding from the given statuses.
     */
    private void onPortsRefreshed(ClientStatus client, ServerStatus server) {
        ServerState.ServerPhase prevPhase;

        synchronized (this) {
            prevPhase = state.status.phase;
            ServerState newState = new ServerState();

            newState.status = ServerState.Status.stopped();
            newState.endpoints = state.endpoints;
            newState.portBinding =
                    PortBinding.portsReset(client, server);
            state = newState;
        }

        // Uses the same phase check as the start path but only reports focus to the components;
        // the dispatcher is neither started nor stopped here.
        if (prevPhase == ServerState.ServerPhase.Starting) {
            sessionHandler.onFocusChanged(false);

        } else if (prevPhase == ServerState.ServerPhase.Restarting) {
            sessionHandler.onFocusChanged(true);
        }

        broadcastStateChanged();
    }

    private synchronized void onRestartRequested() {
        if (this.state.status.phase == ServerState.ServerPhase.Restarting) {
            synchronized (this) {
                // Restarting holds the ports saved by onPortsBound. The host is started on them,
                // and the phase stays Restarting with a BindingPorts binding until a later host
                // callback moves it on.
                serverManager.start(
                        state.status.port,
                        state.status.secondPort);

                ServerState newState = new ServerState();

                newState.status = ServerState.Status
                        .restarting(state.status.port, state.status.secondPort);

                newState.endpoints = state.endpoints;

                newState.portBinding =
                        PortBinding.bindingPorts(
                                state.status.port,
                                state.status.secondPort);

                state = newState;
            }
            broadcastStateChanged();

        } else {

            // Any other phase, including Stopping after stop, settles on Stopped with the
            // endpoints kept.
            synchronized (this) {
                ServerState newState = new ServerState();

                newState.status = ServerState.Status.stopped();
                newState.endpoints = state.endpoints;
                // takes the fresh default settings of the new state, not the old ones
                newState.portBinding =
                        PortBinding.portsNotBound(
                                newState.portBinding.udpSettings,
                                newState.portBinding.tcpSettings);

                state = newState;
            }
            broadcastStateChanged();
        }
    }

    @Override
    public synchronized void addListener(ServerEvents.PacketListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void onPortsBound(int firstServerPort, int secondServerPort) {
        // The binding phase decides the action, not the server phase. Bound ports are torn down
        // for a rebind, unbound ports are bound now, and a binding already in BindingPorts or
        // UnbindingPorts makes the call a no-op.
        PortBinding.BindingPhase bindingPhase = state.portBinding.phase;

        if (bindingPhase == PortBinding.BindingPhase.PortsBound) {
            ServerState newState = new ServerState();

            newState.status = ServerState.Status
                    .restarting(firstServerPort, secondServerPort);

            newState.endpoints = state.endpoints;
            newState.portBinding =
                    PortBinding.unbindingPorts(
                            state.status.port,
                            serverManager.getClientStatus(),
                            state.status.secondPort,
                            serverManager.getServerStatus());
            state = newState;

            // The new state is broadcast before the components are hidden and the transports and
            // host are stopped. If the host then reports onStop, onRestartRequested finds
            // Restarting and starts the host on the requested ports.
            broadcastStateChanged();

            sessionHandler.onHidden(true);
            tcpServer.stop();
            udpServer.stop();
            serverManager.stop();

        } else if (bindingPhase == PortBinding.BindingPhase.PortsNotBound) {
            // If the start fails, the state is left unchanged and nothing is broadcast.
            if (!serverManager.start(firstServerPort, secondServerPort))
                return;

            ServerState newState = new ServerState();

            newState.status = ServerState.Status
                    .restarting(firstServerPort, secondServerPort);

            newState.endpoints = state.endpoints;
            newState.portBinding =
                    PortBinding.bindingPorts(
                            firstServerPort,
                            secondServerPort);

            state = newState;
            broadcastStateChanged();
        }
    }

    @Override
    public synchronized void onPortsRebound(int firstServerPort, int secondServerPort) {
        // Ignores the current binding and starts the host directly. Only if that succeeds does it
        // call destroyAll and record Starting, so a later onStartRequested shows the components
        // with false.
        if (!serverManager.start(firstServerPort, secondServerPort))
            return;

        sessionHandler.destroyAll();

        ServerState newState = new ServerState();

        newState.status = ServerState.Status
                .starting(firstServerPort, secondServerPort);
        newState.endpoints = state.endpoints;
        newState.portBinding =
                PortBinding.bindingPorts(firstServerPort, secondServerPort);

        state = newState;
        broadcastStateChanged();
    }

    @Override
    public synchronized void setDevices(List rawHandlers, List components) {
        sessionHandler.setComponents(components);
        packetHandler.setHandlers(rawHandlers);
    }

    @Override
    public synchronized void pause() {
        sessionHandler.pauseAll();
    }

    @Override
    public void resume() {
        sessionHandler.resumeAll();
    }

    @Override
    public synchronized void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public synchronized ServerState getState() {
        return state;
    }

    @Override
    public synchronized void stop() {
        // Only the Stopped phase returns early.
        if (state.status.phase == ServerState.ServerPhase.Stopped) return;

        ServerState newState = new ServerState();

        newState.status = ServerState.Status.beginStop();
        newState.endpoints = state.endpoints;
        // Unbinding keeps the old ports and the statuses of the current binding.
        newState.portBinding = PortBinding.unbindingPorts(
                state.status.port,
                state.portBinding.udpSettings,
                state.status.secondPort,
                state.portBinding.tcpSettings);
        state = newState;

        broadcastStateChanged();

        // The order is: dispatcher stopped, components hidden with false, host stopped, then all
        // components released. Stopped itself is reached through onRestartRequested's else branch
        // if the host reports onStop.
        packetHandler.stop();
        sessionHandler.onHidden(false);
        serverManager.stop();
        sessionHandler.releaseAll();
    }

}
