/*
 * Implements ChatRepository over a StateStore, with a ReadStateTracker for read and flag state.
 * cacheKey, reached through resolveId or a getRemoteId scan, asks the store for a key per remote
 * id and records the pair in both maps. Most other methods map their id argument through
 * keyToRemote before calling the store, so an id not cached yet reaches the store as null.
 */
package app.chat.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import app.messages.Challenge;
import app.messages.Challenge.ChallengeResult;
import app.messages.Challenge.SendStatus;
import app.messages.ChatMessage;
import app.devices2.DeviceInfo;
import app.store.StateStore;

/** Caches basic chat info */
class CachedChatRepository implements ChatRepository {
    private final StateStore dao;
    private final ReadStateTracker stateTracker;

    /**
     * Maps a key from lookupName to its remote id. Only cacheKey fills it, together with
     * remoteToKey, and nothing removes entries, so deleteChat leaves the pair cached.
     */
    private final Map keyToRemote = new HashMap<>();
    private final Map remoteToKey = new HashMap<>();

    public CachedChatRepository(StateStore dao, ReadStateTracker mStateTracker) {
        this.dao = dao;
        this.stateTracker = mStateTracker;
    }

    /**
     * Returns the cached key, or asks the store once and records the pair in both directions. If
     * two remotes get the same key, keyToRemote keeps the later one.
     */
    private String cacheKey(String remote) {
        String key = (String) remoteToKey.get(remote);
        if (key != null) return key;

        key = dao.lookupName(remote);

        keyToRemote.put(key, remote);
        remoteToKey.put(remote, key);

        return key;
    }

    public void deleteChat(String deviceId) {
        String sessionId = (String) keyToRemote.get(deviceId);
        dao.delete(sessionId);
    }

    @Nullable
    public ChatMessage getChatById(long id) {
        return dao.getSession(id);
    }

    public void updateStatus(long id, SendStatus state, ChallengeResult result) {
        dao.updateState(id, state, result);
    }

    public List getMessages(String sessionId, long fromMillis, long toMillis) {
        String remote = (String) keyToRemote.get(sessionId);

        return dao.queryRange(remote, fromMillis, toMillis);
    }

    @Nullable
    public Chat getChatState(String deviceId) {
        String sessionId = (String) keyToRemote.get(deviceId);

        return dao.findDevice(sessionId);
    }

    public List getRecentMessages(String sessionId, int limit) {
        String remote = (String) keyToRemote.get(sessionId);

        return dao.listPage(remote, limit);
    }

    @Nullable
    public String getRemoteId(String sessionId) {
        // A stored chat opened after a restart has not passed through resolveId yet.
        if (!keyToRemote.containsKey(sessionId)) {
            // Each stored chat's key field goes to cacheKey as a remote id; if sessionId is still
            // absent afterwards, null is returned.
            for (Object chat : dao.listAll()) cacheKey(((Chat) chat).key);
        }
        return (String) keyToRemote.get(sessionId);
    }

    public void clearUnread(String sessionId) {
        String remote = (String) keyToRemote.get(sessionId);

        stateTracker.syncReadCursor(remote);
    }

    public String resolveId(@NonNull String deviceId) {
        return cacheKey(deviceId);
    }

    public List getAllChats() {
        return dao.listAll();
    }

    @Override
    public void setFlagged(String sessionId, boolean nullReceived) {
        stateTracker.setFlagged(sessionId, nullReceived);
    }

    public Challenge addMessage(String sessionId, String content, DateTime ts,
                                SendStatus state, DeviceInfo device) {
        String remote = (String) keyToRemote.get(sessionId);

        // A received message uses the flag set through setFlagged for this untranslated session
        // key, or false when the store has no chat under it. Any other status notifies only when
        // the chat's viewed count equals its total.
        boolean notify;
        if (state == SendStatus.Received) {
            notify = stateTracker.isFlagged(sessionId, false);
        } else {
            Chat chat = getChatState(sessionId);
            notify = chat.messagesViewed == chat.totalMessages;
        }


        return dao.createRecord(remote, content, ts, state, device, notify);
    }
}
