/*
 * Caches each user's properties in memory over a UserPropertyDao. It loads all of a user's rows on
 * first access and writes through to the DAO on each change. The "avatar" image lives in
 * AvatarFileStore, while the DAO keeps only its CRC32. That checksum is verified on each read, and
 * a mismatch flags the avatar as broken and sends a local broadcast. Separate per-user locks cover
 * the first load, non-avatar writes and avatar file work, and the values map guards cache reads
 * and updates.
 */
package userdata;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import app.profile2.ChangeResult;
import app.profile2.ProfileStore;
import app.storage.userprops.UserProperty;
import app.storage.userprops.UserPropertyDao;

public class CachedPropertyStore implements PropertyStore {

   private final UserPropertyDao server;
   private final AvatarFileStore avatars;
   private final Context context;

   private final Map cache = new HashMap();

   public CachedPropertyStore(UserPropertyDao dao, AvatarFileStore avatars, Context context) {

      this.server = dao;
      this.avatars = avatars;

      this.context = context;
   }

   /**
    * The cache lock is held only for lookup and insertion, so loading one user's rows does not
    * block other users. loadLock then lets the first caller load, and later callers for the same
    * user wait until loaded is set.
    */
   private UserEntry getUserEntry(long userID) {

      UserEntry uc;

      synchronized (cache) {

         uc = (UserEntry) cache.get(userID);

         if (uc == null) {

            uc = new UserEntry();

            cache.put(userID, uc);
         }
      }

      synchronized (uc.loadLock) {

         if (!uc.loaded) {

            Map values = loadAllProperties(userID);

            uc.values.putAll(values);

            uc.loaded = true;

            // Rows whose result carries the flag are recorded as changed keys, which matches the
            // broken mark set by loadAvatarProperty.
            for (Object o : values.entrySet()) {
               Map.Entry entry = (Map.Entry) o;

               if (((ChangeResult) entry.getValue()).flag) {
                  uc.changedKeys.add((String) entry.getKey());
               }
            }
         }
      }

      return uc;
   }

   /**
    * Returns null when no avatar is stored, an empty flagged result when the avatar is broken, and
    * otherwise the file bytes with the stored code. For example, after an empty avatar is saved
    * the checksum is 0, and the empty read also hashes to 0, so the code comes back with no data.
    */
   private ChangeResult loadAvatarProperty(long userID, UserEntry uc) {

      synchronized (uc.avatarLock) {

         ChangeResult avatarData;

         synchronized (uc.values) {
            avatarData = (ChangeResult) uc.values.get("avatar");
         }

         if (avatarData != null) {

            if (avatarData.flag) { //Avatar is already marked as broken

               return new ChangeResult(0, new byte[0], true);
            }
            else {

               byte[] data = avatars.loadAvatar(userID);

               CRC32 crc = new CRC32();
               crc.update(data);

               // This payload is the checksum that saveAvatarProperty wrote with putLong, not
               // image data.
               long checkSum = (long) avatarData.payload;

               if (crc.getValue() == checkSum) { //Avatar data and check sum match

                  return new ChangeResult(avatarData.code, data);
               }
               else { //Mismatch, mark the avatar as broken

                  // The broken mark is cached only and is not written to the DAO. It lasts until
                  // the avatar is saved or removed.
                  avatarData = new ChangeResult(avatarData.code, avatarData.payload, true);

                  synchronized (uc.values) {

                     uc.values.put("avatar", avatarData);
                     uc.changedKeys.add("avatar");
                  }

                  notifyAvatarChanged(userID);

                  return new ChangeResult(0, new byte[0], true);
               }
            }
         }
         else {

            return null;
         }
      }
   }

   /**
    * Each row's payload is its long value if set, else its text, else its binary data. The row's
    * datatype becomes the result's code.
    */
   private Map loadAllProperties(long userID) {

      Map result = new HashMap();

      for(UserProperty prop : server.findByUserId(userID)) {

         Object payload = prop.longValue;

         if(payload == null) {

            payload = prop.textValue;

            if(payload == null) {

               payload = prop.binaryData;

               if(payload == null) {
                  payload = null;
               }
            }
         }

         ChangeResult value = new ChangeResult(prop.datatype, payload);

         result.put(prop.key, value);
      }

      return result;
   }

   private void notifyAvatarChanged(long userID) {

      Intent intent = new Intent();
      intent.setAction(ProfileStore.AVATAR_BROKEN_CHANGED);
      intent.putExtra("userId", userID);

      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
   }

