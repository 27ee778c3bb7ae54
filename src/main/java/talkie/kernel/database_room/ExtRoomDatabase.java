/*
 * Extends the main database with a getter for the chat message DAO.
 */
package talkie.kernel.database_room;

import app.chat.ChatMessageDao;

public abstract class ExtRoomDatabase extends MainRoomDatabase {
    public abstract ChatMessageDao getChatDao();
}
