/*
 * Performs a peer handshake over a connected socket and its data streams, returning the outcome.
 */
package app.session3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import app.peer.Peer;

public interface SocketHandshake {
    boolean handshake(Socket socket, DataInputStream inputStream, DataOutputStream outputStream, Peer realPeer) throws IOException;
}
