/*
 * Holds one chat row: message counts plus nullable summary fields of the last message.
 */
package app.chat;

public class ChatEntity {
  public long chatId;
  public String chatKey;
  public long totalMessages;
  public long messagesViewed;
  public String lastMessageText;
  public Long lastMessageTimestamp;
  public Long lastMessageSenderId;
}
