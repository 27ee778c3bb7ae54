/*
 * Reads and writes one peer-state record: a version short that must be 1, a field-count short, a
 * state byte, a priority int and, when the count is at least 2, a last-seen id int. An IOException
 * is recorded to Crashlytics and yields null or false.
 */
package app.wire;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.peer.PeerState;

public abstract class PacketCodec {

	public static Packet readPacket(DataInputStream stream) {
		try {
			if (stream.readShort() != (short)1) {
				return null;
			}

			short size = stream.readShort();

			if (size < 1)
				return null;

			Packet packet = new Packet();

			packet.endpoint = new PeerState();
			packet.endpoint.state = stream.readByte();
			packet.endpoint.priority = stream.readInt();

			if (size >= 2) {
				packet.endpoint.lastSeenId = stream.readInt();
			}

			return packet;
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
	}

	public static boolean writePacket(
			DataOutputStream stream,
			byte state,
			int priority,
			int peerId) {

		try {
			stream.writeShort(1);
			// The count written is always 2, so each record is 13 bytes: 2+2+1+4+4.
			stream.writeShort(2);
			stream.writeByte(state);
			stream.writeInt(priority);
			stream.writeInt(peerId);
			stream.flush();

			return true;
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		}
	}
}
