/*
 * Posts one message notification per chat in response to local CHAT_STATE_CHANGED broadcasts, and
 * remembers the notification id it used for each chat in pendingCounts. Each broadcast looks up
 * the chat's state, device and recent messages, then hands them to ChatNotifier under the chat's
 * stored or newly allocated id. onChatOpened cancels that chat's notification and marks it active,
 * so broadcasts for it are ignored until onChatClosed. register must run before broadcasts can
 * arrive; register and unregister both drop the stored ids.
 */
package app.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.broadcast.LocalBroadcasts;
import app.chat.store.Chat;
import app.chat.store.ChatBroadcasts;
import app.chat.store.ChatRepository;
import app.common.AppPreferences;
import app.config.NotificationHelper;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import network.NetworkStore;
import app.profile2.ProfileStore;
import app.service.IntentFactory;

public class ChatNotificationManager implements ConnectionHandle {

    private final DeviceRegistry messageRepository;
    private final ChatRepository chatRepository;
    private final NetworkStore readRepository;
    /**
     * Keyed by chat id with ChatState values; entries are created lazily and cleared to a null id
     * rather than removed.
     */
    private Map pendingCounts;
    /**
     * Chat id of the chat currently on screen, or null; the receiver skips notifications for this
     * chat.
     */
    private String activeChatId = null;

    private final Context context;
    private final app.config.NotificationHelper channelRepository;
    private final app.notify.ChatNotifier notifier;

    public ChatNotificationManager(Context context, DeviceRegistry messageRepository, ChatRepository chatRepository, NetworkStore readRepository, ProfileStore userProfileStore, NotificationHelper channelRepository, IntentFactory intentFactory, AppPreferences settings) {
        this.context = context;
        this.messageRepository = messageRepository;
        this.chatRepository = chatRepository;
        this.readRepository = readRepository;
        this.channelRepository = channelRepository;

        notifier = new ChatNotifier(context, channelRepository, intentFactory, userProfileStore, settings);

        pendingCounts = new HashMap();
    }

    private void clearCount(String chatId) {
        // Goes through getOrCreateState, so clearing an unknown chat still adds an empty entry for
        // it.
        getOrCreateState(chatId).count = null;
    }

    private void dismissChat(String chatId) {
        // Cancels only when an id was stored; a chat that never got a notification only gets its
        // entry cleared.
        Integer oldId = getCount(chatId);
        if (oldId != null) {
            channelRepository.cancel2(oldId);
        }
        clearCount(chatId);
    }

    private ChatState getOrCreateState(String chatId) {
        // Lookup-or-insert shared by setCount and clearCount; getCount reads without inserting.
        ChatState info = (ChatState) pendingCounts.get(chatId);
        if (info == null) {
            info = new ChatState();
            pendingCounts.put(chatId, info);
        }
        return info;
    }

    private Integer getCount(String chatId) {
        ChatState state = ((ChatState) pendingCounts.get(chatId));
        if (state == null) return null;
        return state.count;
    }

    private void setCount(String chatId, int count) {
        getOrCreateState(chatId).count = count;
    }

    @Override
    public void onChatClosed(String chatId) {
        // Only the active chat is reset, so a close event for some other chat leaves the current
        // one suppressed.
        if (chatId.equals(activeChatId)) activeChatId = null;
    }

    @Override
    public void onChatOpened(String chatId) {
        // Cancels first, then marks active, so no later broadcast for this chat posts a new
        // notification while it is open.
        dismissChat(chatId);
        activeChatId = chatId;
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatBroadcasts.CHAT_STATE_CHANGED);
        LocalBroadcasts.getInstance(context).registerReceiver(chatReceiver, intentFilter);
        // Drops all remembered ids, so the next broadcast for a chat allocates a fresh id through
        // nextId.
        pendingCounts.clear();
    }

    public void unregister() {
        LocalBroadcasts.getInstance(context).unregisterReceiver(chatReceiver);

        Set<String> chatIds = pendingCounts.keySet();
        // Forgets ids but does not cancel notifications already on screen; later posts for those
        // chats get new ids.
        for (String chatId : chatIds) clearCount(chatId);
    }

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChatBroadcasts.CHAT_STATE_CHANGED)) {
                String chatId = intent.getStringExtra("chatId");

                // Returns early in three cases: no unread messages, no device id for the chat, or
                // the chat is the active one.
                Chat chat = chatRepository.getChatState(chatId);

                // do not create / allocate more notifications if there's no new messages

                if (chat.totalMessages == chat.messagesViewed) return;

                // find the device

                Long deviceId = readRepository.getIdOf(chat);
                // The device is looked up before the active-chat check, so that lookup runs even
                // for a chat that is on screen.
                if (deviceId == null) return;
                DeviceInfo device = messageRepository.find(deviceId);

                // skip if this chat is currently shown

                if (chatId.equals(activeChatId)) return;

                // Reuses the chat's stored id so repeated broadcasts for one chat post under the
                // same id; a new id comes from nextId only when none is stored.
                Integer notificationId = getCount(chatId);
                if (notificationId == null) {
                    notificationId = channelRepository.nextId();
                }

                // Requests at most 4 recent messages; e.g. total 10 and viewed 7 give
                // totalMessagesCount 3, which NotificationFactory compares with the list size.
                List messages = chatRepository.getRecentMessages(chatId, 4);
                long totalMessagesCount = chat.totalMessages - chat.messagesViewed;

                // no messages? skip notifications

                if (messages.size() == 0) return;

                // The id is stored only after the empty-list check, so an id fetched for a chat
                // with no returned messages is not kept.
                setCount(chatId, notificationId);
                notifier.postNotification(totalMessagesCount, messages, device, chatId, notificationId);
            }
        }
    };

    /**
     * State of notification and chat tracked in memory
     */
    private class ChatState {
        // notification we've been using
        public Integer count;
    }
}
