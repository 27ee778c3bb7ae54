/*
 * Holds one typed user property, keyed by user id and key, plus the table and column names that
 * the DAO SQL is built from.
 */
package app.storage.userprops;

public class UserProperty {
	static final String TABLE_NAME = "user_properties",
			KEY = "key", USER_ID = "userId", LONG = "longValue",
			REAL = "realValue", TEXT = "textValue", BLOB = "binaryData",
			DATATYPE = "token";
	public long userId;
	public String key;
	public int datatype;
	public Long longValue;
	public Double realValue;
	public String textValue;
	public byte[] binaryData;
}
