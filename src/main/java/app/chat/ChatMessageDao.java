/*
 * Declares the storage operations for chats and their messages and builds three composite
 * operations out of the abstract ones. The composites fix the call order: the chat before its
 * message, the message before the summary update, and the messages before the chat row.
 * ChatMessageDaoImpl supplies the SQL for each step and the transaction around it.
 */
package app.chat;

public abstract class ChatMessageDao {

  public abstract ChatEntity findChatByKey(String key);

  public abstract ChatEntity[] getAllChats();

  public abstract MessageEntity[] getMessagesInRange(long chatId, long fromNumber, long toNumber);

  public abstract long insertChat(ChatEntity chat);

  public abstract long insertMessage(MessageEntity message);

  // Inserts the chat and its first message, then copies the message's summary into the chat row.
  public long insertChatWithMessage(ChatEntity chat, MessageEntity message) {
    chat.chatId = insertChat(chat);
    // This must come after insertChat, so that the message is stored under the new chat's id.
    message.chatId = chat.chatId;
    long messageId = insertMessage(message);
    // The total is messageNumber + 1, so a first message numbered 0 gives totalMessages 1.
    chat.totalMessages = message.messageNumber + 1;
    chat.lastMessageText = message.text;
    chat.lastMessageTimestamp = message.timestamp;
    chat.lastMessageSenderId = message.senderId;
    updateChatSummary(message.chatId, message.messageNumber + 1, chat.messagesViewed, message.text, message.timestamp, message.senderId);
    return messageId;
  }

  public long insertMessageAndUpdateChat(MessageEntity message, long messagesViewed) {
    long messageId = insertMessage(message);
    // message.chatId must already be set. messagesViewed is written exactly as given.
    updateChatSummary(message.chatId, message.messageNumber + 1, messagesViewed, message.text, message.timestamp, message.senderId);
    return messageId;
  }

  public void deleteChat(long chatId) {
    deleteMessagesOfChat(chatId);
    deleteChatRow(chatId);
  }

  public abstract void updateChatSummary(long chatId, long totalMessages, long messagesViewed, String lastMessageText, long lastMessageTimestamp, long lastMessageSenderId);

  public abstract void updateMessagesViewed(long chatId, long messagesViewed);

  public abstract void updateMessageStatus(long messageId, int status);

  public abstract void deleteMessagesOfChat(long chatId);

  public abstract void deleteChatRow(long chatId);
}
