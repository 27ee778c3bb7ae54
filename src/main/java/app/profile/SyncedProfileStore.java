/*
 * Keeps a profile as an in-memory map from key to ChangeResult, a random token paired with its
 * value, filled lazily from the PropertyUpserter on first use. putValues writes each value to that
 * store under a fresh token and replaces the profile version kept under __commonToken. It then
 * copies the changes into a per-user change log and broadcasts each changed key and a general
 * update. writeLock serializes writers, while readLock guards the map and version that readers
 * see.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import app.broadcast.LocalBroadcasts;
import config.Config;
import app.profile2.ChangeResult;
import app.profile2.ProfileCache;
import app.properties.PropertyEntity;
import app.properties.PropertyUpserter;

public class SyncedProfileStore implements ProfileStore {
    /**
     * Version and entry map copied together under readLock so they match; values holds
     * ChangeResult objects, not raw payloads, and the map is a shallow copy, so the ChangeResult
     * objects are shared.
     */
    public class Snapshot {
        public int version;
        public Map values;
    }

    private final Object writeLock;
    private final Object readLock;
    private final Context context;
    private final PropertyUpserter remote;
    private final AvatarFile avatarFile;
    private final app.profile2.ProfileStore changeLog;
    private final long userId;
    private final Random random;

    /**
     * Key to ChangeResult; after the initial load it changes only under readLock, so readers never
     * see a half-applied batch.
     */
    private final Map entries;

    /**
     * Profile-wide version token, random and non-zero once loaded, replaced on every putValues.
     */
    private int version;

    private boolean loaded;

    public SyncedProfileStore(Context context, PropertyUpserter remote, AvatarFile avatarFile, app.profile2.ProfileStore changeLog, long userId) {
        this.writeLock = new Object();
        this.readLock = new Object();
        this.loaded = false;
        this.context = context;
        this.remote = remote;
        this.avatarFile = avatarFile;
        this.changeLog = changeLog;
        this.userId = userId;
        this.random = new Random(System.currentTimeMillis());
        this.entries = new HashMap();
    }

    // Returns a random non-zero token.
    private int nextToken() {
        synchronized (this.random) {
            int n;
            do {
                n = this.random.nextInt();
            } while (n == 0);
            return n;
        }
    }

    /**
     * Maps a payload's runtime type to a code: Long gives 3, String 2, byte[] 1, and null or any
     * other type 0.
     */
    public static int typeOf(ChangeResult pr) {
        int type = 0;
        if (pr != null && pr.payload != null) {
            if (pr.payload instanceof Long)
                type = 3;
            else if (pr.payload instanceof String)
                type = 2;
            else if (pr.payload instanceof byte[])
                type = 1;
        }
        return type;
    }

    /**
     * Synchronized on the instance, so concurrent first callers wait until the map is filled. Each
     * remote property becomes a ChangeResult carrying its stored token, and the avatar key is read
     * from the avatar file instead.
     */
    private synchronized void load() {
        if (this.loaded) {
            return;
        }

        this.loaded = true;

        // "__commonToken" holds the version of the whole profile.
        boolean foundCommonToken = false;
        PropertyEntity[] all = this.remote.getAll();
        for (PropertyEntity e : all) {
            if (e.key.equals("__commonToken")) {
                this.version = (int) e.longValue.longValue();
                foundCommonToken = true;
            } else {
                Object obj = fromRemote(e);
                ChangeResult pr = new ChangeResult(e.token, obj);
                this.entries.put(e.key, pr);
            }
        }
        // A profile with no stored version gets a fresh random one, saved remotely with token 0
        // and recorded as the change log's priority for this user.
        if (!foundCommonToken) {
            this.version = nextToken();
            this.remote.putLong("__commonToken", 0, this.version);
            this.changeLog.getProperties(this.userId);
            this.changeLog.setPriority(this.userId, this.version);
        }
    }

    private void broadcastUpdate() {
        Intent intent = new Intent();
        intent.setAction(Config.UPDATE_ACTION);
        LocalBroadcasts.getInstance(this.context).sendBroadcast(intent);
    }

    private void broadcastKey(String key) {
        Intent intent = new Intent();
        intent.setAction(Config.KEY_ACTION);
        intent.putExtra("key", key);
        LocalBroadcasts.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public Snapshot snapshot() {
        load();
        synchronized (this.readLock) {
            Snapshot snapshot = new Snapshot();
            snapshot.version = version;
            snapshot.values = new HashMap(this.entries);
            return snapshot;
        }
    }

    @Override
    public int version() {
        load();
        synchronized (this.readLock) {
            return this.version;
        }
    }

    @Override
    public void putValues(Map map) {
        load();

        Map updates = new HashMap();

        synchronized (this.writeLock) {
            for (Object obj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Each key gets a fresh token whether or not its value actually changed.
                int token = nextToken();
                // Values of unsupported types are skipped: they are not stored, cached or
                // broadcast, although the version still changes.
                if (!store(key, value, token)) {
                    continue;
                }
                updates.put(key, new ChangeResult(token, value));
            }
            // A new version is written even when no entry was accepted, for example for an empty
            // map, and listeners still get the update broadcast.
            int newVersion = nextToken();
            this.remote.putLong("__commonToken", 0, newVersion);
            // Version and entries change together under readLock, so snapshot never pairs the new
            // version with old values.
            synchronized (this.readLock) {
                this.version = newVersion;
                this.entries.putAll(updates);
            }
            this.changeLog.getProperties(this.userId);
            Iterator iter = updates.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, ChangeResult> cr = (Entry<String, ChangeResult>) iter.next();
                this.changeLog.setProperty(this.userId, cr.getKey(), cr.getValue().payload, cr.getValue().code);
            }
            this.changeLog.setPriority(this.userId, newVersion);
        }

        // Broadcasts go out after writeLock is released: one per changed key, then a single
        // profile-wide update.
        Iterator iter = updates.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, ChangeResult> cr = (Entry<String, ChangeResult>) iter.next();
            broadcastKey(cr.getKey());
        }
        broadcastUpdate();
    }

    @Override
    public Object getValue(String key) {
        load();

        synchronized (this.readLock) {
            ChangeResult pr = (ChangeResult) this.entries.get(key);
            if (pr != null) {
                return pr.payload;
            }
            return null;
        }
    }

    /**
     * Priority: the avatar file for the avatar key, then text, then long, then binary data; a
     * property with none of these loads as null.
     */
    protected Object fromRemote(PropertyEntity e) {
        if (e.key.equals("avatar"))
            return this.avatarFile.read();
        if (e.textValue != null)
            return e.textValue;
        if (e.longValue != null)
            return e.longValue;
        if (e.binaryData != null)
            return e.binaryData;
        return null;
    }

    // Writes entries whose tokens differ from the change log, plus the version if it changed.
    @Override
    public void flush() {
        load();
        synchronized (this.writeLock) {
            ProfileCache cache = this.changeLog.getProperties(this.userId);
            Map changeSet = new HashMap();
            synchronized (this.readLock) {
                for (Object entryObj : this.entries.entrySet()) {
                    Entry<String, ChangeResult> entry = (Entry<String, ChangeResult>) entryObj;
                    // Example: an entry with token 7 whose cached code is 9, or that has no cached
                    // code, is resent; a cached 7 is skipped.
                    Integer code = (Integer) cache.properties.get(entry.getKey());
                    if (code == null) {
                        changeSet.put(entry.getKey(), entry.getValue());
                    } else if (code.intValue() != entry.getValue().code) {
                        changeSet.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The cache's unreadCount field is compared with the profile version; a difference or
            // any changed entry triggers the write, and the version is always rewritten in that
            // case.
            if (changeSet.size() != 0 || cache.unreadCount.intValue() != this.version) {
                Iterator iter = changeSet.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, ChangeResult> cr = (Entry<String, ChangeResult>) iter.next();
                    this.changeLog.setProperty(this.userId, cr.getKey(), cr.getValue().payload, cr.getValue().code);
                }
                this.changeLog.setPriority(this.userId, this.version);
            }
        }
    }

    // The avatar itself is kept in a file; only an empty placeholder is stored as a property.
    protected boolean store(String key, Object value, int token) {
        // The empty placeholder keeps the avatar key in the remote store, so load finds it and
        // reads the file through fromRemote; a non-byte[] avatar value throws ClassCastException
        // at the cast.
        if (key.equals("avatar")) {
            this.remote.putBytes(key, token, new byte[0]);
            this.avatarFile.write((byte[]) value);
        } else if (value instanceof Long) {
            this.remote.putLong(key, token, (Long) value);
        } else if (value instanceof String) {
            this.remote.putString(key, token, (String) value);
        } else if (value instanceof byte[]) {
            this.remote.putBytes(key, token, (byte[]) value);
        } else {
            return false;
        }
        return true;
    }
}
