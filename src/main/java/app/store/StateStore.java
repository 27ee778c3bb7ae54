/*
 * Declares the chat-state storage operations: chat state looked up, timestamped or deleted by
 * network name, challenge records created and updated with a send status and result, and message
 * lists read by channel and time range, by page, or in full.
 */
package app.store;

import java.util.List;

import org.joda.time.DateTime;

import app.chat.store.Chat;

import app.messages.ChatMessage;

import app.messages.Challenge;

import app.devices2.DeviceInfo;

public interface StateStore {
    String lookupName(String networkName);

    Challenge createRecord(String challengeText, String messageText, DateTime timeCreated,
                           Challenge.SendStatus isAnswer, DeviceInfo matchedUser, boolean answer);

    void updateTimestamp(String networkName, long id);

    Chat findDevice(String networkName);

    void delete(String networkName);

    ChatMessage getSession(long timeStart);

    List queryRange(String channel, long timeStart, long timeEnd);

    void updateState(long challengeId, Challenge.SendStatus isAnswer, Challenge.ChallengeResult answer);

    List listPage(String challengeKey, int answer);

    List listAll();
}
