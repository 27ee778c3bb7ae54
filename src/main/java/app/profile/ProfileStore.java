/*
 * Key-value profile store with a version number, snapshots and a flush step.
 */
package app.profile;

import java.util.Map;

public interface ProfileStore {
    SyncedProfileStore.Snapshot snapshot();
    int version();
    void putValues(Map values);
    Object getValue(String key);
    void flush();
}
