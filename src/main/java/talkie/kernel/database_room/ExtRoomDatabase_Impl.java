/*
 * Room database implementation for five tables: users, chats, messages, my_properties and
 * user_properties. createOpenHelper gives Room a delegate that creates or drops the schema, runs
 * the registered callbacks, and checks after a migration that each table has the expected columns
 * and indices. The identity string stored in room_master_table lets Room detect a schema that
 * differs from this code. Each DAO getter builds its implementation lazily and then returns the
 * same instance, and clearAllTables empties every table in one transaction.
 */
package talkie.kernel.database_room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.chat.ChatMessageDao;
import app.chat.ChatMessageDaoImpl;
import app.properties.PropertyDaoImpl;
import app.properties.PropertyUpserter;
import app.user.UserDao;
import app.user.UserDaoImpl;
import app.storage.userprops.UserPropertyDao;
import app.storage.userprops.UserPropertyDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExtRoomDatabase_Impl extends ExtRoomDatabase {
    // The DAO fields are volatile so that an instance assigned under the lock in a getter is fully
    // visible to threads that read it without locking; this one holds the PropertyDaoImpl returned
    // by getUserPropertyDao.
    private volatile PropertyUpserter userPropertyDao;

    // Holds the UserPropertyDaoImpl returned by getMyPropertyDao.
    private volatile UserPropertyDao myPropertyDao;

    private volatile UserDao userDao;

    private volatile ChatMessageDao chatDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified only for these five table names, so a table added to the schema
        // must also be listed here before its changes are tracked.
        return new InvalidationTracker(this, "users", "chats", "messages", "my_properties", "user_properties");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 7 given to the delegate is the schema version; when a stored file has another
        // version, Room runs the configured migrations and then validateMigration, or, if
        // destructive fallback is allowed and no migration path exists, drops and recreates all
        // tables.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each table is created with IF NOT EXISTS; AUTOINCREMENT ids are never reused,
                // even after rows are deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `name` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `totalMessages` INTEGER NOT NULL, `messagesViewed` INTEGER NOT NULL, `lastMessageText` TEXT, `lastMessageTimestamp` INTEGER, `lastMessageSenderId` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`messageId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatId` INTEGER NOT NULL, `messageNumber` INTEGER NOT NULL, `type` INTEGER NOT NULL, `senderId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `text` TEXT, `status` INTEGER NOT NULL, `data` BLOB)");
                // Makes (chatId, messageNumber) unique: chat 3 can hold message numbers 1 and 2,
                // but a second row with chat 3 and number 1 violates the index.
                _db.execSQL("CREATE UNIQUE INDEX `index_messages_chatId_messageNumber` ON `messages` (`chatId`, `messageNumber`)");
                // One row per key; token is required, while longValue, realValue, textValue and
                // binaryData may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `my_properties` (`key` TEXT NOT NULL, `token` INTEGER NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `binaryData` BLOB, PRIMARY KEY(`key`))");
                // The composite key lets the same key appear once per user, for example (1, name)
                // and (2, name) together, but never (1, name) twice.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_properties` (`userId` INTEGER NOT NULL, `key` TEXT NOT NULL, `token` INTEGER NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `binaryData` BLOB, PRIMARY KEY(`userId`, `key`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row holding the identity string, which must
                // equal the identity argument given to RoomOpenHelper below or Room refuses to
                // open the database.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4721aad039bef13ad21774396de557b2\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // SQLite drops a table's indexes along with the table, so createAllTables can
                // create index_messages_chatId_messageNumber again; room_master_table stays, and
                // its row is replaced on re-creation.
                _db.execSQL("DROP TABLE IF EXISTS `users`");
                _db.execSQL("DROP TABLE IF EXISTS `chats`");
                _db.execSQL("DROP TABLE IF EXISTS `messages`");
                _db.execSQL("DROP TABLE IF EXISTS `my_properties`");
                _db.execSQL("DROP TABLE IF EXISTS `user_properties`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, hence the check; these
                // callbacks run after createAllTables has built a new database.
                if (ExtRoomDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ExtRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ExtRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker initialized before the
                // callbacks run, so callbacks that go through Room find both ready.
                ExtRoomDatabase_Impl.this.mDatabase = _db;
                ExtRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ExtRoomDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ExtRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ExtRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each table check builds the expected TableInfo; a Column takes name, type,
                // not-null flag and position in the primary key, where 0 means not a key column,
                // and the map's initial capacity equals the column count.
                final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(3);
                _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsUsers.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
                _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
                // TableInfo.read reads the real table from the database; any difference in
                // columns, foreign keys or indices throws with both descriptions, and checking
                // stops at the first table that differs.
                final TableInfo _existingUsers = TableInfo.read(_db, "users");
                if (!_infoUsers.equals(_existingUsers)) {
                    throw new IllegalStateException("Migration didn't properly handle users(talkie.kernel.user_storage.database.DbUser).\n"
                            + " Expected:\n" + _infoUsers + "\n"
                            + " Found:\n" + _existingUsers);
                }
                final HashMap<String, TableInfo.Column> _columnsChats = new HashMap<String, TableInfo.Column>(7);
                _columnsChats.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChats.put("key", new TableInfo.Column("key", "TEXT", false, 0));
                _columnsChats.put("totalMessages", new TableInfo.Column("totalMessages", "INTEGER", true, 0));
                _columnsChats.put("messagesViewed", new TableInfo.Column("messagesViewed", "INTEGER", true, 0));
                _columnsChats.put("lastMessageText", new TableInfo.Column("lastMessageText", "TEXT", false, 0));
                _columnsChats.put("lastMessageTimestamp", new TableInfo.Column("lastMessageTimestamp", "INTEGER", false, 0));
                _columnsChats.put("lastMessageSenderId", new TableInfo.Column("lastMessageSenderId", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChats = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChats = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChats = new TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats);
                final TableInfo _existingChats = TableInfo.read(_db, "chats");
                if (!_infoChats.equals(_existingChats)) {
                    throw new IllegalStateException("Migration didn't properly handle chats(talkie.kernel.features.chat_history.chat_storage.database.DbChat).\n"
                            + " Expected:\n" + _infoChats + "\n"
                            + " Found:\n" + _existingChats);
                }
                final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(9);
                _columnsMessages.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 1));
                _columnsMessages.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 0));
                _columnsMessages.put("messageNumber", new TableInfo.Column("messageNumber", "INTEGER", true, 0));
                _columnsMessages.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsMessages.put("senderId", new TableInfo.Column("senderId", "INTEGER", true, 0));
                _columnsMessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                _columnsMessages.put("text", new TableInfo.Column("text", "TEXT", false, 0));
                _columnsMessages.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsMessages.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(1);
                // The expected unique index lists chatId and then messageNumber, in the same order
                // as the CREATE INDEX statement above.
                _indicesMessages.add(new TableInfo.Index("index_messages_chatId_messageNumber", true, Arrays.asList("chatId", "messageNumber")));
                final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
                final TableInfo _existingMessages = TableInfo.read(_db, "messages");
                if (!_infoMessages.equals(_existingMessages)) {
                    throw new IllegalStateException("Migration didn't properly handle messages(talkie.kernel.features.chat_history.chat_storage.database.DbMessage).\n"
                            + " Expected:\n" + _infoMessages + "\n"
                            + " Found:\n" + _existingMessages);
                }
                final HashMap<String, TableInfo.Column> _columnsMyProperties = new HashMap<String, TableInfo.Column>(6);
                _columnsMyProperties.put("key", new TableInfo.Column("key", "TEXT", true, 1));
                _columnsMyProperties.put("token", new TableInfo.Column("token", "INTEGER", true, 0));
                _columnsMyProperties.put("longValue", new TableInfo.Column("longValue", "INTEGER", false, 0));
                _columnsMyProperties.put("realValue", new TableInfo.Column("realValue", "REAL", false, 0));
                _columnsMyProperties.put("textValue", new TableInfo.Column("textValue", "TEXT", false, 0));
                _columnsMyProperties.put("binaryData", new TableInfo.Column("binaryData", "BLOB", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMyProperties = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMyProperties = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMyProperties = new TableInfo("my_properties", _columnsMyProperties, _foreignKeysMyProperties, _indicesMyProperties);
                final TableInfo _existingMyProperties = TableInfo.read(_db, "my_properties");
                if (!_infoMyProperties.equals(_existingMyProperties)) {
                    throw new IllegalStateException("Migration didn't properly handle my_properties(talkie.kernel.features.user_properties.storage_my_properties.database.DbMyProperty).\n"
                            + " Expected:\n" + _infoMyProperties + "\n"
                            + " Found:\n" + _existingMyProperties);
                }
                final HashMap<String, TableInfo.Column> _columnsUserProperties = new HashMap<String, TableInfo.Column>(7);
                // Key positions 1 and 2 mirror PRIMARY KEY(userId, key); swapping them would make
                // this check fail against the tables created above.
                _columnsUserProperties.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
                _columnsUserProperties.put("key", new TableInfo.Column("key", "TEXT", true, 2));
                _columnsUserProperties.put("token", new TableInfo.Column("token", "INTEGER", true, 0));
                _columnsUserProperties.put("longValue", new TableInfo.Column("longValue", "INTEGER", false, 0));
                _columnsUserProperties.put("realValue", new TableInfo.Column("realValue", "REAL", false, 0));
                _columnsUserProperties.put("textValue", new TableInfo.Column("textValue", "TEXT", false, 0));
                _columnsUserProperties.put("binaryData", new TableInfo.Column("binaryData", "BLOB", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserProperties = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserProperties = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserProperties = new TableInfo("user_properties", _columnsUserProperties, _foreignKeysUserProperties, _indicesUserProperties);
                final TableInfo _existingUserProperties = TableInfo.read(_db, "user_properties");
                if (!_infoUserProperties.equals(_existingUserProperties)) {
                    throw new IllegalStateException("Migration didn't properly handle user_properties(talkie.kernel.features.user_properties.storage_user_properties.database.DbUserProperty).\n"
                            + " Expected:\n" + _infoUserProperties + "\n"
                            + " Found:\n" + _existingUserProperties);
                }
            }
        }, "4721aad039bef13ad21774396de557b2", "22f5eb7154bba26031da27c6c5b97160");
        // The SQLite helper gets the database name and the RoomOpenHelper as its callback, so
        // creation, upgrade and open events all pass through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqlConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        // The factory taken from the configuration builds the concrete helper that Room uses for
        // every connection.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqlConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed for this
        // database.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All five deletes share one transaction: if one throws, setTransactionSuccessful is
        // skipped and endTransaction rolls everything back, so either every table is emptied or
        // none is.
        try {
            super.beginTransaction();
            // DELETE keeps the schema, room_master_table and the AUTOINCREMENT counters, so a
            // users row added afterwards continues from the previous highest id and does not start
            // again at 1.
            _db.execSQL("DELETE FROM `users`");
            _db.execSQL("DELETE FROM `chats`");
            _db.execSQL("DELETE FROM `messages`");
            _db.execSQL("DELETE FROM `my_properties`");
            _db.execSQL("DELETE FROM `user_properties`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public PropertyUpserter getUserPropertyDao() {
        // Double-checked locking: once the field is set, the unlocked read is the fast path, and
        // the second check under the lock stops two threads that both saw null from creating two
        // instances.
        if (userPropertyDao != null) {
            return userPropertyDao;
        } else {
            synchronized(this) {
                if(userPropertyDao == null) {
                    userPropertyDao = new PropertyDaoImpl(this);
                }
                return userPropertyDao;
            }
        }
    }

    @Override
    public UserPropertyDao getMyPropertyDao() {
        // Same lazy pattern, locking on this database object; it builds a UserPropertyDaoImpl
        // once.
        if (myPropertyDao != null) {
            return myPropertyDao;
        } else {
            synchronized(this) {
                if(myPropertyDao == null) {
                    myPropertyDao = new UserPropertyDaoImpl(this);
                }
                return myPropertyDao;
            }
        }
    }

    @Override
    public UserDao getUserDao() {
        // Same lazy pattern, locking on this database object; it builds a UserDaoImpl once.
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

    @Override
    public ChatMessageDao getChatDao() {
        // Same lazy pattern, locking on this database object; it builds a ChatMessageDaoImpl once.
        if (chatDao != null) {
            return chatDao;
        } else {
            synchronized(this) {
                if(chatDao == null) {
                    chatDao = new ChatMessageDaoImpl(this);
                }
                return chatDao;
            }
        }
    }
}
