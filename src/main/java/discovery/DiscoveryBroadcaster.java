/*
 * Sends one discovery packet to a peer whose device has a port in the pairing store. The priority
 * comes from the config, and the address flag is always set.
 */
package discovery;

import java.net.DatagramSocket;

import app.peer.Peer;

import config.Config;

import pairing.PairingStore;

public class DiscoveryBroadcaster {
    private final PacketSender sender;
    private final Config addressProvider;
    private final PairingStore portRegistry;

    public DiscoveryBroadcaster(PacketSender sender, Config addressProvider, PairingStore portRegistry) {
        this.sender = sender;
        this.addressProvider = addressProvider;
        this.portRegistry = portRegistry;
    }

    public boolean sendPacket(Peer peer, boolean state, DatagramSocket socket) {
        Integer port = portRegistry.lookup(peer.getDevice());

        if (port == null) return false;

        // The stored value is passed as the flags argument. The result of sendToPeer is ignored,
        // so true means only that a port was found.
        sender.sendToPeer(socket, peer, state, addressProvider.getPriority(), port, true);

        return true;
    }
}
