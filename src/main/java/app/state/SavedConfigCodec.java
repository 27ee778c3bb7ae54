/*
 * Converts SavedConfig to and from nine big-endian bytes: groupId and then port as four-byte ints,
 * then enabled as one byte. toBytes returns null if writing fails. fromStream returns null after
 * reporting the IOException to Crashlytics, for example when the stream ends before all nine bytes
 * are read.
 */
package app.state;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SavedConfigCodec {
    public static byte[] toBytes(SavedConfig savedConfig) {
        // two ints and a boolean
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream(7);
        DataOutputStream out = new DataOutputStream(byteArray);
        try {
            out.writeInt(savedConfig.groupId);
            out.writeInt(savedConfig.port);
            out.writeBoolean(savedConfig.enabled);
        } catch (IOException e) {
            return null;
        }

        byte[] result = byteArray.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Reads the fields in the order toBytes writes them; a short stream yields null, not a
     * partially filled object.
     */
    public static SavedConfig fromStream(DataInputStream in) {
        try {
            SavedConfig result = new SavedConfig();
            result.groupId = in.readInt();
            result.port = in.readInt();
            result.enabled = in.readBoolean();
            return result;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

    }
}
