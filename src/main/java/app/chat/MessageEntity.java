package app.chat;

/**
 * One row of messages. A messageId of 0 is inserted as NULL.
 */
public class MessageEntity {
  public long messageId;
  public long chatId;
  public long messageNumber;
  public int type;
  public long senderId;
  public long timestamp;
  public String text;
  public int status;
  public byte[] data;
}
