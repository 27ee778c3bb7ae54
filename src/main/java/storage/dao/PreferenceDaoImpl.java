/*
 * Saves Long values under string keys in the Preference table and reads one back by key, both
 * through the shared h_2 object. insert hands the entity to an adapter that binds key and
 * long_value; getLongValue binds the key and reads column 0 of the first row.
 */
package storage.dao;

import android.database.Cursor;

import androidx.room.h_2;

import dbaccess.InsertAdapter;
import dbaccess.QueryStatement;
import dbstatement.CompiledStatement;
import dbutil.CursorQueries;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PreferenceDaoImpl implements PreferenceDao {
  private final h_2 database;

  private final InsertAdapter<Preference> insertionAdapter;

  public PreferenceDaoImpl(h_2 database) {
    this.database = database;
    this.insertionAdapter = new InsertAdapter<Preference>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE replaces a row that conflicts on a unique constraint, so an existing key gets
        // the new value instead of an error.
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
      }

      @Override
      public void bind(CompiledStatement statement, Preference entity) {
        if (entity.key == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.key);
        }
        if (entity.longValue == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.longValue);
        }
      }
    };
  }

  @Override
  public void insert(Preference preference) {
    database.b();
    database.c();
    try {
      insertionAdapter.insert(preference);
      // r runs only after the insert returns normally, while g in the finally block runs whether
      // or not it threw.
      database.r();
    } finally {
      database.g();
    }
  }

  @Override
  public Long getLongValue(String key) {
    final String _sql = "SELECT long_value FROM Preference where `key`=?";
    final QueryStatement _statement = QueryStatement.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and key=NULL matches no row in SQL, so null is returned, just as for
    // an absent key or a NULL column.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    database.b();
    final Cursor _cursor = CursorQueries.query(database, _statement, false, null);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