   private void deleteAvatarProperty(long userID, UserEntry uc) {

      synchronized (uc.avatarLock) {

         avatars.removeAvatar(userID);

         server.deleteByKey(userID, "avatar");

         synchronized (uc.values) {
            uc.values.remove("avatar");
            uc.changedKeys.remove("avatar");
         }
      }
   }

   /**
    * Writes the file first, then stores its checksum in the DAO under the token, then caches the
    * checksum and clears any broken mark. A null payload is saved as an empty avatar.
    */
   private void saveAvatarProperty(long userID, Object payload, int token, UserEntry uc) {

      synchronized (uc.avatarLock) {

         byte[] value = (byte[])payload;

         long checksum = avatars.saveAvatar(userID, value);

         server.putLong(userID, "avatar", token, checksum);

         synchronized (uc.values) {

            ChangeResult item = new ChangeResult(token, checksum);

            uc.values.put("avatar", item);
            uc.changedKeys.remove("avatar");
         }
      }
   }

   @Override
   public void setProperty(long userID, String key, Object payload, int token) {

      UserEntry uc = getUserEntry(userID);

      if(key.equals("avatar")) {

         saveAvatarProperty(userID, payload, token, uc);
      }
      else {

         // Non-avatar DAO writes are serialized per user. Payloads other than Long, String or
         // byte[] return here and leave both the DAO and the cache unchanged.
         synchronized (uc.writeLock) {

            if(payload instanceof Long) {

               server.putLong(userID, key, token, (long)payload);
            }
            else if(payload instanceof String) {

               server.putString(userID, key, token, (String)payload);
            }
            else if(payload instanceof byte[]) {

               server.putBlob(userID, key, token, (byte[])payload);
            }
            else {

               //Can't write payload to database
               return;
            }
         }

         // The cache keeps the caller's payload with the token as its code. A fresh write clears
         // any changed mark on the key.
         synchronized (uc.values) {

            ChangeResult item = new ChangeResult(token, payload);

            uc.values.put(key, item);
            uc.changedKeys.remove(key);
         }
      }
   }

   @Override
   public void removeProperty(long userID, String key) {

      UserEntry uc = getUserEntry(userID);

      if(key.equals("avatar")) {

         deleteAvatarProperty(userID, uc);
      }
      else {

         server.deleteByKey(userID, key);

         synchronized (uc.values) {

            uc.values.remove(key);
            uc.changedKeys.remove(key);
         }
      }
   }

   @Override
   public Integer getPropertySource(long userID, String prop) {

      UserEntry uc = getUserEntry(userID);

      synchronized (uc.values) {

         ChangeResult result = (ChangeResult) uc.values.get(prop);

         if (result != null) {
            return result.code;
         }
      }

      return null;
   }

   @Override
   public Map getPropertyMap(long userID) {

      UserEntry uc = getUserEntry(userID);

      synchronized (uc.values) {

         return new HashMap(uc.values);
      }
   }

   @Override
   public ChangeResult getPropertyValue(long userID, String prop) {

      UserEntry uc = getUserEntry(userID);

      // Avatar reads return the verified file bytes rather than the cached checksum.
      if(prop.equals("avatar")) {

         return loadAvatarProperty(userID, uc);
      }
      else {

         synchronized (uc.values) {

            return (ChangeResult) uc.values.get(prop);
         }
      }
   }

   /**
    * Copies each key's code and the set of flagged keys under the values lock, so callers get a
    * consistent view.
    */
   @Override
   public PropertySnapshot getPropertySnapshot(long userID) {

      UserEntry uc = getUserEntry(userID);

      synchronized (uc.values) {

         PropertySnapshot snapshot = new PropertySnapshot();

         for(Object o : uc.values.entrySet()) {

            Map.Entry entry = (Map.Entry)o;

            if(((ChangeResult)entry.getValue()).flag) {
               snapshot.dirtyKeys.add((String)entry.getKey());
            }

            snapshot.values.put((String) entry.getKey(), ((ChangeResult) entry.getValue()).code);
         }

         return snapshot;
      }
   }


   /**
    * Per-user cache entry. values maps property keys to ChangeResult, and changedKeys holds the
    * keys whose result is flagged.
    */
   private class UserEntry {

      public final Object loadLock = new Object();
      public boolean loaded = false;

      public final Map values;
      public final Set changedKeys;

      public final Object writeLock;
      public final Object avatarLock;

      public UserEntry() {

         values = new HashMap();
         changedKeys = new HashSet();

         writeLock = new Object();
         avatarLock = new Object();
      }
   }

   public class PropertySnapshot {

      public final Map values;
      public final Set dirtyKeys;

      public PropertySnapshot() {

         values = new HashMap();
         dirtyKeys = new HashSet();
      }
   }
}
