/*
 * Routes incoming messages from a peer by type code and answers socket connections with an
 * ExchangeResponder. receive decodes code 4 as a saved configuration, handed to the dispatcher and
 * then the message notifier, and codes 1 and 5 as a configuration record applied through the
 * packet sender. connect builds a responder whose request value comes from the pairing store.
 */
package app.net.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import app.network.presence.MessageNotifier;
import app.peer.Peer;
import app.session3.SocketHandshake;
import app.session3.Transport;
import app.settings.persist.ConfigRecord;
import app.settings.persist.ConfigSerializer;
import app.state.SavedConfig;
import app.state.SavedConfigCodec;
import config.Config;
import app.peer2.Dispatcher;
import monitor.PacketSender;
import pairing.PairingStore;

public class MessageRouter implements Transport {
    private static final List typeCodesPrimary = Arrays.asList(10);
    /**
     * Exactly the codes receive handles: 1, 4 and 5.
     */
    private static final List typeCodesSecondary = Arrays.asList(1, 4, 5);
    private final Config sessionContext;
    private final PairingStore pairingStore;
    private final Dispatcher dispatcher;
    private final MessageNotifier responseSink;
    private final PacketSender updateHandler;

    public MessageRouter(Config config, PairingStore pairingStore, Dispatcher dispatcher, MessageNotifier responseReceiver, PacketSender streamOutput) {
        this.sessionContext = config;
        this.pairingStore = pairingStore;
        this.dispatcher = dispatcher;
        this.responseSink = responseReceiver;
        this.updateHandler = streamOutput;
    }

    @Override
    public List getStreams() {
        return typeCodesPrimary;
    }

    @Override
    public List getSockets() {
        return typeCodesSecondary;
    }

    @Override
    public void receive(DatagramSocket socket, DataInputStream stream, int length, Peer peer) {
        SavedConfig message;
        // The length argument serves as the type code; anything other than 1, 4 or 5 is ignored,
        // and 1 and 5 fall through to the record decoding below.
        if (length != 1) {
            if (length != 4) {
                if (length != 5) {
                    return;
                }
            } else if ((message = SavedConfigCodec.fromStream(stream)) == null) {
                return;
            } else {
                this.dispatcher.onResponse(peer, message);
                this.responseSink.onMessageUpdated(peer, message);
                return;
            }
        }
        // Decoded using the peer's minor value; an undecodable record yields null and is dropped.
        ConfigRecord update = ConfigSerializer.deserialize(stream, peer.getMinor());
        if (update == null) {
            return;
        }
        // The final flag is true only for code 5, so codes 1 and 5 differ only in that flag.
        this.updateHandler.applyConfig(peer, update, length == 5);
    }

    @Override
    public SocketHandshake connect(Socket socket, DataInputStream stream, DataOutputStream output, int length, Peer peer) {
        Integer lastTimestamp = this.pairingStore.lookup(peer.getDevice());
        // A device with no pairing entry is answered with request value 0.
        if (lastTimestamp == null) {
            lastTimestamp = 0;
        }
        return new ExchangeResponder(this.sessionContext, this.updateHandler, true, lastTimestamp);
    }
}
