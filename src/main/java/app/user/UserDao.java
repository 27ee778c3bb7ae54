/*
 * Data access contract for users: insert, read all, and update.
 */
package app.user;

public abstract class UserDao {
	public abstract long insert(User user);

	public abstract User[] getAll();

	public abstract void update(User user);
}
