/*
 * Keeps an in-memory map of Chat objects keyed by chat key, filled from ChatMessageDao either one
 * key at a time through getChat or all at once through getAllChats, plus a memo of a name-based
 * UUID per key. getChat falls back to an unsaved placeholder with id -1 when the database has no
 * row, and updateFromSync patches a cached Chat after a message is written. Only getOrCreateUuid
 * is synchronized; the other methods take no lock of their own.
 */
package chat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

import app.chat.ChatEntity;
import app.chat.ChatMessageDao;
import app.chat.MessageEntity;
import app.chat.store.Chat;

public class ChatInfoCache
{
  private final ChatMessageDao database;
  /**
   * Memo for getOrCreateUuid; removeChat does not touch it, so a removed key keeps its UUID.
   */
  private final Map<String, String> uuidByKey = new HashMap<>();
  private final Map<String, Chat> chatsById = new HashMap<>();
  /**
   * Once true, getAllChats answers from memory and getChat stops querying the database for keys
   * missing from the map.
   */
  private boolean allLoaded = false;

  public ChatInfoCache(ChatMessageDao database)
  {
    this.database = database;
  }

  private Chat toChat(ChatEntity entity)
  {
    // The UUID is derived from the key, so it stays the same for a key after the cache is
    // recreated (a notification from before a restart still names the chat).
    String uuid = getOrCreateUuid(entity.chatKey);
    Chat chat = new Chat(entity.chatId, uuid, entity.chatKey);
    chat.totalMessages = entity.totalMessages;
    chat.messagesViewed = entity.messagesViewed;
    chat.lastMessageText = entity.lastMessageText;
    // A missing timestamp stays null rather than becoming a DateTime at epoch zero.
    chat.lastMessageTimestamp = entity.lastMessageTimestamp != null ?
                                  new DateTime((long) entity.lastMessageTimestamp) :
                                  null;
    chat.lastMessageSenderId = entity.lastMessageSenderId;
    return chat;
  }

  public void cacheRecord(ChatEntity entity)
  {
    Chat chat = toChat(entity);
    // Keyed by chatKey, so this replaces any Chat already cached for the key, including a
    // placeholder.
    this.chatsById.put(entity.chatKey, chat);
  }

  public Collection<Chat> getAllChats()
  {
    if (this.allLoaded)
    {
      return this.chatsById.values();
    }
    // Rows loaded here overwrite Chats already cached under the same key, including placeholders
    // made by getChat.
    for (ChatEntity entity : this.database.getAllChats())
    {
      Chat chat = toChat(entity);
      if (chat == null) continue;
      chatsById.put(chat.key, chat);
    }
    this.allLoaded = true;
    return this.chatsById.values();
  }

  public Chat getChat(String key)
  {
    if (this.chatsById.containsKey(key))
    {
      return this.chatsById.get(key);
    }
    ChatEntity entity;
    // After a full load, a key absent from the map has no database row, so the query is skipped.
    if (!this.allLoaded)
    {
      entity = this.database.findChatByKey(key);
    }
    else
    {
      entity = null;
    }
    // The placeholder id -1 tells ChatService.syncChat to insert the chat row with its first
    // message; it is cached so repeated lookups return the same object.
    if (entity == null)
    {
      entity = new ChatEntity();
      entity.chatId = -1;
      entity.chatKey = key;
    }
    Chat chat = toChat(entity);
    if (chat == null) return null;
    this.chatsById.put(chat.key, chat);
    return chat;
  }

  public synchronized String getOrCreateUuid(String key)
  {
    String uuid = this.uuidByKey.get(key);
    if (uuid != null) return uuid;
    // String.valueOf turns a null key into "null", so even a null key gets a UUID.
    uuid = UUID.nameUUIDFromBytes(String.valueOf(key).getBytes()).toString();
    this.uuidByKey.put(key, uuid);
    return uuid;
  }

  public void removeChat(String key)
  {
    this.chatsById.remove(key);
  }

  public void updateFromSync(Chat chat, MessageEntity message, long totalViewed)
  {
    // Message numbers start at 0, so number 4 means 5 messages in total.
    chat.totalMessages = message.messageNumber + 1;
    chat.messagesViewed = totalViewed;
    chat.lastMessageText = message.text;
    chat.lastMessageTimestamp = new DateTime(message.timestamp);
    chat.lastMessageSenderId = message.senderId;
  }
}
