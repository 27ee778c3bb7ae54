package config;

import java.util.Map;

/**
 * The local user's own profile (app.profile.ProfileDataAdapter): names, avatar and the other
 * values, and its version, which the presence packets carry so that peers know when to fetch it
 * again. Some callers use other names for the same members: getFirstName/getLastName,
 * getPriority/getValue (the version), refresh (flush) and update (putValues).
 */
public interface Config {

    /** Sent when the profile has changed. */
    String UPDATE_ACTION = Config.class.getName() + ":Updated";
    /** The same broadcast, under the name its listeners use. */
    String ACTION_CHANGED = UPDATE_ACTION;
    /** Sent when one value of the profile has changed; the "key" extra names it. */
    String KEY_ACTION = Config.class.getName() + ":KeyUpdated";

    /** The profile's values and version (ProfileDataAdapter returns a SyncedProfileStore.Snapshot). */
    Object snapshot();

    int version();

    String firstName();

    String lastName();

    void flush();

    Long getLong(String key);

    byte[] getBytes(String key);

    String getString(String key);

    void putValues(Map map);

    byte[] getAvatar();

    default String getFirstName() {
        return firstName();
    }

    default String getLastName() {
        return lastName();
    }

    default int getPriority() {
        return version();
    }

    default int getValue() {
        return version();
    }

    default void refresh() {
        flush();
    }

    default void update(Map values) {
        putValues(values);
    }
}
