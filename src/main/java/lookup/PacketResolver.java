/*
 * Maps a packet's source address to a known, enabled network and builds peer records for packets
 * from it. findEntry turns the address bytes into an int key and looks it up. On a miss it signals
 * a disconnect to the state listener and retries once, then rejects networks outside the enabled
 * set. buildPacket resolves the device by id and name, then hands it with the packet fields to the
 * peer store.
 */
package lookup;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.peer.Peer;
import app.peer.PeerStore;
import java.net.InetAddress;

import app.files.AddressHash;

public class PacketResolver {
    private final NetworkStateListener networkStateListener;
    private final NetworkRegistry networkRegistry;

    private final PeerStore peerStore;

    private final DeviceRegistry deviceRegistry;

    public PacketResolver(NetworkStateListener stateListener,
                          NetworkRegistry networkRegistry, DeviceRegistry deviceRegistry, PeerStore peerStore) {
        networkStateListener = stateListener;
        this.networkRegistry = networkRegistry;
        this.peerStore = peerStore;
        this.deviceRegistry = deviceRegistry;
    }

    public NetworkInfo2 findEntry(InetAddress inetAddress) {
        // The registry is keyed by the int that AddressHash derives from the raw address bytes.
        final int networkInfo2 = AddressHash.bytesToInt(inetAddress.getAddress());
        NetworkInfo2 networkInfo3 = this.networkRegistry.getNetwork(networkInfo2);
        if (networkInfo3 == null) {
            // Unknown network: refresh and look it up again
            this.networkStateListener.onDisconnected();
            networkInfo3 = this.networkRegistry.getNetwork(networkInfo2);
        }

        if (networkInfo3 == null) {
            return null;
        }
        // A network the registry knows but that is not enabled is treated the same as an unknown
        // one.
        if (!this.networkRegistry.getEnabledNetworks().contains(networkInfo3)) {
            return null;
        }

        return networkInfo3;
    }

    public Peer buildPacket(NetworkInfo2 networkInfo, InetAddress address, int port, int tcpPort, long deviceId, String deviceName, byte roomCount, byte roomIndex) {
        // The device is resolved first so the peer is created with a DeviceInfo rather than a raw
        // id and name.
        final DeviceInfo deviceInfo2 = deviceRegistry.findOrCreate(deviceId, deviceName);
        return peerStore.createPeer(networkInfo, address, port, tcpPort, deviceInfo2, roomCount, roomIndex);
    }
}
