package app.messages;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;

/** A message row of type 1: content from a peer, kept as data. */
public class IncomingMessage extends ChatMessage {
    private final MessageContent content;

    public IncomingMessage(long messageId, DeviceInfo sender, DateTime time, MessageContent content) {
        super(messageId, sender, time);
        this.content = content;
    }
}
