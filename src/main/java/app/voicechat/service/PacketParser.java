/*
 * Transport that claims stream packet types 2, 4 and 32 and no datagram types. It turns each
 * accepted stream connection into a SocketHandshake from the CallHandler; type 2 maps to
 * incomingPeerStatus and type 4 to peerStatus. receive does nothing.
 */
package app.voicechat.service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import app.call.state.CallHandler;
import app.peer.Peer;
import app.session3.SocketHandshake;
import app.session3.Transport;

public class PacketParser implements Transport {
	// packet types handled by connect(); type 32 contains subtypes which should be read
	private static final List SUPPORTED_TYPES = Arrays.asList(
			2, 4, 32);
	// packet types handled by receive(); none
	private static final List EXCLUDED_TYPES = Arrays.asList(new Integer[0]);

	private final CallHandler repository;

	public PacketParser(CallHandler repository) {
		this.repository = repository;
	}

	@Override
	public List getStreams() {
		return SUPPORTED_TYPES;
	}

	@Override
	public List getSockets() {
		return EXCLUDED_TYPES;
	}

	@Override
	public void receive(DatagramSocket socket, DataInputStream stream, int type, Peer source) {
	}

	@Override
	public SocketHandshake connect(Socket socket, DataInputStream inputStream, DataOutputStream outputStream, int type, Peer peer) throws IOException {
		switch (type) {
		case 2: {
			return repository.incomingPeerStatus(peer);
		}
		case 4: {
			return repository.peerStatus(peer);
		}
		case 32: {
			// Consumes a 4-byte big-endian int before dispatch, and a truncated stream throws
			// IOException out of connect. Subtypes 1, 2 and 3 map to incoming, outgoing and plain
			// peerStatus.
			int subType = inputStream.readInt();
			switch (subType) {
			case 1:
				return repository.incomingPeerStatus(peer);
			case 2:
				return repository.outgoingPeerStatus(peer);
			case 3:
				return repository.peerStatus(peer);
			}
			break;
		}
		}
		// Reached for any type other than 2, 4 and 32 and for subtypes outside 1 to 3, giving no
		// handshake.
		return null;
	}
}
