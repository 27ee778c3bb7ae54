/*
 * Caches ChatMessage objects per chat id in MessageBlocks and also by message id, loading rows
 * from ChatMessageDao on demand and mapping them to message classes. Each block records through
 * lowestLoaded and highestLoaded which message numbers it holds; loadMessages widens that range
 * upward and downward, and addMessage puts a freshly written message at the front. Send status is
 * stored as an int code, translated by toStatusCode and fromStatusCode, which must stay in step.
 */
package chat;

import app.chat.ChatMessageDao;
import app.chat.MessageEntity;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.messages.Challenge;
import app.messages.ChatMessage;
import app.messages.IncomingMessage;
import app.messages.MessageContent;
import app.messages.OutgoingMessage;
import app.messages.SystemMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class MessageStore
{
  private final Map<Long, MessageBlock> blocksByChat = new HashMap<>();
  /**
   * Lookup by database message id, used by getMessage and updateStatus across all chats.
   */
  private final Map<Long, ChatMessage> messagesById = new HashMap<>();
  private final ChatMessageDao database;
  /**
   * Used only to find a sender's DeviceInfo from the stored sender id.
   */
  private final DeviceRegistry clock;

  public MessageStore(ChatMessageDao database, DeviceRegistry clock)
  {
    this.database = database;
    this.clock = clock;
  }

  private ChatMessage toMessage(MessageEntity entity)
  {
    ChatMessage message;
    // Type 0 is outgoing, 1 incoming and 2 system; any other type gives null, which loadMessages
    // skips.
    if (entity.type == 0)
    {
      message = new OutgoingMessage((int) entity.messageId,
                                    entity.text,
                                    new DateTime(entity.timestamp),
                                    fromStatusCode(entity.status),
                                    this.clock.find(entity.senderId));
    }
    else if (entity.type == 1)
    {
      DeviceInfo sender = this.clock.find(entity.senderId);
      DateTime time = new DateTime(entity.timestamp);
      message = new IncomingMessage(entity.messageId, sender, time, MessageContent.fromData(entity.data));
    }
    else if (entity.type == 2)
    {
      DeviceInfo sender = this.clock.find(entity.senderId);
      DateTime time = new DateTime(entity.timestamp);
      message = new SystemMessage(entity.messageId, sender, time, MessageContent.fromData(entity.data));
    }
    else
    {
      message = null;
    }
    return message;
  }

  /**
   * A new block starts empty with both bounds at -1.
   */
  private MessageBlock getBlock(long chatId)
  {
    MessageBlock result = this.blocksByChat.get(chatId);
    if (result == null)
    {
      result = new MessageBlock();
      this.blocksByChat.put(chatId, result);
    }
    return result;
  }

  /**
   * Any status outside the four cases is stored as -1, which fromStatusCode reads back as
   * SendingFailed.
   */
  public static int toStatusCode(Challenge.SendStatus status)
  {
    final int result;
    switch (status)
    {
      case Received:
        result = 0;
        break;
      case Sending:
        result = 1;
        break;
      case Sent:
        result = 2;
        break;
      case SendingFailed:
        result = 3;
        break;
      default:
        result = -1;
        break;
    }
    return result;
  }

  private static Challenge.SendStatus fromStatusCode(int code)
  {
    final Challenge.SendStatus result;
    switch (code)
    {
      case 0:
        result = Challenge.SendStatus.Received;
        break;
      case 1:
        result = Challenge.SendStatus.Sending;
        break;
      case 2:
        result = Challenge.SendStatus.Sent;
        break;
      case 3:
        result = Challenge.SendStatus.SendingFailed;
        break;
      // Unknown codes, including -1, are read back as SendingFailed.
      default:
        result = Challenge.SendStatus.SendingFailed;
        break;
    }
    return result;
  }

  public void addMessage(long chatId, ChatMessage message, long messageId)
  {
    // The id is set before the map insert, so the map key is the database id.
    message.setMessageId(messageId);
    MessageBlock block = getBlock(chatId);
    block.messages.add(0, message);
    // The new message is taken to be one above the block's highest number; for a chat's first
    // message the block moves from -1 to 0.
    block.highestLoaded++;
    messagesById.put(message.getMessageId(), message);
  }

  public void removeChat(long chatId)
  {
    // Entries in messagesById stay, so getMessage still finds this chat's messages.
    this.blocksByChat.remove(chatId);
  }

  public ChatMessage getMessage(long messageId)
  {
    return messagesById.get(messageId);
  }

  public List<ChatMessage> getMessages(long chatId)
  {
    MessageBlock block = getBlock(chatId);
    return block.messages;
  }

  // Newer messages are inserted at the front of the block, older ones appended at the end.
  public List<ChatMessage> loadMessages(long chatId, long fromMessage, long toMessage)
  {
    MessageBlock block = getBlock(chatId);
    // Upward pass reads the numbers above highestLoaded up to toMessage; with highest 4 and
    // toMessage 9 it reads 5 to 9 and puts them at the front, ahead of everything already cached,
    // in the order the database returns them.
    if (block.highestLoaded < toMessage)
    {
      MessageEntity[] newEntities = this.database.getMessagesInRange(chatId,
                                                                     block.highestLoaded +
                                                                       1,
                                                                     toMessage);
      int insertAt = 0;
      for (int i = 0; i < newEntities.length; i++)
      {
        ChatMessage message = toMessage(newEntities[i]);
        if (message != null)
        {
          messagesById.put(message.getMessageId(), message);
          block.messages.add(insertAt++, message);
        }
      }
      block.highestLoaded = toMessage;
    }

    // Downward pass covers fromMessage up to one below lowestLoaded; on a fresh block both bounds
    // are -1, so the upward pass reads 0 through toMessage and loadUntil is -2, which skips this
    // pass.
    long loadUntil = Math.min(block.lowestLoaded - 1, toMessage);
    if (fromMessage <= loadUntil)
    {
      MessageEntity[] oldEntities = this.database.getMessagesInRange(chatId,
                                                                     fromMessage,
                                                                     loadUntil);
      for (int i = 0; i < oldEntities.length; i++)
      {
        ChatMessage message = toMessage(oldEntities[i]);
        if (message == null) continue;
        messagesById.put(message.getMessageId(), message);
        // Older rows go to the end of the list.
        block.messages.add(message);
      }
      block.lowestLoaded = fromMessage;
    }

    return block.messages;
  }

  public Challenge updateStatus(long messageId,
                                Challenge.SendStatus status,
                                Challenge.ChallengeResult error)
  {
    ChatMessage message = messagesById.get(messageId);
    // Only outgoing messages carry a send status; anything else returns null.
    if (message == null || !(message instanceof OutgoingMessage))
    {
      return null;
    }

    OutgoingMessage outMessage = (OutgoingMessage) message;
    // The database is written for every status, but only Sent and SendingFailed also change the
    // in-memory message.
    this.database.updateMessageStatus(messageId, toStatusCode(status));

    if (status == Challenge.SendStatus.Sent)
    {
      outMessage.markSent();
    }
    else if (status == Challenge.SendStatus.SendingFailed)
    {
      outMessage.markFailed(error);
    }
    return outMessage;
  }

  private static class MessageBlock
  {
    /**
     * A LinkedList because new messages are inserted at the front.
     */
    final List<ChatMessage> messages = new LinkedList<>();
    long lowestLoaded = -1;
    long highestLoaded = -1;
  }
}
