/*
 * Implements the property DAO on a Room database using prepared statements that are created once
 * and reused. Insert, update and delete each wrap their statement in a transaction that commits
 * only when the statement completes without an exception. update reports how many rows matched
 * userId and key, and the base class upsert relies on that count to choose between keeping the
 * update and inserting. findByUserId queries all rows for one user and turns each cursor row into
 * a fresh UserProperty.
 */
package app.storage.userprops;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class UserPropertyDaoImpl extends UserPropertyDao {
  /**
   * Source of every statement, cursor and transaction used by this class.
   */
  private final RoomDatabase __db;

  /**
   * Holder for the insert statement; its bind method copies all seven entity fields into
   * parameters.
   */
  private final EntityInsertionAdapter<UserProperty> __insertionAdapterOfUserProperty;

  private final EntityDeletionOrUpdateAdapter<UserProperty> __updateAdapterOfUserProperty;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public UserPropertyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserProperty = new EntityInsertionAdapter<UserProperty>(__db) {
      // Under OR ABORT a constraint violation aborts the statement and raises an exception rather
      // than overwriting an existing row.
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `" + UserProperty.TABLE_NAME + "`(`" + UserProperty.USER_ID + "`,`" + UserProperty.KEY + "`,`" + UserProperty.DATATYPE + "`,`" + UserProperty.LONG + "`,`" + UserProperty.REAL + "`,`" + UserProperty.TEXT + "`,`" + UserProperty.BLOB + "`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProperty value) {
        // Bind positions 1 to 7 must match the column list of the INSERT; changing one order
        // without the other misfiles values.
        stmt.bindLong(1, value.userId);
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        stmt.bindLong(3, value.datatype);
        // A null boxed field is bound as SQL NULL, so columns for other value types stay empty.
        if (value.longValue == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.longValue);
        }
        if (value.realValue == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.realValue);
        }
        if (value.textValue == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.textValue);
        }
        if (value.binaryData == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.binaryData);
        }
      }
    };
    this.__updateAdapterOfUserProperty = new EntityDeletionOrUpdateAdapter<UserProperty>(__db) {
      @Override
      public String createQuery() {
        // All columns are assigned from the object, and the row is located by its userId and key
        // pair.
        return "UPDATE OR ABORT `" + UserProperty.TABLE_NAME + "` SET `" + UserProperty.USER_ID + "` = ?,`" + UserProperty.KEY + "` = ?,`" + UserProperty.DATATYPE + "` = ?,`" + UserProperty.LONG + "` = ?,`" + UserProperty.REAL + "` = ?,`" + UserProperty.TEXT + "` = ?,`" + UserProperty.BLOB + "` = ? WHERE `" + UserProperty.USER_ID + "` = ? AND `" + UserProperty.KEY + "` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProperty value) {
        // Positions 1 to 7 cover the SET clause in column order.
        stmt.bindLong(1, value.userId);
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        stmt.bindLong(3, value.datatype);
        if (value.longValue == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.longValue);
        }
        if (value.realValue == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.realValue);
        }
        if (value.textValue == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.textValue);
        }
        if (value.binaryData == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.binaryData);
        }
        // Positions 8 and 9 fill the WHERE clause with the same userId and key as positions 1 and
        // 2, so the key columns keep their values.
        stmt.bindLong(8, value.userId);
        if (value.key == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.key);
        }
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is userId and parameter 2 is key, matching the bind order in deleteByKey.
        final String query = "DELETE FROM " + UserProperty.TABLE_NAME + " WHERE " + UserProperty.USER_ID + " = ? AND `" + UserProperty.KEY + "` = ?";
        return query;
      }
    };
  }

  @Override
  public void insert(final UserProperty prop) {
    // An exception from insert skips setTransactionSuccessful, so endTransaction in finally rolls
    // the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserProperty.insert(prop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final UserProperty prop) {
    __db.beginTransaction();
    try {
      // Returns the number of rows changed; zero means no row had this userId and key, and upsert
      // then inserts one.
      int _result = __updateAdapterOfUserProperty.handle(prop);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserProperty[] findByUserId(final long userId) {
    // The table and column names are literal here, while the write statements are assembled from
    // the UserProperty constants.
    final String _sql = "SELECT * FROM user_properties WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow(UserProperty.USER_ID);
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow(UserProperty.KEY);
      final int _cursorIndexOfDatatype = _cursor.getColumnIndexOrThrow(UserProperty.DATATYPE);
      final int _cursorIndexOfLong = _cursor.getColumnIndexOrThrow(UserProperty.LONG);
      final int _cursorIndexOfReal = _cursor.getColumnIndexOrThrow(UserProperty.REAL);
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow(UserProperty.TEXT);
      final int _cursorIndexOfBlob = _cursor.getColumnIndexOrThrow(UserProperty.BLOB);
      // The array length equals the row count, so each row fills one slot and an unknown user
      // returns an empty array rather than null.
      final UserProperty[] _result = new UserProperty[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final UserProperty _item;
        _item = new UserProperty();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.datatype = _cursor.getInt(_cursorIndexOfDatatype);
        // The numeric columns are tested with isNull so an unset value remains null in the boxed
        // field instead of turning into a number.
        if (_cursor.isNull(_cursorIndexOfLong)) {
          _item.longValue = null;
        } else {
          _item.longValue = _cursor.getLong(_cursorIndexOfLong);
        }
        if (_cursor.isNull(_cursorIndexOfReal)) {
          _item.realValue = null;
        } else {
          _item.realValue = _cursor.getDouble(_cursorIndexOfReal);
        }
        // getString and getBlob return null for a NULL column, so these two fields need no
        // separate check.
        _item.textValue = _cursor.getString(_cursorIndexOfText);
        _item.binaryData = _cursor.getBlob(_cursorIndexOfBlob);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Runs even if mapping throws, closing the cursor and returning the query object to its
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByKey(final long userId, final String key) {
    // Acquired outside the transaction and released in finally only after endTransaction, which
    // lets later calls reuse the same statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      _argIndex = 2;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      // A missing key deletes zero rows without raising an error; the returned count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }
}
