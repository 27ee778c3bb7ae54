package app.chat.store;

import org.joda.time.DateTime;

/**
 * One chat as chat.ChatInfoCache builds it from a chats row. The key names the other side
 * ("users:<id>" or a network address); the uuid is the key's id within this run. Id -1 marks a
 * chat not yet stored.
 */
public class Chat {
    private final long id;
    private final String uuid;
    public final String key;
    public long totalMessages;
    public long messagesViewed;
    public String lastMessageText;
    public DateTime lastMessageTimestamp;
    public Long lastMessageSenderId;

    public Chat(long id, String uuid, String key) {
        this.id = id;
        this.uuid = uuid;
        this.key = key;
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }
}
