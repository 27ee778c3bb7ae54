/*
 * Room-backed user access. Inserts and updates run through prepared adapters inside a transaction,
 * and getAll maps every row of users into a User array.
 */
package app.user;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserDaoImpl extends UserDao {
	private final RoomDatabase db;
	private final EntityInsertionAdapter<User> insertAdapter;
	private final EntityDeletionOrUpdateAdapter<User> updateAdapter;

	public UserDaoImpl(RoomDatabase database) {
		db = database;
		insertAdapter = new EntityInsertionAdapter<User>(database) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so a new User with the default id of 0
				// is inserted without an explicit id.
				return "INSERT OR ABORT INTO `users`(`id`,`uid`,`name`) VALUES (nullif(?, 0),?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, User value) {
				bindUser(statement, value);
			}

			public void bindUser(SupportSQLiteStatement statement, User user) {
				statement.bindLong(1, user.id);
				statement.bindLong(2, user.uid);
				if (user.name == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, user.name);
				}
			}
		};
		updateAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
			@Override
			public String createQuery() {
				// The fourth parameter repeats user.id for the WHERE clause, so the row is found
				// by its current id and this statement cannot change the id column.
				return "UPDATE OR ABORT `users` SET `id` = ?,`uid` = ?,`name` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, User value) {
				bindUser(statement, value);
			}

			public void bindUser(SupportSQLiteStatement statement, User user) {
				statement.bindLong(1, user.id);
				statement.bindLong(2, user.uid);
				if (user.name == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, user.name);
				}
				statement.bindLong(4, user.id);
			}
		};
	}

	@Override
	public long insert(User user) {
		// If the insert throws, for example on an ABORT conflict, setTransactionSuccessful is
		// skipped and endTransaction rolls back.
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
		RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users", 0);
		Cursor _cursor = db.query(_statement);
		try {
			int idx0 = _cursor.getColumnIndexOrThrow("id");
			int idx1 = _cursor.getColumnIndexOrThrow("uid");
			int idx2 = _cursor.getColumnIndexOrThrow("name");
			// The array is sized from the cursor count, so an empty table yields an empty array,
			// never null; three rows fill indexes 0 to 2 in cursor order.
			User[] users = new User[_cursor.getCount()];
			int i = 0;
			while (_cursor.moveToNext()) {
				User u = new User();
				u.id = _cursor.getLong(idx0);
				u.uid = _cursor.getLong(idx1);
				// A NULL name reads back as null, which matches how bindUser writes it.
				u.name = _cursor.getString(idx2);
				users[i++] = u;
			}
			return users;
		} finally {
			// Closing the cursor and releasing the pooled query both happen even if a column
			// lookup throws.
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
