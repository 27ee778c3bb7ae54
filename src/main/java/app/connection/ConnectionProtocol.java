package app.connection;

import app.call.CallManagerApi;
import app.chat.store.ChatRepository;
import app.network2.NetworkStateListener;
import app.transfer.TransferService;
import hotspot.HotspotActions;
import network.NetworkStore;
import p2p.P2pActions;

/**
 * The session's services: calls, file transfers, chats, the network store and the network state
 * listener. Its users read the same object under different field names, so each object is stored
 * under every name they read.
 */
public class ConnectionProtocol {

    public final CallManagerApi callManager;
    public final CallManagerApi repository;
    public final CallManagerApi preferences;

    public final TransferService transferService;
    public final TransferService transfers;
    public final TransferService store;
    public final TransferService inviteStore;

    public final ChatRepository chatRepository;
    public final ChatRepository client;
    public final ChatRepository contactBook;

    public final NetworkStore networkStore;
    public final NetworkStore networkMonitor;
    public final NetworkStore dispatcher;

    public final NetworkStateListener audioRouter;

    public HotspotActions hotspotActions;
    public HotspotActions hotspotManager;
    public P2pActions p2pManager;

    public ConnectionProtocol(CallManagerApi callManager, TransferService transferService,
            ChatRepository chatRepository, NetworkStore networkStore, NetworkStateListener audioRouter) {
        this.callManager = repository = preferences = callManager;
        this.transferService = transfers = store = inviteStore = transferService;
        this.chatRepository = client = contactBook = chatRepository;
        this.networkStore = networkMonitor = dispatcher = networkStore;
        this.audioRouter = audioRouter;
    }

    /**
     * The Wi-Fi connection and Wi-Fi Direct, built beside the session core and set once after it.
     */
    public void setWifi(HotspotActions hotspotActions, P2pActions p2pManager) {
        this.hotspotActions = hotspotManager = hotspotActions;
        this.p2pManager = p2pManager;
    }
}
