package connection;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import app.call.CallFactory;
import app.call.CallSessionHandle;
import app.chat.store.ChatComponent;
import app.chat.store.ChatComponentFactory;
import app.common.AppPreferences;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import app.database.RoomDatabaseProvider;
import app.wifidirect.WifiDirectReceiver;
import app.wifidirect2.ServiceAdvertiser;
import app.wifidirect2.WifiDirectConnection;
import app.wifidirect2.WifiDirectManager;
import app.wifidirect2.WifiDirectService;
import wifi.monitor.WifiConnectionMonitor;
import app.devices2.DeviceInfo;
import app.devices2.DeviceNameRegistry;
import app.devices2.DeviceRegistry;
import app.network2.NetworkRegistry;
import app.network2.NetworkRegistryImpl;
import app.peer.PeerStore;
import app.peer.PeerStoreFactory;
import app.session3.CallSession;
import app.session3.Session;
import app.session3.SessionFactory;
import app.transfer.TransferServiceFactory;
import app.transfer.TransferServices;
import app.wiring.WiringFactory;
import app.wiring.WiringResult;
import handshake.HandshakeDispatcher;
import net.zennora.WifiNetworkMonitor;
import netmonitor.WifiDirectMonitorFactory;
import network.ServiceBundle;
import network.ServiceBundleFactory;
import service.WifiSyncComponent;
import talkie.kernel.database_room.MainRoomDatabase;
import tasks.TaskRunner;

/**
 * Builds what a session runs on, once per session core: the database, the device registry and
 * this device's entry, peers, networks, the engine session with its servers, and the parts the
 * servers drive (profile, calls, transfers, chats, presence and sync), handed to the session's
 * servers through setPorts.
 */
public class ConnectionFactory {

    /** The protocol version the handshake, the servers and the announces carry. */
    private static final byte PROTOCOL_VERSION = 1;
    private static final String DATABASE_NAME = "talkie.db";
    private static final String LOCAL_HANDLE_KEY = "_localHandle";

    public ConnectionParams create(Context context, AppPreferences preferences) {
        MainRoomDatabase db = RoomDatabaseProvider.createDatabase(context, DATABASE_NAME);
        DeviceRegistry deviceRegistry = new DeviceNameRegistry(context, db.getUserDao());
        DeviceInfo localDevice = deviceRegistry.findOrCreate(localHandle(context), Build.MODEL);
        PeerStore peerStore = PeerStoreFactory.create(context);
        NetworkRegistry networkRegistry = new NetworkRegistryImpl(context);
        WifiNetworkMonitor wifiMonitor = new WifiNetworkMonitor(context, networkRegistry);
        TaskRunner taskRunner = new TaskRunner();

        Session session = SessionFactory.create(context, localDevice.getHandle(), PROTOCOL_VERSION,
                networkRegistry, wifiMonitor, deviceRegistry, peerStore);
        HandshakeDispatcher dispatcher = session.getSettings();

        WiringResult profile = WiringFactory.create(context, String.valueOf(localDevice.getHandle()), db,
                localDevice, dispatcher, peerStore, deviceRegistry, taskRunner);
        session.setConfig(profile.getRepository());

        CallSessionHandle calls = CallFactory.create(context, localDevice, peerStore, dispatcher, deviceRegistry,
                preferences);
        TransferServices transfers = TransferServiceFactory.create(context, peerStore, dispatcher);
        ChatComponent chats = ChatComponentFactory.create(context, db, deviceRegistry);
        ServiceBundle messages = ServiceBundleFactory.create(dispatcher, localDevice, deviceRegistry,
                networkRegistry, peerStore, chats.getRepository());
        final WifiSyncComponent sync = app.wiring2.ServiceFactory.create(context, taskRunner, networkRegistry,
                peerStore, wifiMonitor, session, session.getStatus(), dispatcher, PROTOCOL_VERSION, preferences,
                profile.getRepository()).getService();

        // The servers start the parts in this order and stop them in reverse; presence and sync
        // run while the servers do. The network monitor comes first: it enables the networks
        // saved in the settings, which the other parts talk on.
        List<CallSession> parts = new ArrayList<>();
        parts.add(new WifiDirectMonitorFactory(context, preferences, wifiMonitor, networkRegistry, peerStore)
                .getMonitor());
        parts.add(profile.getService());
        parts.add(calls.getCallSession());
        parts.add(transfers.getProgressService());
        parts.add(messages.getService());
        // The Wi-Fi connection monitor and the Wi-Fi Direct service run while the session does.
        WifiP2pManager p2p = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiConnectionMonitor wifiConnection = new WifiConnectionMonitor(context, taskRunner);
        WifiDirectManager wifiDirect = new WifiDirectManager(context, p2p, new WifiDirectConnection(p2p, context),
                new ServiceAdvertiser(context, p2p), new WifiDirectService(p2p, context));
        parts.add(new CallSession() {
            @Override
            public void start() {
                sync.start();
            }

            @Override
            public void stop() {
                sync.stop();
            }
        });
        parts.add(new WifiDirectReceiver(wifiConnection, wifiDirect, context, localDevice, profile.getRepository()));
        List transports = new ArrayList();
        for (CallSession part : parts) {
            if (part.getProtocol() != null) {
                transports.add(part.getProtocol());
            }
        }
        transports.add(transfers.getStatusService());
        transports.add(sync.getRouter());
        session.setPorts(transports, parts);

        ConnectionTransport transport = new ConnectionTransport(localDevice, deviceRegistry, profile.getStore(),
                peerStore, networkRegistry, session, profile.getRepository());
        ConnectionProtocol protocol = new ConnectionProtocol(calls.getCallState(), transfers.getTransferService(),
                chats.getRepository(), messages.getStore(), wifiMonitor);
        protocol.setWifi(wifiConnection, wifiDirect);
        return new ConnectionParams(transport, protocol, taskRunner, session);
    }

    /** This device's handle on the network: drawn once, then kept. */
    private static long localHandle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long handle = prefs.getLong(LOCAL_HANDLE_KEY, 0);
        if (handle == 0) {
            handle = new SecureRandom().nextLong();
            prefs.edit().putLong(LOCAL_HANDLE_KEY, handle).apply();
        }
        return handle;
    }
}
