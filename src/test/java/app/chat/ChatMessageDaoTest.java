package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import talkie.kernel.database_room.ExtRoomDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageDaoTest {
    private static MessageEntity message(long number, String text) {
        MessageEntity m = new MessageEntity();
        m.messageNumber = number;
        m.senderId = 5;
        m.timestamp = 1000 + number;
        m.text = text;
        return m;
    }

    @Test
    public void messagesStoredReadAndDuplicateNumberRolledBack() {
        ExtRoomDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ExtRoomDatabase.class)
                .allowMainThreadQueries().build();
        ChatMessageDao dao = db.getChatDao();
        ChatEntity chat = new ChatEntity();
        chat.chatKey = "peer-1";
        dao.insertChatWithMessage(chat, message(0, "hi"));
        MessageEntity second = message(1, "there");
        second.chatId = chat.chatId;
        dao.insertMessageAndUpdateChat(second, 1);

        MessageEntity dup = message(1, "again");
        dup.chatId = chat.chatId;
        try {
            dao.insertMessageAndUpdateChat(dup, 2);
            fail();
        } catch (SQLiteConstraintException expected) {
        }

        ChatEntity stored = dao.findChatByKey("peer-1");
        assertEquals(2, stored.totalMessages);
        assertEquals(1, stored.messagesViewed);
        assertEquals("there", stored.lastMessageText);
        MessageEntity[] messages = dao.getMessagesInRange(chat.chatId, 0, 9);
        assertEquals(2, messages.length);
        assertEquals("there", messages[0].text);
        assertNull(dao.findChatByKey("nobody"));

        dao.deleteChat(chat.chatId);
        assertEquals(0, dao.getAllChats().length);
        assertEquals(0, dao.getMessagesInRange(chat.chatId, 0, 9).length);
        db.close();
    }
}
