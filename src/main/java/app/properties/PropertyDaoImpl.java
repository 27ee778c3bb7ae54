/*
 * Room data access for the my_properties table. The constructor prepares an insert adapter, an
 * update adapter matched on key, and a delete statement; insert and update run their adapter
 * inside a transaction, and getAll reads every row into an array. As a PropertyUpserter, its typed
 * put methods reach the database through update and then insert.
 */
package app.properties;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PropertyDaoImpl extends PropertyUpserter {
  // Database shared by every adapter; all transactions and queries in this class go through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PropertyEntity> __insertionAdapterOfPropertyEntity;

  private final EntityDeletionOrUpdateAdapter<PropertyEntity> __updateAdapterOfPropertyEntity;

  private final SharedSQLiteStatement __deleteAdapterOfPropertyEntity;

  public PropertyDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPropertyEntity = new EntityInsertionAdapter<PropertyEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and throw; the insert method's
        // transaction is then never marked successful and rolls back.
        return "INSERT OR ABORT INTO `my_properties`(`key`,`token`,`longValue`,`realValue`,`textValue`,`binaryData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PropertyEntity entity) {
        // Placeholder order must match the column list above; null boxed fields bind as SQL NULL
        // rather than being unboxed, which would throw NullPointerException.
        if (entity.key == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.key);
        }
        statement.bindLong(2, entity.token);
        if (entity.longValue == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, (long) entity.longValue);
        }
        if (entity.realValue == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.realValue);
        }
        if (entity.textValue == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.textValue);
        }
        if (entity.binaryData == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, entity.binaryData);
        }
      }
    };
    this.__updateAdapterOfPropertyEntity = new EntityDeletionOrUpdateAdapter<PropertyEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter 7 is the WHERE key, so an entity updates the row already stored under its own
        // key; handle returns how many rows changed, 0 when none match.
        return "UPDATE OR ABORT `my_properties` SET `key` = ?,`token` = ?,`longValue` = ?,`realValue` = ?,`textValue` = ?,`binaryData` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PropertyEntity entity) {
        if (entity.key == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.key);
        }
        statement.bindLong(2, entity.token);
        if (entity.longValue == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, (long) entity.longValue);
        }
        if (entity.realValue == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.realValue);
        }
        if (entity.textValue == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.textValue);
        }
        if (entity.binaryData == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, entity.binaryData);
        }
        // Binds the same key again for the WHERE clause; a null key binds NULL, and key = NULL
        // matches no row in SQL, so update returns 0 and the upserter then inserts.
        if (entity.key == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.key);
        }
      }
    };
    this.__deleteAdapterOfPropertyEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM my_properties WHERE 'key' = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PropertyEntity entity) {
    // Commit happens only if setTransactionSuccessful is reached; an exception from insert skips
    // it and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPropertyEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PropertyEntity[] getAll() {
    final String _sql = "SELECT * FROM my_properties";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfLongValue = _cursor.getColumnIndexOrThrow("longValue");
      final int _cursorIndexOfRealValue = _cursor.getColumnIndexOrThrow("realValue");
      final int _cursorIndexOfTextValue = _cursor.getColumnIndexOrThrow("textValue");
      final int _cursorIndexOfBinaryData = _cursor.getColumnIndexOrThrow("binaryData");
      // Array sized from the row count up front; each row fills the next slot, e.g. 3 rows give
      // indices 0, 1, 2, and an empty table gives an empty array.
      final PropertyEntity[] _result = new PropertyEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final PropertyEntity _item;
        _item = new PropertyEntity();
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.token = _cursor.getInt(_cursorIndexOfToken);
        // isNull is checked first so a NULL cell becomes a null field instead of a primitive
        // number.
        if (_cursor.isNull(_cursorIndexOfLongValue)) {
          _item.longValue = null;
        } else {
          _item.longValue = _cursor.getLong(_cursorIndexOfLongValue);
        }
        if (_cursor.isNull(_cursorIndexOfRealValue)) {
          _item.realValue = null;
        } else {
          _item.realValue = _cursor.getDouble(_cursorIndexOfRealValue);
        }
        // The string and blob getters return null for NULL cells on their own, so no check is
        // needed.
        _item.textValue = _cursor.getString(_cursorIndexOfTextValue);
        _item.binaryData = _cursor.getBlob(_cursorIndexOfBinaryData);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int update(final PropertyEntity item) {
    __db.beginTransaction();
    try {
      // Returns the changed-row count that PropertyUpserter tests against 0 to decide whether to
      // insert.
      final int _result = __updateAdapterOfPropertyEntity.handle(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
