/*
 * Converts a ConfigRecord to and from a fixed binary layout with big-endian Data streams: the
 * state byte, the enabled boolean, the mode byte, then the priority and lastSeenId ints. Any
 * IOException is reported to Crashlytics and turned into a null return, so callers must check for
 * null.
 */
package app.settings.persist;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.peer.PeerState;

// writes and reads ConfigRecord packets
public abstract class ConfigSerializer {
	public static byte[] serialize(ConfigRecord configuration) {
		// The initial capacity of 11 matches the written size: three one-byte fields plus two
		// four-byte ints (1+1+1+4+4).
		ByteArrayOutputStream baos = new ByteArrayOutputStream(11);
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeByte(configuration.params.state);
			dos.writeBoolean(configuration.enabled);
			dos.writeByte(configuration.mode);
			dos.writeInt(configuration.params.priority);
			dos.writeInt(configuration.params.lastSeenId);
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}

		byte[] result = baos.toByteArray();
		try {
			dos.close();
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return result;
	}

	/**
	 * The caller supplies the format version. For versions below 3, lastSeenId is not read and
	 * stays as new PeerState() initialised it.
	 */
	public static ConfigRecord deserialize(DataInputStream inputStream, int version) {
		try {
			ConfigRecord result = new ConfigRecord();
			result.params = new PeerState();
			result.params.state = inputStream.readByte();
			result.enabled = inputStream.readBoolean();
			result.mode = inputStream.readByte();
			result.params.priority = inputStream.readInt();
			// present only since version 3
			if (version >= 3)
				result.params.lastSeenId = inputStream.readInt();
			return result;
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
	}
}
