/*
 * Implements ChatMessageDao without storage. Chat and message inserts get increasing IDs from
 * separate counters. Updates and deletes do nothing, and lookups return null or empty arrays, so
 * nothing inserted can be read back.
 */
package app.store;

import app.chat.ChatEntity;

import app.chat.MessageEntity;

import app.chat.ChatMessageDao;

// ID만 발급하고 나머지 작업은 하지 않는 구현
public class MemoryStateStore extends ChatMessageDao {
    private volatile int sessionCounter = 0;
    private volatile int recordCounter = 0;

    @Override
    public synchronized long insertChat(ChatEntity session) {
        // The pre-increment makes the first chat ID 1, and synchronized keeps two concurrent
        // inserts from getting the same ID. Counters start over with each new instance.
        session.chatId = ++sessionCounter;
        return session.chatId;
    }

    @Override
    public synchronized long insertMessage(MessageEntity record) {
        record.messageId = ++recordCounter;
        return record.messageId;
    }

    @Override
    public void updateMessageStatus(long challengeId, int outgoing) {

    }

    @Override
    public void updateMessagesViewed(long chatId, long viewed) {

    }

    @Override
    public ChatEntity findChatByKey(String channel) {
        return null;
    }

    @Override
    public ChatEntity[] getAllChats() {
        return new ChatEntity[0];
    }

    @Override
    public MessageEntity[] getMessagesInRange(long sessionId, long timeStart, long timeEnd) {
        return new MessageEntity[0];
    }

    @Override
    public void deleteMessagesOfChat(long id) {

    }

    @Override
    public void deleteChatRow(long id) {

    }

    @Override
    public void updateChatSummary(long viewed, long viewed1, long status, String myName, long l, long lastKey) {

    }
}
