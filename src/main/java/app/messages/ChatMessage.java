package app.messages;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;

/**
 * One message of a chat, as chat.MessageStore loads it from a messages row. The id is the row id,
 * set once the row is inserted.
 */
public abstract class ChatMessage {
    private long messageId;
    private final DeviceInfo sender;
    private final DateTime time;

    protected ChatMessage(long messageId, DeviceInfo sender, DateTime time) {
        this.messageId = messageId;
        this.sender = sender;
        this.time = time;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public DeviceInfo getSender() {
        return sender;
    }

    public DateTime getTime() {
        return time;
    }
}
