/*
 * Acts as a Transport that claims only stream connections of type 3 and lists no socket types. For
 * a type 3 connection it asks the TransferFacade to create a session for the connecting peer and
 * returns it as the handshake. Datagrams are ignored.
 */
package app.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import app.peer.Peer;
import app.session3.SocketHandshake;
import app.session3.Transport;
import net.obderia.TransferFacade;

public class RequestHandler implements Transport {
	/**
	 * Raw list holding the single Integer 3, the only type connect handles.
	 */
	private static final List requiredTypes = Arrays.asList(3);
	private static final List excludedTypes = Arrays.asList();
	private final TransferFacade holder;

	public RequestHandler(TransferFacade holder) {
		this.holder = holder;
	}

	@Override
	public List getStreams() {
		return requiredTypes;
	}

	@Override
	public List getSockets() {
		return excludedTypes;
	}

	@Override
	public void receive(DatagramSocket socket, DataInputStream in, int type, Peer holder) {
	}

	@Override
	public SocketHandshake connect(Socket socket, DataInputStream in, DataOutputStream out, int type, Peer holder) {
		// The Peer parameter shadows the facade field, so the field is reached through
		// this.holder; any other type returns null.
		if (type == 3)
			return this.holder.createSession(holder);
		return null;
	}
	
	
}
