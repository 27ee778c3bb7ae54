/*
 * Adds, updates and removes per-peer audio streams on an AudioSessionController and keeps each
 * peer user's latest AudioFrame settings in a map. handle adds a stream entirely under the object
 * lock and refuses once closed. handleAsync updates a stream and cancel detaches one; each calls
 * the controller outside the lock and touches the map inside it. The map is keyed by the peer's
 * DeviceInfo, so a later call for the same user replaces its settings.
 */
package app.request;


import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.devices2.DeviceInfo;
import app.peer.Peer;
import audio.AudioSessionController;
import voice.AudioFrame;
import voice.StreamListener;

public class DefaultRequestHandler implements RequestHandler {
    /**
     * Set by close, and only handle checks it, so handleAsync and cancel still run after close.
     */
    private volatile boolean closed = false;
    private AudioSessionController handler;
    private final List pending;
    private final Map results;

    public DefaultRequestHandler(AudioSessionController handler) {
        this.handler = handler;

        pending = new LinkedList();
        results = new HashMap();
    }

    @Override
    public synchronized boolean handle(Peer peer, StreamListener listener, AudioFrame settings) {
        if (closed) return false;

        // Settings are recorded only when addStream succeeds; a false result leaves the map
        // untouched and is passed back to the caller.
        boolean result = handler.addStream(peer.getId(), settings, listener);

        DeviceInfo user = peer.getUser();
        if (result) {
            results.put(user, settings);

            Iterator iterator = pending.iterator();
            if (iterator.hasNext()) {
                // pending is never filled, so this branch is not reached
                iterator.next();
                throw null;
            }
        }

        return result;
    }

    @Override
    public boolean handleAsync(Peer peer, StreamListener listener, AudioFrame settings) {
        handler.updateStream(peer.getId(), settings, listener);
        DeviceInfo user = peer.getUser();
        synchronized(this) {
            results.put(user, settings);

            Iterator iterator = pending.iterator();
            if (iterator.hasNext()) {
                // pending is never filled, so this branch is not reached
                iterator.next();
                throw null;
            }
        }
        return true;
    }

    @Override
    public void cancel(Peer peer) {
        handler.detachSlot(peer.getId());
        DeviceInfo user = peer.getUser();
        synchronized(this) {
            results.remove(user);

            Iterator iterator = pending.iterator();
            if (iterator.hasNext()) {
                // pending is never filled, so this branch is not reached
                iterator.next();
                throw null;
            }
        }
    }

    synchronized public void close() {
        closed = true;
    }
}
