/*
 * Routes an incoming connection or datagram to the first registered Transport that lists its
 * stream id, and only while the dispatcher is started. Stream connections are limited to
 * MAX_CONCURRENT at a time: dispatch takes a slot, runs the transport's connect and then the
 * returned handshake, and gives the slot back. Datagrams skip this limit and return nothing.
 */
package app.dispatch;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.peer.Peer;
import app.session3.SocketHandshake;
import app.session3.Transport;

public class RequestDispatcher {
    private List handlers = new ArrayList();
    private boolean running = false;
    /**
     * Number of dispatch calls currently holding a slot; it changes only under the lock.
     */
    private int activeCount = 0;

    private final int MAX_CONCURRENT = 10;

    public synchronized void start() {
        this.running = true;
    }

    public synchronized void stop() {
        this.running = false;
    }

    public boolean dispatch(Socket socket, DataInputStream dataInputStream, DataOutputStream dataOutputStream, Peer peer, int streamId) {
        SocketHandshake handshake;
        boolean result = false;
        // Wait until fewer than MAX_CONCURRENT dispatches are running.
        for(;;) {
            synchronized(this) {
                // Checked on every poll, so stop() makes waiting callers give up and return false.
                if (!this.running) {
                    return false;
                }

                if (this.activeCount < MAX_CONCURRENT) {
                    ++this.activeCount;
                    break;
                }
            }

            // Example: with 10 calls in progress, an 11th sleeps in 10 ms steps until one finishes
            // and drops the count to 9. An interrupt during the sleep is dropped and polling goes
            // on.
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }

        Iterator iterator = this.handlers.iterator();
        Transport transport;

        List streams;
        // Finds the first handler whose stream list contains streamId. The int is boxed, so only
        // Integer elements match. If none matches, the slot is given back before returning false.
        do {
            if (!iterator.hasNext()) {
                synchronized(this) {
                    --this.activeCount;
                }
                return false;
            }

            transport = (Transport)iterator.next();
            streams = transport.getStreams();
        } while(streams == null || !streams.contains(streamId));

        try {
            handshake = transport.connect(socket, dataInputStream, dataOutputStream, streamId, peer);
        } catch(IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            handshake = null;
        }

        // A null handshake, whether returned by connect or left by a caught IOException, keeps
        // result false.
        if(handshake != null) {
            try {
                result = handshake.handshake(socket, dataInputStream, dataOutputStream, peer);
            } catch(IOException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        synchronized(this) {
            --this.activeCount;
        }

        return result;
    }

    public void dispatchDatagram(DatagramSocket datagramSocket, DataInputStream handshake, Peer peer, int streamId) {
        synchronized(this) {
            if(!this.running) {
                return;
            }
        }

        Iterator iterator = this.handlers.iterator();
        Transport transport;
        List streams;
        do {
            if(!iterator.hasNext()) {
                return;
            }

            transport = (Transport)iterator.next();
            streams = transport.getSockets();
        } while(streams == null || !streams.contains(streamId));

        transport.receive(datagramSocket, handshake, streamId, peer);

    }

    public synchronized void setHandlers(List handlers) {
        this.handlers = new LinkedList(handlers);
    }
}
