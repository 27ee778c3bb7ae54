/*
 * Builds a ChatComponent by choosing a message store, wrapping it in a ChatService, then putting a
 * ReadStateTracker and a CachedChatRepository over that same service.
 */
package app.chat.store;

import android.content.Context;

import app.chat.ChatMessageDao;
import app.devices2.DeviceRegistry;
import app.store.MemoryStateStore;
import chat.ChatService;
import talkie.kernel.database_room.ExtRoomDatabase;
import talkie.kernel.database_room.MainRoomDatabase;

public abstract class ChatComponentFactory {
    public static ChatComponent create(Context ctx, MainRoomDatabase db, DeviceRegistry registry) {
        final ChatMessageDao dao;

        // Only an ExtRoomDatabase supplies a chat DAO; any other database gets an in-memory
        // MemoryStateStore instead.
        if (db instanceof ExtRoomDatabase) {
            dao = ((ExtRoomDatabase) db).getChatDao();
        } else {
            dao = new MemoryStateStore();
        }

        final ChatService chatSvc = new ChatService(ctx, dao, registry);

        final ReadStateTracker readState = new ReadStateTracker(chatSvc);

        final CachedChatRepository repo = new CachedChatRepository(chatSvc, readState);

        return new ChatComponent(repo);
    }
}
