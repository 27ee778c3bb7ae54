/*
 * Room database base declaring getUserPropertyDao, getMyPropertyDao and getUserDao, which a
 * concrete subclass must implement.
 */
package talkie.kernel.database_room;

import androidx.room.RoomDatabase;

import app.properties.PropertyUpserter;
import app.user.UserDao;
import app.storage.userprops.UserPropertyDao;

public abstract class MainRoomDatabase extends RoomDatabase {
    public abstract PropertyUpserter getUserPropertyDao();

    public abstract UserPropertyDao getMyPropertyDao();

    public abstract UserDao getUserDao();
}
