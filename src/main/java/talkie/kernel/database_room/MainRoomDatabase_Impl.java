/*
 * Defines the app's Room database over three tables: `users`, `my_properties` and
 * `user_properties`. `createOpenHelper` wraps an anonymous delegate that creates, drops and
 * validates exactly those tables. The delegate's `onOpen` stores the live database and starts
 * invalidation tracking before any registered callback runs. Each DAO getter builds its
 * implementation once, lazily, under double-checked locking on a volatile field, so every caller
 * then shares that instance. `clearAllTables` empties all three tables inside one transaction.
 */
package talkie.kernel.database_room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.properties.PropertyDaoImpl;
import app.properties.PropertyUpserter;
import app.storage.userprops.UserPropertyDao;
import app.storage.userprops.UserPropertyDaoAlt;
import app.user.UserDao;
import app.user.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class MainRoomDatabase_Impl extends MainRoomDatabase {
  /**
   * Volatile so the unlocked first read in the getters sees a fully built DAO published by another
   * thread. `getMyPropertyDao` returns this field.
   */
  private volatile UserPropertyDao myPropertiesDao;

  /**
   * Returned by `getUserPropertyDao` and built as a `PropertyDaoImpl`.
   */
  private volatile PropertyUpserter userPropertiesDao;

  private volatile UserDao userDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names must match those created below; only changes to these tables are reported
    // to observers.
    return new InvalidationTracker(this, "users","my_properties","user_properties");
  }

  /**
   * The delegate is built with 7 and two hash strings; the first hash string is the same one that
   * createAllTables writes into room_master_table.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `id` is generated by SQLite; `uid` must be supplied; `name` may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `name` TEXT)");
        // Keyed by `key` alone, so each key holds one row; `token` is required, and the four value
        // columns are all nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_properties` (`key` TEXT NOT NULL, `token` INTEGER NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `binaryData` BLOB, PRIMARY KEY(`key`))");
        // Composite key: the same `key` may appear once per `userId`.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_properties` (`userId` INTEGER NOT NULL, `key` TEXT NOT NULL, `token` INTEGER NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `binaryData` BLOB, PRIMARY KEY(`userId`, `key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // `INSERT OR REPLACE` on fixed id 42 keeps a single identity row however often table
        // creation runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"31807d03fad54f573ae76ad4b23c1113\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three data tables are dropped; `room_master_table` stays.
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `my_properties`");
        _db.execSQL("DROP TABLE IF EXISTS `user_properties`");
      }

      // Each callback, when the list is set, gets onCreate(_db) in list order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (MainRoomDatabase_Impl.this.mCallbacks != null) {
          final int _size = MainRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MainRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The database is stored in mDatabase and passed to the invalidation tracker before any
      // callback sees it through onOpen(_db).
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        MainRoomDatabase_Impl.this.mDatabase = _db;
        MainRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MainRoomDatabase_Impl.this.mCallbacks != null) {
          final int _size = MainRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MainRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, an expected `TableInfo` is built by hand and compared with what
        // `TableInfo.read` finds in the file; the first mismatch throws, and the message prints
        // both. In `TableInfo.Column`, the last argument is the column's position in the primary
        // key, and 0 means it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(3);
        _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUsers.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        // Empty sets: the table is expected to declare no foreign keys and no indices.
        final HashSet _foreignKeysUsers = new HashSet<>(0);
        final HashSet _indicesUsers = new HashSet<>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (!_infoUsers.equals(_existingUsers)) {
          throw new IllegalStateException("Migration didn't properly handle users(talkie.kernel.user_storage.database.DbUser).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        final HashMap<String, TableInfo.Column> _columnsMyProperties = new HashMap<String, TableInfo.Column>(6);
        _columnsMyProperties.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsMyProperties.put("token", new TableInfo.Column("token", "INTEGER", true, 0));
        _columnsMyProperties.put("longValue", new TableInfo.Column("longValue", "INTEGER", false, 0));
        _columnsMyProperties.put("realValue", new TableInfo.Column("realValue", "REAL", false, 0));
        _columnsMyProperties.put("textValue", new TableInfo.Column("textValue", "TEXT", false, 0));
        _columnsMyProperties.put("binaryData", new TableInfo.Column("binaryData", "BLOB", false, 0));
        final HashSet _foreignKeysMyProperties = new HashSet<>(0);
        final HashSet _indicesMyProperties = new HashSet<>(0);
        final TableInfo _infoMyProperties = new TableInfo("my_properties", _columnsMyProperties, _foreignKeysMyProperties, _indicesMyProperties);
        final TableInfo _existingMyProperties = TableInfo.read(_db, "my_properties");
        if (!_infoMyProperties.equals(_existingMyProperties)) {
          throw new IllegalStateException("Migration didn't properly handle my_properties(talkie.kernel.features.user_properties.storage_my_properties.database.DbMyProperty).\n"
                  + " Expected:\n" + _infoMyProperties + "\n"
                  + " Found:\n" + _existingMyProperties);
        }
        final HashMap<String, TableInfo.Column> _columnsUserProperties = new HashMap<String, TableInfo.Column>(7);
        // Positions 1 and 2 mirror `PRIMARY KEY(userId, key)`; swapping them would fail validation
        // against tables created above.
        _columnsUserProperties.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
        _columnsUserProperties.put("key", new TableInfo.Column("key", "TEXT", true, 2));
        _columnsUserProperties.put("token", new TableInfo.Column("token", "INTEGER", true, 0));
        _columnsUserProperties.put("longValue", new TableInfo.Column("longValue", "INTEGER", false, 0));
        _columnsUserProperties.put("realValue", new TableInfo.Column("realValue", "REAL", false, 0));
        _columnsUserProperties.put("textValue", new TableInfo.Column("textValue", "TEXT", false, 0));
        _columnsUserProperties.put("binaryData", new TableInfo.Column("binaryData", "BLOB", false, 0));
        final HashSet _foreignKeysUserProperties = new HashSet<>(0);
        final HashSet _indicesUserProperties = new HashSet<>(0);
        final TableInfo _infoUserProperties = new TableInfo("user_properties", _columnsUserProperties, _foreignKeysUserProperties, _indicesUserProperties);
        final TableInfo _existingUserProperties = TableInfo.read(_db, "user_properties");
        if (!_infoUserProperties.equals(_existingUserProperties)) {
          throw new IllegalStateException("Migration didn't properly handle user_properties(talkie.kernel.features.user_properties.storage_user_properties.database.DbUserProperty).\n"
                  + " Expected:\n" + _infoUserProperties + "\n"
                  + " Found:\n" + _existingUserProperties);
        }
      }
    }, "31807d03fad54f573ae76ad4b23c1113", "777441df0bbd2a49bc0d2739e013ee5c");
    // The open callback above is attached to this configuration, and the configured factory
    // builds the returned helper from it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // Whatever factory the configuration carries builds the real helper, so the delegate's
    // callbacks only run through it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All three deletes share one transaction. If any statement throws, `setTransactionSuccessful`
    // is skipped and `endTransaction` in `finally` rolls back. The tables are therefore cleared
    // together or not at all.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `my_properties`");
      _db.execSQL("DELETE FROM `user_properties`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public PropertyUpserter getUserPropertyDao() {
    // Fast path without locking. The second null check inside the lock stops two threads that both
    // saw null from building two instances.
    if (userPropertiesDao != null) {
      return userPropertiesDao;
    } else {
      synchronized(this) {
        if(userPropertiesDao == null) {
          userPropertiesDao = new PropertyDaoImpl(this);
        }
        return userPropertiesDao;
      }
    }
  }

  @Override
  public UserPropertyDao getMyPropertyDao() {
    if (myPropertiesDao != null) {
      return myPropertiesDao;
    } else {
      synchronized(this) {
        if(myPropertiesDao == null) {
          // This field is typed as `UserPropertyDao` but holds a `UserPropertyDaoAlt` serving
          // `getMyPropertyDao`.
          myPropertiesDao = new UserPropertyDaoAlt(this);
        }
        return myPropertiesDao;
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}
