/*
 * Base for property stores: each typed put method fills one value column, leaves the others null,
 * and goes through an update-then-insert step built only on the abstract insert and update that
 * subclasses implement.
 */
package app.properties;

public abstract class PropertyUpserter {

    // Updates the row with this key and inserts it when no row was changed.
    private void upsert(String key,
                        int token,
                        Long longValue,
                        Double realValue,
                        String textValue,
                        byte[] binaryData) {
        var item = new PropertyEntity();
        item.key = key;
        item.token = token;
        item.longValue = longValue;
        item.realValue = realValue;
        item.textValue = textValue;
        item.binaryData = binaryData;
        // Example: putLong("a", 1, 5) with no row keyed "a" changes 0 rows, so insert adds a new
        // row with longValue 5 and the other value columns null.
        var changes = update(item);
        if (changes == 0) {
            insert(item);
        }
    }

    public void putLong(String key, int token, long value) {
        upsert(key, token, value, null, null, null);
    }

    public void putString(String key, int token, String value) {
        upsert(key, token, null, null, value, null);
    }

    public void putBytes(String key, int token, byte[] value) {
        upsert(key, token, null, null, null, value);
    }

    public abstract void insert(PropertyEntity entity);

    public abstract PropertyEntity[] getAll();

    public abstract int update(PropertyEntity item);
}
