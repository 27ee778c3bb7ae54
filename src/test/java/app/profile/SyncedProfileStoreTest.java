package app.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import app.database.RoomDatabaseProvider;
import app.profile2.ProfileStore;
import config.Config;
import talkie.kernel.database_room.MainRoomDatabase;
import userdata.AvatarFileStore;
import userdata.CachedPropertyStore;
import userdata.UserPropertyCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncedProfileStoreTest {
    private static Context ctx;
    private static MainRoomDatabase db;
    private static UserPropertyCache peers;

    /** The profile as the program wires it (app.wiring.WiringFactory). */
    private static Config open() {
        peers = new UserPropertyCache(new CachedPropertyStore(db.getMyPropertyDao(), new AvatarFileStore(ctx, "me"), ctx), ctx);
        return new ProfileDataAdapter(new SyncedProfileStore(ctx, db.getUserPropertyDao(), new AvatarFile(ctx, "me"), peers, 1));
    }

    @Test
    public void profileSavedIsLoadedAndMirroredWithItsVersion() {
        ctx = RuntimeEnvironment.getApplication();
        db = RoomDatabaseProvider.createDatabase(ctx, "profile.db");
        Config profile = open();
        long[] updated = {-1};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = intent.getLongExtra("deviceId", -1);
            }
        }, new IntentFilter(ProfileStore.PROPERTIES_UPDATED));
        int first = profile.version();
        Map values = new HashMap();
        values.put("first_name", "Ann");
        values.put("age", 30L);
        values.put("avatar", new byte[] {9, 8, 7});
        profile.putValues(values);
        int version = profile.version();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile screens and the chat read the changed user under "deviceId".
        assertEquals(1, updated[0]);
        db.close();

        db = RoomDatabaseProvider.createDatabase(ctx, "profile.db");
        profile = open();
        assertEquals(version, profile.version());
        assertEquals(true, version != first);
        assertEquals("Ann", profile.firstName());
        assertEquals("", profile.lastName());
        assertEquals(Long.valueOf(30), profile.getLong("age"));
        assertNull(profile.getString("age"));
        assertArrayEquals(new byte[] {9, 8, 7}, profile.getAvatar());
        assertEquals("Ann", peers.getDisplayName(1));
        assertEquals(Integer.valueOf(version), peers.getProperties(1).unreadCount);
        db.close();
    }
}
