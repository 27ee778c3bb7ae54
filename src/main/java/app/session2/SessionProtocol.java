/*
 * Transport that accepts stream connections of type 0 only and no datagram types, and ignores any
 * datagram that arrives. Each stream connection is handed to a new CommandProtocolReader bound to
 * whatever listener is set at that moment.
 */
package app.session2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import app.peer.Peer;

import app.session3.SocketHandshake;

import app.session3.Transport;

import socket.protocol.CommandProtocolReader;

public class SessionProtocol implements Transport {
    private static final List DEFAULT_TYPES = Arrays.asList(new Integer[]{0});
    private static final List EMPTY_TYPES = Arrays.asList(new Integer[0]);
    private SessionListener listener;

    @Override
    public List getStreams() {
        return DEFAULT_TYPES;
    }

    @Override
    public List getSockets() {
        return EMPTY_TYPES;
    }

    @Override
    public void receive(DatagramSocket socket, DataInputStream input, int type, Peer peerInfo) {
    }

    @Override
    public SocketHandshake connect(Socket socket, DataInputStream input, DataOutputStream output, int type, Peer peerInfo) {
        // The field is read once, so a concurrent setListener cannot swap it between the null
        // check and its use. With no listener set, null is returned instead of a reader.
        SessionListener current = this.listener;
        if (current == null) {
            return null;
        }
        return new CommandProtocolReader(current);
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }
}
