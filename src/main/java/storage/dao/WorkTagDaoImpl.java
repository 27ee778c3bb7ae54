/*
 * Links tags to work spec ids in the WorkTag table and lists the distinct tags of one id through
 * the shared h_2 object. insert binds tag and work_spec_id in column order; getTagsForWorkSpec
 * binds the id and gathers column 0 of each row into a list.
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
public final class WorkTagDaoImpl implements WorkTagDao {
  private final h_2 database;

  private final InsertAdapter<WorkTag> insertionAdapter;

  public WorkTagDaoImpl(h_2 database) {
    this.database = database;
    this.insertionAdapter = new InsertAdapter<WorkTag>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a row that conflicts on a unique constraint, so adding an existing tag
        // again is silent.
        return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
      }

      @Override
      public void bind(CompiledStatement statement, WorkTag entity) {
        if (entity.tag == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.tag);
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
  public void insert(WorkTag workTag) {
    database.b();
    database.c();
    try {
      insertionAdapter.insert(workTag);
      database.r();
    } finally {
      database.g();
    }
  }

  @Override
  public List<String> getTagsForWorkSpec(String workSpecId) {
    // DISTINCT means a tag stored twice for the same id appears once; worktag names the same table
    // as WorkTag because SQLite table names ignore case.
    final String _sql = "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?";
    final QueryStatement _statement = QueryStatement.acquire(_sql, 1);
    int _argIndex = 1;
    // For a null id the WHERE clause compares against NULL and matches nothing, so an empty list
    // is returned.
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
      _cursor.close();
      _statement.release();
    }
  }
}
