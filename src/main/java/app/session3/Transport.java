/*
 * Declares a transport that turns a TCP socket into a SocketHandshake, receives from a UDP socket
 * with a size limit, and lists its streams and sockets.
 */
package app.session3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.List;

import app.peer.Peer;

public interface Transport {
    SocketHandshake connect(Socket socket, DataInputStream in, DataOutputStream out, int maxSize, Peer realPeer) throws IOException;
    void receive(DatagramSocket socket, DataInputStream in, int maxSize, Peer realPeer);
    List getStreams();
    List getSockets();
}
