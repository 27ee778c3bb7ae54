/*
 * Runs a TCP server socket on its own thread in a fixed order. startListening stores the ready
 * callback and starts the thread, then run binds the port and reports onReady or onFailed. It then
 * polls until setConnectionListener supplies a listener before it accepts connections, and hands
 * each accepted socket to onAccept and each accept failure to onAcceptError. stopListening sets
 * the stop flag and closes the socket, which ends the accept loop, after which the thread marks
 * the shared status Stopped and calls the stopped callback.
 */
package app.net.listen;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import app.net.ServerStatus;

public class ListenerThread extends Thread {
    private final int port;
    private ReadyCallback readyCallback;
    private ConnectionListener connectionListener;
    private StoppedCallback stoppedCallback;
    private volatile boolean stopRequested = false;
    private volatile boolean listenerSet = false;
    /**
     * Assigned only when the accept loop is about to start, so stopListening closes a socket only
     * from then on; before that the stop is seen through the flag alone.
     */
    private ServerSocket serverSocket = null;
    private final ServerStatus state = new ServerStatus();

    public interface StoppedCallback {
        void onStopped(ListenerThread listenerThread);
    }

    public ListenerThread(int port) {
        this.port = port;
    }

    public ServerStatus getStatus() {
        return this.state;
    }

    public synchronized void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
        this.listenerSet = true;
    }

    public void startListening(ReadyCallback callback) {
        synchronized (this) {
            this.readyCallback = callback;
            this.state.state = ListenerState.Starting;
        }
        start();
    }

    public synchronized void stopListening(StoppedCallback callback) {
        this.stoppedCallback = callback;
        this.stopRequested = true;
        try {
            if (!(this.serverSocket == null || this.serverSocket.isClosed())) {
                // Closing makes a blocked accept throw, which wakes the run loop so it can see
                // stopRequested.
                this.serverSocket.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void run() {
        ServerSocket socket;
        try {
            // A port of 0 binds any free port; the port actually bound is read back below.
            socket = new ServerSocket(this.port);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            synchronized (this) {
                this.state.running = true;
                this.state.error = e;
                this.state.state = ListenerState.Stopped;
            }
            this.readyCallback.onFailed(this);
            return;
        }
        int localPort = socket.getLocalPort();
        synchronized (this) {
            // The bound port is stored in the retryCount field; it differs from the requested one
            // when port was 0.
            this.state.retryCount = localPort;
            this.state.state = ListenerState.Ready;
        }
        this.readyCallback.onReady(this);
        // wait until a connection listener is set or a stop is requested
        while (!this.listenerSet && !this.stopRequested) {
            try {
                // Polls every 50 ms; interrupts are swallowed, so only the two flags end the wait.
                sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // Checking the flag and publishing the socket under the same lock as stopListening means
        // either the stop closes this socket or this check sees the stop and skips accepting.
        synchronized (this) {
            if (!this.stopRequested) {
                this.state.state = ListenerState.ListeningSocket;
                this.serverSocket = socket;
            }
        }
        while (!this.stopRequested) {
            try {
                Socket incoming = socket.accept();
                this.connectionListener.onAccept(this, incoming);
            } catch (IOException e) {
                // A stop during accept also lands here, so onAcceptError is called once during a
                // normal shutdown as well.
                FirebaseCrashlytics.getInstance().recordException(e);
                this.connectionListener.onAcceptError(this);
            }
        }
        synchronized (this) {
            this.serverSocket = null;
        }
        try {
            socket.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        synchronized (this) {
            this.state.retryCount = 0;
            this.state.state = ListenerState.Stopped;
        }
        this.stoppedCallback.onStopped(this);
    }

    public interface ConnectionListener {
        void onAccept(ListenerThread listenerThread, Socket socket);

        void onAcceptError(ListenerThread listenerThread);
    }

    public interface ReadyCallback {
        void onFailed(ListenerThread listenerThread);

        void onReady(ListenerThread listenerThread);
    }

    public enum ListenerState {
        Starting,
        Ready,
        ListeningSocket,
        Stopped
    }
}
