/*
 * Socket handshake that writes one byte, lets RequestHandler.handleIncoming end any talking call
 * for the peer, and returns false to its caller in every case.
 */
package app.handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import app.peer.Peer;
import app.session3.SocketHandshake;

public class TalkingHandler implements SocketHandshake{

    private final RequestHandler handler;

    public TalkingHandler(RequestHandler handler){
        this.handler = handler;
    }

    @Override
    public boolean handshake(Socket socket, DataInputStream in, DataOutputStream out, Peer peer)
    throws IOException{
        // The byte goes to the stream before handleIncoming runs.
        out.writeByte(1);
        handler.handleIncoming(peer);
        return false;
    }

}
