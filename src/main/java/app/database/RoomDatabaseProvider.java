/*
 * Builds the Room database at the given path from ExtRoomDatabase, returned as MainRoomDatabase;
 * main-thread queries are allowed, and a schema change with no migration wipes the data.
 */
package app.database;

import android.content.Context;

import androidx.room.Room;

import talkie.kernel.database_room.ExtRoomDatabase;
import talkie.kernel.database_room.MainRoomDatabase;

public abstract class RoomDatabaseProvider {
    public static MainRoomDatabase createDatabase(Context context, String databasePath) {
        return Room.databaseBuilder(context, ExtRoomDatabase.class, databasePath)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }
}
