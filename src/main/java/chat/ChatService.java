/*
 * Stores chat messages and per-chat view counters. A write goes through syncChat into
 * ChatMessageDao, then into MessageStore's in-memory lists, and ends with a local broadcast
 * carrying the chat's UUID or the message id. ChatInfoCache resolves a key to a Chat, which is a
 * placeholder with id -1 until its first message is saved, and MessageStore caches loaded messages
 * per chat id. createRecord is the write path, queryRange and listPage read, and updateTimestamp
 * and delete change chat state.
 */
package chat;

import android.content.Context;
import android.content.Intent;

import app.broadcast.LocalBroadcasts;
import app.chat.ChatEntity;
import app.chat.ChatMessageDao;
import app.chat.MessageEntity;
import app.chat.store.Chat;
import app.chat.store.ChatBroadcasts;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.messages.Challenge;
import app.messages.ChatMessage;
import app.messages.OutgoingMessage;
import app.store.StateStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Chat and message store backed by ChatMessageDao, with caches in front and a local broadcast on
 * every change. Public methods hold the instance lock, except lookupName.
 */
public class ChatService implements StateStore
{
  private final Context context;
  private final ChatMessageDao database;
  private final MessageStore messageStore;
  private final ChatInfoCache chatCache;

  /**
   * The DeviceRegistry goes only to MessageStore, which uses it to find a sender's DeviceInfo by
   * id.
   */
  public ChatService(Context context, ChatMessageDao database, DeviceRegistry clock)
  {
    this.context = context;
    this.database = database;
    this.chatCache = new ChatInfoCache(database);
    this.messageStore = new MessageStore(database, clock);
  }

  private void storeMessage(String chatKey,
                            MessageEntity entity,
                            ChatMessage message,
                            boolean incrementViewed)
  {
    // The database write comes first, so the message id exists before addMessage assigns it, and
    // the broadcast goes out only after both caches are current.
    Chat chat = this.chatCache.getChat(chatKey);
    if (chat == null)
    {
      return;
    }
    MessageEntity result = syncChat(chat, entity, incrementViewed);
    this.messageStore.addMessage(result.chatId, message, result.messageId);
    broadcastChatChanged(chat.getUuid());
  }

  private MessageEntity syncChat(Chat chat, MessageEntity entity, boolean incrementViewed)
  {
    // First message of an unsaved chat: the chat row and message are inserted together, giving
    // message number 0, total 1, and viewed 1 or 0 depending on incrementViewed.
    if (chat.getId() == -1)
    {
      ChatEntity chatEntity = new ChatEntity();
      chatEntity.chatKey = chat.key;
      chatEntity.totalMessages = 1;
      entity.messageNumber = 0;
      chatEntity.messagesViewed = incrementViewed ? 1 : 0;
      entity.messageId = this.database.insertChatWithMessage(chatEntity, entity);
      // cacheRecord replaces the placeholder under the same key with a Chat built from chatEntity.
      this.chatCache.cacheRecord(chatEntity);
    }
    else
    {
      // The new message's number is the current total; with total 5 it gets number 5, and
      // incrementViewed sets viewed to 6, so the whole chat counts as read.
      entity.messageNumber = chat.totalMessages;
      long messagesViewed;
      if (incrementViewed)
      {
        messagesViewed = entity.messageNumber + 1;
      }
      else
      {
        messagesViewed = chat.messagesViewed;
      }
      entity.chatId = chat.getId();
      entity.messageId = this.database.insertMessageAndUpdateChat(entity, messagesViewed);
      this.chatCache.updateFromSync(chat, entity, messagesViewed);
    }
    return entity;
  }

  /**
   * Receivers get the chat's UUID, not its database id, under the extra "chatId".
   */
  private void broadcastChatChanged(String chatId)
  {
    Intent intent = new Intent();
    intent.setAction(ChatBroadcasts.CHAT_STATE_CHANGED);
    intent.putExtra("chatId", chatId);
    LocalBroadcasts.getInstance(this.context).sendBroadcast(intent);
  }

  private void broadcastMessageChanged(long messageId)
  {
    Intent intent = new Intent();
    intent.setAction(ChatBroadcasts.MESSAGE_STATUS_CHANGED);
    intent.putExtra("messageId", messageId);
    LocalBroadcasts.getInstance(this.context).sendBroadcast(intent);
  }

  @Override
  public synchronized void delete(String chatKey)
  {
    // The Chat is looked up before removal because its id is needed for the database and
    // MessageStore, and its UUID for the broadcast.
    Chat chat = this.chatCache.getChat(chatKey);
    this.database.deleteChat(chat.getId());
    this.chatCache.removeChat(chatKey);
    this.messageStore.removeChat(chat.getId());
    broadcastChatChanged(chat.getUuid());
  }

