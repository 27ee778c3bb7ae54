package app.messages;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;

/** A message row of type 2: a note of the app in the chat, kept as data. */
public class SystemMessage extends ChatMessage {
    private final MessageContent content;

    public SystemMessage(long messageId, DeviceInfo sender, DateTime time, MessageContent content) {
        super(messageId, sender, time);
        this.content = content;
    }
}
