package talkie.kernel.database_room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.properties.PropertyDaoVariant;
import app.properties.PropertyUpserter;
import app.storage.userprops.UserPropertyDao;
import app.storage.userprops.UserPropertyDaoAlt;
import app.user.UserDao;
import app.user.UserDaoImpl2;

import d1.f_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database with three tables; each DAO getter builds its DAO lazily, at most once per
 * database instance.
 */
public final class MainRoomDatabase_Impl extends MainRoomDatabase {
  private volatile UserPropertyDao myPropertiesDao;

  private volatile PropertyUpserter userPropertiesDao;

  private volatile UserDao userDao;

  /**
   * Every table the schema creates is listed here, so writes to any of them are reported to the
   * tracker's observers.
   */
  @Override
  protected InvalidationTracker e() {
    return new InvalidationTracker(this, "users","my_properties","user_properties");
  }

  /**
   * The delegate is built with 7 and two hash strings; the first hash string is the same one that
   * a writes into room_master_table.
   */
  @Override
  protected f1.c_2 f(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      // Creates every table on an empty database; IF NOT EXISTS keeps a repeated run from failing.
      @Override
      public void a(f1.b_2 _db) {
        _db.r("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `name` TEXT)");
        _db.r("CREATE TABLE IF NOT EXISTS `my_properties` (`key` TEXT NOT NULL, `token` INTEGER NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `binaryData` BLOB, PRIMARY KEY(`key`))");
        _db.r("CREATE TABLE IF NOT EXISTS `user_properties` (`userId` INTEGER NOT NULL, `key` TEXT NOT NULL, `token` INTEGER NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `binaryData` BLOB, PRIMARY KEY(`userId`, `key`))");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id with INSERT OR REPLACE keeps room_master_table at a single row holding the
        // hash.
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"31807d03fad54f573ae76ad4b23c1113\")");
      }

      // Drops only the three entity tables; room_master_table is left in place.
      @Override
      public void b(f1.b_2 _db) {
        _db.r("DROP TABLE IF EXISTS `users`");
        _db.r("DROP TABLE IF EXISTS `my_properties`");
        _db.r("DROP TABLE IF EXISTS `user_properties`");
      }