  @Override
  public synchronized ChatMessage getSession(long messageId)
  {
    return this.messageStore.getMessage(messageId);
  }

  @Override
  public synchronized void updateState(long messageId,
                                       Challenge.SendStatus status,
                                       Challenge.ChallengeResult errorCode)
  {
    // MessageStore returns null for unknown ids and for messages that are not outgoing; no
    // broadcast is sent then.
    ChatMessage message = this.messageStore.updateStatus(messageId, status, errorCode);
    if (message == null)
    {
      return;
    }
    broadcastMessageChanged(message.getMessageId());
  }

  @Override
  public synchronized List<ChatMessage> queryRange(String chatKey,
                                                   long fromMessage,
                                                   long toMessage)
  {
    Chat chat = this.chatCache.getChat(chatKey);
    // A placeholder chat has no stored messages, so an empty list is returned without a database
    // query.
    if (chat == null || chat.getId() == -1)
    {
      return new ArrayList<>();
    }
    return this.messageStore.loadMessages(chat.getId(), fromMessage, toMessage);
  }

  @Override
  public synchronized Chat findDevice(String chatKey)
  {
    return this.chatCache.getChat(chatKey);
  }

  @Override
  public synchronized List<ChatMessage> listPage(String chatKey, int count)
  {
    Chat chat = this.chatCache.getChat(chatKey);
    long unviewed = chat.totalMessages - chat.messagesViewed;
    if (unviewed == 0)
    {
      return new ArrayList<>();
    }

    // Caps the page at the chat's total; with viewed 7, count 5 and total 10 the result is 10.
    long maxViewed = Math.min(chat.messagesViewed + count, chat.totalMessages);
    // The returned list is not used; the call only makes sure the range is in the block before it
    // is read by index.
    this.messageStore.loadMessages(chat.getId(), chat.messagesViewed, maxViewed);

    List<ChatMessage> result = new ArrayList<>();
    List<ChatMessage> messages = this.messageStore.getMessages(chat.getId());
    // The list is newest first, so index total - viewed - 1 holds the oldest unviewed message.
    // With total 10, viewed 7 and count 3 the loop reads indexes 2, 1, 0, returning numbers 7, 8, 9
    // in that order.
    for (int i = (int) (chat.totalMessages - chat.messagesViewed - 1);
         i >= (int) (chat.totalMessages - maxViewed); i--)
    {
      result.add(messages.get(i));
    }
    return result;
  }

  @Override
  public synchronized void updateTimestamp(String chatKey, long totalViewed)
  {
    Chat chat = this.chatCache.getChat(chatKey);
    if (chat == null)
    {
      return;
    }
    // An unchanged count skips the database write and the broadcast.
    if (totalViewed == chat.messagesViewed)
    {
      return;
    }
    chat.messagesViewed = totalViewed;
    this.database.updateMessagesViewed(chat.getId(), totalViewed);
    broadcastChatChanged(chat.getUuid());
  }

  @Override
  public String lookupName(String deviceKey)
  {
    return this.chatCache.getOrCreateUuid(deviceKey);
  }

  @Override
  public synchronized Challenge createRecord(String chatKey,
                                String text,
                                DateTime timestamp,
                                Challenge.SendStatus status,
                                DeviceInfo sender,
                                boolean incrementViewed)
  {
    // Id 0 is replaced through setMessageId in MessageStore.addMessage once the database assigns
    // the real id.
    OutgoingMessage outgoingMessage = new OutgoingMessage(0,
                                                          text,
                                                          timestamp,
                                                          status,
                                                          sender);
    MessageEntity entity = new MessageEntity();
    entity.senderId = outgoingMessage.getSender().getId();
    entity.timestamp = outgoingMessage.getTime().getMillis();
    entity.text = outgoingMessage.getText();
    entity.status = MessageStore.toStatusCode(outgoingMessage.getStatus());
    // Type 0 is the code MessageStore.toMessage reads back as an OutgoingMessage.
    entity.type = 0;
    storeMessage(chatKey, entity, outgoingMessage, incrementViewed);
    // This is the same object MessageStore caches, so later updateState calls change what the
    // caller holds.
    return outgoingMessage;
  }

  @Override
  public synchronized List<Chat> listAll()
  {
    Collection<Chat> chats = this.chatCache.getAllChats();
    // A fresh list, so callers cannot alter the cache's collection.
    List<Chat> result = new LinkedList<>();
    for (Chat chat : chats)
    {
      // Skips chats with no stored message, such as placeholders that getChat has cached.
      if (chat.totalMessages == 0) continue;
      result.add(chat);
    }
    return result;
  }
}
