/*
 * Stores one progress value per work spec id in the WorkProgress table and deletes rows either by
 * id or all at once. The insert adapter binds the id and a byte array made from entity.progress.
 * The two delete statements are built once in the constructor; each call acquires one, runs it
 * between c and r, and releases it after g.
 */
package storage.dao;

import androidx.room.h_2;

import dbaccess.InsertAdapter;
import dbaccess.SharedStatement;
import dbstatement.CompiledStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkProgressDaoImpl implements WorkProgressDao {
  private final h_2 database;

  private final InsertAdapter<WorkProgress> insertionAdapter;

  private final SharedStatement deleteByIdStatement;

  private final SharedStatement deleteAllStatement;

  public WorkProgressDaoImpl(h_2 database) {
    this.database = database;
    this.insertionAdapter = new InsertAdapter<WorkProgress>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert for a conflicting key overwrite the stored progress
        // instead of failing.
        return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
      }

      @Override
      public void bind(CompiledStatement statement, WorkProgress entity) {
        if (entity.workSpecId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.workSpecId);
        }
        final byte[] _tmp;
        _tmp = androidx.work.b_2.k(entity.progress);
        // What b_2.k returns decides the binding: null becomes an SQL NULL, and any array is
        // stored as a blob.
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, _tmp);
        }
      }
    };
    this.deleteByIdStatement = new SharedStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE from WorkProgress where work_spec_id=?";
      }
    };
    this.deleteAllStatement = new SharedStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM WorkProgress";
      }
    };
  }

  @Override
  public void insert(WorkProgress progress) {
    database.b();
    database.c();
    try {
      insertionAdapter.insert(progress);
      database.r();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteById(String workSpecId) {
    database.b();
    final CompiledStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    if (workSpecId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, workSpecId);
    }
    database.c();
    try {
      _stmt.executeUpdate();
      database.r();
    } finally {
      database.g();
      // release hands back the statement acquired above and runs after g, on both success and
      // failure of the update.
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    database.b();
    final CompiledStatement _stmt = deleteAllStatement.acquire();
    database.c();
    try {
      // With no WHERE clause, this update removes every row of the table.
      _stmt.executeUpdate();
      database.r();
    } finally {
      database.g();
      deleteAllStatement.release(_stmt);
    }
  }
}
