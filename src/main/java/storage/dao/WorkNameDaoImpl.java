/*
 * Records names against work spec ids in the WorkName table and lists the names stored for one id,
 * through the shared h_2 object. insert binds name and work_spec_id to the adapter's two
 * placeholders; getNamesForWorkSpec binds one id and copies column 0 of every row into a new list.
 */
package storage.dao;

import android.database.Cursor;

import androidx.room.h_2;

import dbaccess.InsertAdapter;
import dbaccess.QueryStatement;
import dbstatement.CompiledStatement;
import dbutil.CursorQueries;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkNameDaoImpl implements WorkNameDao {
  private final h_2 database;

  private final InsertAdapter<WorkName> insertionAdapter;

  public WorkNameDaoImpl(h_2 database) {
    this.database = database;
    this.insertionAdapter = new InsertAdapter<WorkName>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that conflicts on a unique constraint, so repeating an existing
        // pair leaves the stored row as it was and raises no error.
        return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
      }

      @Override
      public void bind(CompiledStatement statement, WorkName entity) {
        if (entity.name == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.name);
        }
        if (entity.workSpecId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.workSpecId);
        }
      }
    };
  }

  @Override
  public void insert(WorkName workName) {
    database.b();
    database.c();
    try {
      insertionAdapter.insert(workName);
      database.r();
    } finally {
      database.g();
    }
  }

  @Override
  public List<String> getNamesForWorkSpec(String workSpecId) {
    final String _sql = "SELECT name FROM workname WHERE work_spec_id=?";
    final QueryStatement _statement = QueryStatement.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which work_spec_id=NULL never matches, so the list comes back empty
    // rather than null.
    if (workSpecId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workSpecId);
    }
    database.b();
    final Cursor _cursor = CursorQueries.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
