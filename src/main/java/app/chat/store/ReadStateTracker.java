package app.chat.store;

import java.util.HashMap;
import java.util.Map;

import app.store.StateStore;

/**
 * Keeps an in-memory flag per session next to the read cursors held in the store. The flags start
 * false and are lost with this object.
 */
class ReadStateTracker {
    private StateStore dao;
    private Map states = new HashMap<>();

    public ReadStateTracker(StateStore dao) {
        this.dao = dao;
    }

    /**
     * Creates a false entry on first use, so setFlagged and isFlagged share one record per
     * session.
     */
    private TrackedState getOrCreateEntry(String deviceId) {
        TrackedState state = (TrackedState) states.get(deviceId);

        if (state == null) {
            state = new TrackedState();
            states.put(deviceId, state);
        }

        return state;
    }

    /** Ties read state to latest known message */
    public void syncReadCursor(String remote) {
        //if read state is out of sync, make it up to date
        Chat state = dao.findDevice(remote);
        // Writes only when the cursors differ, which saves a store update for chats that are
        // already read.
        if (state != null && state.messagesViewed != state.totalMessages) {
            dao.updateTimestamp(remote, state.totalMessages);
        }
    }

    /** Returns the tracked flag, or whether the chat is fully read when nullReceived is set */
    public boolean isFlagged(String sessionId, boolean nullReceived){
        Chat lastIn = dao.findDevice(sessionId);
        // Unknown chats report false without creating a tracked entry.
        if (lastIn == null) return false;

        TrackedState state = getOrCreateEntry(sessionId);
        // The entry is created only after the chat is known to exist in the store.
        if (!nullReceived) return state.flagged;

        return lastIn.messagesViewed == lastIn.totalMessages;
    }

    public void setFlagged(String sessionId, boolean flagValue) {
        TrackedState state = getOrCreateEntry(sessionId);
        state.flagged = flagValue;
    }

    private class TrackedState {
        boolean flagged;
    }
}
