/*
 * Builds the Wi-Fi sync service graph in one pass and returns it wrapped in a ServiceHolder.
 * Objects are created in dependency order, since each constructor takes ones made above it. One
 * PairingStore, built from the registry, is shared by discovery, the peer notifier, the socket
 * manager, the session sender, the notifier controller and the message router. Each call makes new
 * instances.
 */
package app.wiring2;

import android.content.Context;

import app.network.presence.MessageNotifier;
import app.network.presence.PresenceScheduler;
import app.net.listen.MulticastListenerThread;
import app.net.messages.MessageRouter;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.peer.PeerStore;
import app.prefs.ValueContract;
import app.server.ServerEvents;
import discovery.DiscoveryBroadcaster;
import session.SessionSender;
import handshake.HandshakeDispatcher;
import sessionstate.SessionHolder;
import config.Config;
import tasks.TaskRunner;
import app.peer2.Dispatcher;
import app.peer2.PeerNotifier;
import app.peer2.PacketSender;
import pairing.NotifierController;
import pairing.PairingStore;
import callbacks.SendScheduler;
import callbacks.SocketManager;
import service.WifiSyncComponent;

public abstract class ServiceFactory{

    public static ServiceHolder create(Context context, TaskRunner runner, NetworkRegistry registry,
    PeerStore peerStore, NetworkStateListener listener, ServerEvents events, SessionHolder sessions,
    HandshakeDispatcher dispatcher, byte major, ValueContract contract, Config wm){
        PairingStore pairingStore = new PairingStore(registry);
        discovery.PacketSender packetSender = new discovery.PacketSender(sessions, major);
        DiscoveryBroadcaster discovery = new DiscoveryBroadcaster(packetSender, wm, pairingStore);
        // This is app.peer2.PacketSender, distinct from the discovery, callbacks and monitor
        // classes with the same simple name.
        PacketSender sessionTable = new PacketSender(sessions);
        PeerNotifier sendQueue = new PeerNotifier(sessionTable, pairingStore, runner);

        Dispatcher callbacksNotifier = new Dispatcher(sendQueue, peerStore, context);
        // Sends through the discovery packet sender to the multicast group address obtained from
        // the context.
        callbacks.PacketSender packetSenderToSendInfo = new callbacks.PacketSender(packetSender,
        MulticastListenerThread.groupAddress(context));
        SocketManager socketManager = new SocketManager(packetSenderToSendInfo, registry, peerStore,
        pairingStore, 5040);
        SendScheduler sendScheduler = new SendScheduler(socketManager, registry, listener, runner);

        // One monitor sender is shared by the session sender, the message router and the service.
        monitor.PacketSender packetSenderToMonitor = new monitor.PacketSender(peerStore, discovery);
        SessionSender sessionSender = new SessionSender(pairingStore, wm, dispatcher,
        packetSenderToMonitor);
        PresenceScheduler presenceScheduler = new PresenceScheduler(peerStore, discovery,
        sessionSender, runner);
        MessageNotifier messageNotifier = new MessageNotifier(presenceScheduler, peerStore, context,
        events, dispatcher);

        NotifierController notifierController = new NotifierController(pairingStore, registry);

        MessageRouter messageRouter = new MessageRouter(wm, pairingStore, callbacksNotifier,
        messageNotifier, packetSenderToMonitor);
        // The top-level component takes the schedulers, notifiers and router built above, plus the
        // caller's contract, config and events.
        WifiSyncComponent service = new WifiSyncComponent(context, sendScheduler, messageNotifier,
        callbacksNotifier, packetSenderToMonitor, contract, wm, events, notifierController,
        messageRouter);
        return new ServiceHolder(service);
    }

}
