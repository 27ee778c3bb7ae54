package app.connection;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.network2.NetworkRegistry;
import app.peer.PeerStore;
import app.profile2.ProfileStore;
import app.server.ServerEvents;
import config.Config;

/**
 * The session's user and peer side: the local device, the device registry, profiles, peers,
 * networks, the server events and the user's own profile. Its users read the same object under different field names,
 * so each object is stored under every name they read.
 */
public class ConnectionTransport {

    public final DeviceRegistry deviceRegistry;
    public final DeviceRegistry contacts;
    public final DeviceRegistry userRepository;
    public final DeviceRegistry channel;
    public final DeviceRegistry sendChannel;

    public final ProfileStore profileStore;
    public final ProfileStore settingsProvider;
    public final ProfileStore dataSource;
    public final ProfileStore iconStore;
    public final ProfileStore handler;
    public final ProfileStore audioManager;

    public final PeerStore peerStore;
    public final PeerStore repository;
    public final PeerStore nameStore;

    public final DeviceInfo localDevice;
    public final DeviceInfo currentUser;
    public final DeviceInfo device;
    public final DeviceInfo groupStore;

    public final NetworkRegistry networkRegistry;
    public final NetworkRegistry linkStore;

    public final ServerEvents portService;

    public final Config userInfo;
    public final Config config;

    public ConnectionTransport(DeviceInfo localDevice, DeviceRegistry deviceRegistry, ProfileStore profileStore,
            PeerStore peerStore, NetworkRegistry networkRegistry, ServerEvents portService, Config profile) {
        this.localDevice = currentUser = device = groupStore = localDevice;
        this.deviceRegistry = contacts = userRepository = channel = sendChannel = deviceRegistry;
        this.profileStore = settingsProvider = dataSource = iconStore = handler = audioManager = profileStore;
        this.peerStore = repository = nameStore = peerStore;
        this.networkRegistry = linkStore = networkRegistry;
        this.portService = portService;
        this.userInfo = config = profile;
    }
}
