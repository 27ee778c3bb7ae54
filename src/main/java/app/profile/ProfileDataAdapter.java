/*
 * Exposes a ProfileStore through the Config interface, passing snapshot, version, flush and
 * putValues straight through and adding typed reads on top of getValue. Each typed getter returns
 * the stored value only when it has the requested runtime type, so a key that holds a Long, read
 * with getString, gives null rather than a ClassCastException.
 */
package app.profile;

import java.util.Map;

import config.Config;

public class ProfileDataAdapter implements Config {
    private final ProfileStore store;

    public ProfileDataAdapter(ProfileStore store) {
        this.store = store;
    }

    private String stringOrEmpty(String key) {
        String value = getString(key);
        // Names never come back null: a missing or non-string value becomes the empty string.
        return value == null ? "" : value;
    }

    @Override
    public SyncedProfileStore.Snapshot snapshot() {
        return store.snapshot();
    }

    @Override
    public int version() {
        return store.version();
    }

    @Override
    public String firstName() {
        return stringOrEmpty("first_name");
    }

    @Override
    public void flush() {
        store.flush();
    }

    @Override
    public String lastName() {
        return stringOrEmpty("last_name");
    }

    @Override
    public Long getLong(String key) {
        Object data = store.getValue(key);
        if (data != null && data instanceof Long)
            return (Long) data;
        return null;
    }

    @Override
    public byte[] getBytes(String key) {
        Object data = store.getValue(key);
        if (data != null && data instanceof byte[])
            return (byte[]) data;
        return null;
    }

    @Override
    public void putValues(Map map) {
        store.putValues(map);
    }

    @Override
    public byte[] getAvatar() {
        // The avatar is read from the same key-value store under the key avatar, as raw bytes or
        // null.
        return getBytes("avatar");
    }

    @Override
    public String getString(String key) {
        Object data = store.getValue(key);
        if (data != null && data instanceof String)
            return (String) data;
        return null;
    }
}
