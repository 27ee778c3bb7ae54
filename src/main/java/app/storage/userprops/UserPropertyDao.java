/*
 * Declares the storage operations for user properties and builds typed writes on top of them. Each
 * put method fills exactly one value column and leaves the others null. It then upserts by trying
 * an update first and inserting only when no row matched that userId and key.
 */
package app.storage.userprops;

public abstract class UserPropertyDao {
	public abstract void insert(final UserProperty prop);
	public abstract int update(final UserProperty prop);
	public abstract UserProperty[] findByUserId(long userId);
	public abstract void deleteByKey(long userId, final String key);

	// Updates the existing row and inserts a new one when nothing matched.
	private void upsert(long userId, final String key, int datatype, Long longValue, Double realValue, String textValue, byte[] binaryData) {
		UserProperty prop = new UserProperty();
		prop.userId = userId;
		prop.key = key;
		prop.datatype = datatype;
		prop.longValue = longValue;
		prop.realValue = realValue;
		prop.textValue = textValue;
		prop.binaryData = binaryData;

		// The update matches on userId and key, so a count of zero means no row exists yet for
		// that pair and only then is a new row inserted.
		int countUpdated = this.update(prop);
		if (countUpdated == 0) {
			this.insert(prop);
		}
	}

	/**
	 * Passing null for the text and blob columns clears them on overwrite, because update rewrites
	 * every column; a key that held a string and is then set as a long keeps no stale text.
	 */
	public void putLong(long userId, final String key, int datatype, long value) {
		this.upsert(userId, key, datatype, value, null, null, null);
	}

	public void putString(long userId, final String key, int datatype, String value) {
		this.upsert(userId, key, datatype, null, null, value, null);
	}

	public void putBlob(long userId, final String key, int datatype, byte[] value) {
		this.upsert(userId, key, datatype, null, null, null, value);
	}
}