      // Each element of h, when the list is set, gets a(_db) in list order.
      @Override
      protected void c(f1.b_2 _db) {
        if (MainRoomDatabase_Impl.this.h != null) {
          final int _size = MainRoomDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            MainRoomDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      // The database is stored in a and passed to m before any element of h sees it through
      // c(_db).
      @Override
      public void d(f1.b_2 _db) {
        MainRoomDatabase_Impl.this.a = _db;
        MainRoomDatabase_Impl.this.m(_db);
        if (MainRoomDatabase_Impl.this.h != null) {
          final int _size = MainRoomDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            MainRoomDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      // Compares each table's expected shape with what the open database holds and throws on the
      // first mismatch, printing both.
      @Override
      protected void h(f1.b_2 _db) {
        // Capacity matches the column count. The third argument is true exactly for NOT NULL
        // columns; the fourth is the column's position in the primary key, 0 when outside it.
        final HashMap<String, f_2.a_2> _columnsUsers = new HashMap<String, f_2.a_2>(3);
        _columnsUsers.put("id", new f_2.a_2("id", "INTEGER", true, 1));
        _columnsUsers.put("uid", new f_2.a_2("uid", "INTEGER", true, 0));
        _columnsUsers.put("name", new f_2.a_2("name", "TEXT", false, 0));
        final HashSet _foreignKeysUsers = new HashSet<>(0);
        final HashSet _indicesUsers = new HashSet<>(0);
        final f_2 _infoUsers = new f_2("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final f_2 _existingUsers = f_2.a(_db, "users");
        if (!_infoUsers.equals(_existingUsers)) {
          throw new IllegalStateException("Migration didn't properly handle users(talkie.kernel.user_storage.database.DbUser).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        final HashMap<String, f_2.a_2> _columnsMyProperties = new HashMap<String, f_2.a_2>(6);
        _columnsMyProperties.put("key", new f_2.a_2("key", "TEXT", true, 1));
        _columnsMyProperties.put("token", new f_2.a_2("token", "INTEGER", true, 0));
        _columnsMyProperties.put("longValue", new f_2.a_2("longValue", "INTEGER", false, 0));
        _columnsMyProperties.put("realValue", new f_2.a_2("realValue", "REAL", false, 0));
        _columnsMyProperties.put("textValue", new f_2.a_2("textValue", "TEXT", false, 0));
        _columnsMyProperties.put("binaryData", new f_2.a_2("binaryData", "BLOB", false, 0));
        final HashSet _foreignKeysMyProperties = new HashSet<>(0);
        final HashSet _indicesMyProperties = new HashSet<>(0);
        final f_2 _infoMyProperties = new f_2("my_properties", _columnsMyProperties, _foreignKeysMyProperties, _indicesMyProperties);
        final f_2 _existingMyProperties = f_2.a(_db, "my_properties");
        if (!_infoMyProperties.equals(_existingMyProperties)) {
          throw new IllegalStateException("Migration didn't properly handle my_properties(talkie.kernel.features.user_properties.storage_my_properties.database.DbMyProperty).\n"
                  + " Expected:\n" + _infoMyProperties + "\n"
                  + " Found:\n" + _existingMyProperties);
        }
        // Positions 1 and 2 for userId and key mirror the PRIMARY KEY(`userId`, `key`) order in
        // the CREATE statement.
        final HashMap<String, f_2.a_2> _columnsUserProperties = new HashMap<String, f_2.a_2>(7);
        _columnsUserProperties.put("userId", new f_2.a_2("userId", "INTEGER", true, 1));
        _columnsUserProperties.put("key", new f_2.a_2("key", "TEXT", true, 2));
        _columnsUserProperties.put("token", new f_2.a_2("token", "INTEGER", true, 0));
        _columnsUserProperties.put("longValue", new f_2.a_2("longValue", "INTEGER", false, 0));
        _columnsUserProperties.put("realValue", new f_2.a_2("realValue", "REAL", false, 0));
        _columnsUserProperties.put("textValue", new f_2.a_2("textValue", "TEXT", false, 0));
        _columnsUserProperties.put("binaryData", new f_2.a_2("binaryData", "BLOB", false, 0));
        final HashSet _foreignKeysUserProperties = new HashSet<>(0);
        final HashSet _indicesUserProperties = new HashSet<>(0);
        final f_2 _infoUserProperties = new f_2("user_properties", _columnsUserProperties, _foreignKeysUserProperties, _indicesUserProperties);
        final f_2 _existingUserProperties = f_2.a(_db, "user_properties");
        if (!_infoUserProperties.equals(_existingUserProperties)) {
          throw new IllegalStateException("Migration didn't properly handle user_properties(talkie.kernel.features.user_properties.storage_user_properties.database.DbUserProperty).\n"
                  + " Expected:\n" + _infoUserProperties + "\n"
                  + " Found:\n" + _existingUserProperties);
        }
      }
    }, "31807d03fad54f573ae76ad4b23c1113", "777441df0bbd2a49bc0d2739e013ee5c");
    // The open callback above is attached to this configuration, and config.a builds the returned
    // helper from it.
    final f1.c_2.b_2 _sqliteConfig = f1.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final f1.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
   * built DAO, and the second check under the lock stops two threads creating two instances. The
   * other getters follow the same pattern.
   */
  @Override
  public PropertyUpserter getUserPropertyDao() {
    if (userPropertiesDao != null) {
      return userPropertiesDao;
    } else {
      synchronized(this) {
        if(userPropertiesDao == null) {
          userPropertiesDao = new PropertyDaoVariant(this);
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
          userDao = new UserDaoImpl2(this);
        }
        return userDao;
      }
    }
  }
}
