package session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import app.net.messages.ExchangeResponder;
import app.peer.Peer;
import app.retry.RetryPolicy;
import config.Config;
import handshake.HandshakeDispatcher;
import handshake.HandshakeJob;
import monitor.PacketSender;
import pairing.PairingStore;

/**
 * Retries a silent peer by opening the exchange stream (type 10, the one MessageRouter answers)
 * and running the same exchange from this side.
 */
public class SessionSender implements RetryPolicy {
    private static final int EXCHANGE_STREAM = 10;
    private final PairingStore pairingStore;
    private final Config config;
    private final HandshakeDispatcher dispatcher;
    private final PacketSender sender;

    public SessionSender(PairingStore pairingStore, Config config, HandshakeDispatcher dispatcher, PacketSender sender) {
        this.pairingStore = pairingStore;
        this.config = config;
        this.dispatcher = dispatcher;
        this.sender = sender;
    }

    @Override
    public boolean retry(Peer peer) {
        final Integer id = pairingStore.lookup(peer.getDevice());
        if (id == null) return false;
        dispatcher.startHandshake(new HandshakeJob(peer, EXCHANGE_STREAM) {
            @Override
            protected boolean isReady() {
                return true;
            }

            @Override
            protected boolean perform(Socket socket, DataInputStream input, DataOutputStream output) {
                new ExchangeResponder(config, sender, true, id).handshake(socket, input, output, getPeer());
                return true;
            }
        });
        return true;
    }
}
