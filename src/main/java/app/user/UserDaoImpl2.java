/*
 * Gives the same user access as UserDaoImpl but is built on the dbaccess and dbstatement helper
 * types. Inserts and updates run inside a transaction, and reads map each row into a User.
 */
package app.user;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import dbaccess.InsertAdapter;
import dbaccess.SqlQuery;
import dbaccess.UpdateAdapter;
import dbstatement.SqlStatement;

public final class UserDaoImpl2 extends UserDao {
	private final RoomDatabase db;
	private final InsertAdapter insertAdapter;
	private final UpdateAdapter updateAdapter;

	public UserDaoImpl2(RoomDatabase database) {
		db = database;
		insertAdapter = new InsertAdapter(database) {
			@Override
			public String createQuery() {
				// nullif binds an id of 0 as NULL, so a new User is inserted without an explicit
				// id.
				return "INSERT OR ABORT INTO `users`(`id`,`uid`,`name`) VALUES (nullif(?, 0),?,?)";
			}

			@Override
			public void bind(SqlStatement statement, Object value) {
				// The adapter passes an Object, so any value that is not a User fails here with a
				// ClassCastException.
				bindUser(statement, (User) value);
			}

			public void bindUser(SqlStatement statement, User user) {
				statement.bindLong(1, user.id);
				statement.bindLong(2, user.uid);
				if (user.name == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, user.name);
				}
			}
		};
		updateAdapter = new UpdateAdapter(database) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `users` SET `id` = ?,`uid` = ?,`name` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SqlStatement statement, Object value) {
				bindUser(statement, (User) value);
			}

			public void bindUser(SqlStatement statement, User user) {
				statement.bindLong(1, user.id);
				statement.bindLong(2, user.uid);
				if (user.name == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, user.name);
				}
				// Binding user.id again for the WHERE clause keeps the update keyed on the
				// existing id.
				statement.bindLong(4, user.id);
			}
		};
	}

	@Override
	public long insert(User user) {
		// A thrown insert skips setTransactionSuccessful, so endTransaction ends the transaction
		// without committing.
		db.beginTransaction();
		try {
			long ret = insertAdapter.insertAndReturnId(user);
			db.setTransactionSuccessful();
			return ret;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public User[] getAll() {
		SqlQuery _statement = SqlQuery.acquire("SELECT * FROM users", 0);
		Cursor _cursor = db.query(_statement);
		try {
			int idx0 = _cursor.getColumnIndexOrThrow("id");
			int idx1 = _cursor.getColumnIndexOrThrow("uid");
			int idx2 = _cursor.getColumnIndexOrThrow("name");
			// An empty result gives a zero-length array, and a NULL name column reads back as
			// null.
			User[] users = new User[_cursor.getCount()];
			int i = 0;
			while (_cursor.moveToNext()) {
				User u = new User();
				u.id = _cursor.getLong(idx0);
				u.uid = _cursor.getLong(idx1);
				u.name = _cursor.getString(idx2);
				users[i++] = u;
			}
			return users;
		} finally {
			// This runs even when a column is missing, closing the cursor before the query is
			// released.
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public void update(User value) {
		db.beginTransaction();
		try {
			updateAdapter.handle(value);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
