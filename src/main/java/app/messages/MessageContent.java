package app.messages;

/** The data column of an incoming (type 1) or system (type 2) message row. */
public class MessageContent {
    private final byte[] data;

    private MessageContent(byte[] data) {
        this.data = data;
    }

    public static MessageContent fromData(byte[] data) {
        return new MessageContent(data);
    }
}
