package sessionstate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one datagram of a given type through the caller's socket, framed by the session's handler.
 */
public class SessionHolder {
    private final SessionHandler handler;

    public SessionHolder(SessionHandler handler) {
        this.handler = handler;
    }

    /**
     * False when the session cannot frame a packet yet or the send fails.
     */
    public boolean send(DatagramSocket socket, InetAddress address, int port, int type, byte[] data) {
        byte[] packet = handler.frame(type, data);
        if (packet == null) return false;
        try {
            socket.send(new DatagramPacket(packet, packet.length, address, port));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }
}
