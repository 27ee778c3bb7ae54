package app.chat.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.messages.Challenge;
import app.messages.Challenge.SendStatus;
import talkie.kernel.database_room.ExtRoomDatabase;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    private static DeviceInfo device(long id, String name) {
        return new DeviceInfo() {
            public long getId() { return id; }
            public String getName() { return name; }
            public long getHandle() { return id * 11; }
        };
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceInfo me = device(1, "me");
    private final DeviceInfo peer = device(2, "peer");
    private final ExtRoomDatabase db = Room.inMemoryDatabaseBuilder(context, ExtRoomDatabase.class)
            .allowMainThreadQueries().build();

    private ChatRepository open() {
        DeviceRegistry registry = new DeviceRegistry() {
            public DeviceInfo findOrCreate(long handle, String name) { return null; }
            public DeviceInfo find(long id) { return id == 1 ? me : id == 2 ? peer : null; }
        };
        return ChatComponentFactory.create(context, db, registry).getRepository();
    }

    @Test
    public void unreadCountFollowsReadStateAndVisibleChat() {
        ChatRepository repo = open();
        String chat = repo.resolveId("users:2");
        assertTrue(repo.getAllChats().isEmpty());

        repo.addMessage(chat, "one", new DateTime(1000), SendStatus.Received, peer);
        repo.addMessage(chat, "two", new DateTime(2000), SendStatus.Received, peer);
        Chat state = repo.getChatState(chat);
        assertEquals(2, state.totalMessages);
        assertEquals(0, state.messagesViewed);
        assertEquals("two", state.lastMessageText);
        List unread = repo.getRecentMessages(chat, 10);
        assertEquals("one", ((Challenge) unread.get(0)).getText());
        assertEquals("two", ((Challenge) unread.get(1)).getText());

        repo.clearUnread(chat);
        assertEquals(2, repo.getChatState(chat).messagesViewed);
        assertTrue(repo.getRecentMessages(chat, 10).isEmpty());

        // Own message on a read chat stays read; a received one on a hidden chat is unread.
        repo.addMessage(chat, "mine", new DateTime(3000), SendStatus.Sending, me);
        assertEquals(3, repo.getChatState(chat).messagesViewed);
        repo.addMessage(chat, "three", new DateTime(4000), SendStatus.Received, peer);
        assertEquals(3, repo.getChatState(chat).messagesViewed);

        // While the chat is on screen, received messages count as read.
        repo.setFlagged(chat, true);
        repo.addMessage(chat, "four", new DateTime(5000), SendStatus.Received, peer);
        assertEquals(5, repo.getChatState(chat).totalMessages);
        assertEquals(5, repo.getChatState(chat).messagesViewed);

        // Newest first, and the window grows both ways.
        List window = repo.getMessages(chat, 3, 4);
        assertEquals("four", ((Challenge) window.get(0)).getText());
        window = repo.getMessages(chat, 0, 4);
        assertEquals(5, window.size());
        assertEquals("one", ((Challenge) window.get(4)).getText());
        assertEquals(1, repo.getAllChats().size());

        repo.deleteChat(chat);
        assertTrue(repo.getAllChats().isEmpty());
    }

    @Test
    public void recentMessagesStopAtTheCountAsked() {
        ChatRepository repo = open();
        String chat = repo.resolveId("users:2");
        String[] texts = {"one", "two", "three", "four", "five", "six"};
        for (int i = 0; i < texts.length; i++) {
            repo.addMessage(chat, texts[i], new DateTime(1000 * (i + 1)), SendStatus.Received, peer);
        }
        // The notification asks for at most 4 of the 6 unread messages: the oldest unread first.
        List recent = repo.getRecentMessages(chat, 4);
        assertEquals(4, recent.size());
        assertEquals("one", ((Challenge) recent.get(0)).getText());
        assertEquals("four", ((Challenge) recent.get(3)).getText());
    }
}
