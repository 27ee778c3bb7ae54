/*
 * Declares chat data access: message lookup and status updates by numeric id, paged or time-ranged
 * message lists, mapping between session and remote ids, unread and flag state, chat listing,
 * deletion and adding messages.
 */
package app.chat.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.joda.time.DateTime;

import app.messages.Challenge;
import app.messages.Challenge.ChallengeResult;
import app.messages.Challenge.SendStatus;
import app.messages.ChatMessage;
import app.devices2.DeviceInfo;

/** Chat-related data access */
public interface ChatRepository {
    @Nullable
    ChatMessage getChatById(long id);

    void updateStatus(long id, SendStatus state, ChallengeResult result);

    List getRecentMessages(String sessionId, int limit);

    List getMessages(String sessionId, long fromMillis, long toMillis);

    /**
     * Returns null when no stored chat and no id cached through resolveId has this id.
     */
    @Nullable
    String getRemoteId(String sessionId);

    void clearUnread(String sessionId);

    /**
     * In CachedChatRepository this also caches the returned key, which the methods taking a
     * session id need before they can map it back to the device id.
     */
    String resolveId(@NonNull String deviceId);

    List getAllChats();

    void deleteChat(String deviceId);

    void setFlagged(String sessionId, boolean nullReceived);

    Chat getChatState(String deviceId);

    Challenge addMessage(String sessionId, String content, DateTime ts, SendStatus state, DeviceInfo from);
}
