/*
 * Closes a stream or socket and records any IOException with Crashlytics instead of throwing it to
 * the caller.
 */
package app.files;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

public abstract class IoUtils {
    public static void closeQuietly(Closeable obj) {
        try {
            obj.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
