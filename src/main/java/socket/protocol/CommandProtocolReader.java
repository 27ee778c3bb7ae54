package socket.protocol;

import app.peer.Peer;
import app.session2.SessionListener;
import app.session3.SocketHandshake;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Socket handshake implementation that reads a single command from the connected peer.
 *
 * <p><b>Supported Commands:</b></p>
 * <ul>
 *   <li>{@code 1} – notifies {@link SessionListener#onPeerDisconnected} with the received text.</li>
 *   <li>{@code 2} – notifies {@link SessionListener#onPeerConnected} with the received text.</li>
 *   <li>Both commands are acknowledged with a single byte ({@code 1}).</li>
 * </ul>
 */
public class CommandProtocolReader implements SocketHandshake {
    private final SessionListener commandListener;

    /**
     * Creates a new reader instance that listens for socket commands.
     *
     * @param commandListener the listener invoked for connected or disconnected peer events
     */
    public CommandProtocolReader(SessionListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Handles an incoming peer command and dispatches it to the appropriate callback.
     *
     * @param socket  the connected socket
     * @param dis     input stream for reading peer messages
     * @param dos     output stream for sending acknowledgment responses
     * @param peer    peer metadata for context (device/user info)
     * @return {@code false} – this reader does not keep the session open after completion
     * @throws IOException if communication with the socket fails
     */
    @Override
    public boolean handshake(Socket socket, DataInputStream dis, DataOutputStream dos, Peer peer) throws IOException {
        // Exactly one command byte is read per connection. Any other value gets no reply, reads
        // nothing more, and the method still returns false.
        byte command = dis.readByte();
        if (command == 1) {
            // readUTF expects a two-byte length followed by modified UTF-8, as written by
            // DataOutputStream.writeUTF.
            String lastDevice = dis.readUTF();
            // The acknowledgement is flushed before the listener runs, so the peer is answered
            // even if the listener is slow or throws.
            dos.writeByte(1);
            dos.flush();
            this.commandListener.onPeerDisconnected(peer.getUser(), lastDevice);
        } else if (command == 2) {
            String login = dis.readUTF();
            dos.writeByte(1);
            dos.flush();
            // Unlike command 1, this passes the peer's device as well as its user.
            this.commandListener.onPeerConnected(peer.getDevice(), peer.getUser(), login);
        }
        return false;
    }
}
