package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import app.properties.PropertyEntity;
import app.storage.userprops.UserProperty;
import app.user.User;
import talkie.kernel.database_room.MainRoomDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomDatabaseProviderTest {
    @Test
    public void propertiesUpsertAndUsersSurviveReopen() {
        MainRoomDatabase db = RoomDatabaseProvider.createDatabase(RuntimeEnvironment.getApplication(), "main.db");
        db.getUserPropertyDao().putLong("age", 1, 30);
        db.getUserPropertyDao().putString("age", 2, "thirty");
        db.getMyPropertyDao().putBlob(7, "avatar", 3, new byte[] {1, 2});
        db.getMyPropertyDao().putLong(7, "avatar", 4, 5);
        db.getMyPropertyDao().putLong(8, "avatar", 4, 6);
        db.getMyPropertyDao().deleteByKey(8, "avatar");
        User user = new User();
        user.uid = 99;
        user.id = db.getUserDao().insert(user);
        user.name = "Ann";
        db.getUserDao().update(user);
        db.close();

        db = RoomDatabaseProvider.createDatabase(RuntimeEnvironment.getApplication(), "main.db");
        PropertyEntity[] mine = db.getUserPropertyDao().getAll();
        assertEquals(1, mine.length);
        assertEquals(2, mine[0].token);
        assertNull(mine[0].longValue);
        assertEquals("thirty", mine[0].textValue);
        UserProperty[] props = db.getMyPropertyDao().findByUserId(7);
        assertEquals(1, props.length);
        assertEquals(Long.valueOf(5), props[0].longValue);
        assertNull(props[0].binaryData);
        assertEquals(0, db.getMyPropertyDao().findByUserId(8).length);
        User[] users = db.getUserDao().getAll();
        assertEquals(1, users.length);
        assertEquals("Ann", users[0].name);
        assertEquals(99, users[0].uid);
        db.close();
    }
}
