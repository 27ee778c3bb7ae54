package userdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.room.Room;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.profile2.ChangeResult;
import talkie.kernel.database_room.MainRoomDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachedPropertyStoreTest {
    @Test
    public void propertiesPersistAndAvatarNotMatchingChecksumIsBroken() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainRoomDatabase db = Room.databaseBuilder(ctx, MainRoomDatabase.class, "props.db").allowMainThreadQueries().build();
        AvatarFileStore avatars = new AvatarFileStore(ctx, "u");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        CachedPropertyStore store = new CachedPropertyStore(db.getMyPropertyDao(), avatars, ctx);
        store.setProperty(7, "nick", "Ann", 1);
        store.setProperty(7, "nick", "Bea", 2);
        store.setProperty(7, "age", 30, 3);
        store.setProperty(7, "avatar", png.toByteArray(), 4);

        store = new CachedPropertyStore(db.getMyPropertyDao(), avatars, ctx);
        assertEquals("Bea", store.getPropertyValue(7, "nick").payload);
        assertEquals(Integer.valueOf(2), store.getPropertySource(7, "nick"));
        assertNull(store.getPropertyValue(7, "age"));
        ChangeResult avatar = store.getPropertyValue(7, "avatar");
        assertEquals(4, avatar.code);
        assertArrayEquals(avatars.loadAvatar(7), (byte[]) avatar.payload);

        File file = new File(ctx.getExternalFilesDir(null), "u/avatars/device_7.png");
        if (!file.exists()) {
            file = new File(ctx.getFilesDir(), "u/avatars/device_7.png");
        }
        assertTrue(file.exists());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        avatar = store.getPropertyValue(7, "avatar");
        assertTrue(avatar.flag);
        assertEquals(0, avatar.code);
        assertTrue(store.getPropertySnapshot(7).dirtyKeys.contains("avatar"));

        store.removeProperty(7, "avatar");
        assertNull(store.getPropertyValue(7, "avatar"));
        db.close();
    }
}
