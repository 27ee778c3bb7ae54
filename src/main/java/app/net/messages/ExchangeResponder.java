/*
 * Answers a socket handshake with one packet carrying the enabled flag as 1 or 0, the config value
 * and the request value, then reads one reply packet and forwards its endpoint to the packet
 * sender for this peer.
 */
package app.net.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import app.peer.Peer;
import app.session3.SocketHandshake;
import app.wire.Packet;
import app.wire.PacketCodec;
import config.Config;
import monitor.PacketSender;

public class ExchangeResponder implements SocketHandshake {
    private final Config sessionContext;
    private final PacketSender updateHandler;
    private final boolean enabled;
    private final int requestValue;

    public ExchangeResponder(Config config, PacketSender updateHandler, boolean enabled, int requestValue) {
        this.sessionContext = config;
        this.updateHandler = updateHandler;
        this.enabled = enabled;
        this.requestValue = requestValue;
    }

    @Override
    public boolean handshake(Socket socket, DataInputStream stream, DataOutputStream output, Peer peer) {
        PacketCodec.writePacket(output, (byte) (this.enabled ? 1 : 0), this.sessionContext.getValue(), this.requestValue);
        Packet packet = PacketCodec.readPacket(stream);
        // A missing reply is dropped without forwarding.
        if (packet != null) {
            this.updateHandler.forwardState(peer, packet.endpoint);
        }
        // False is returned whether or not a reply arrived.
        return false;
    }
}
