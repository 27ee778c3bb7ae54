/*
 * Tracks an update session per user on top of a PropertyStore. getProperties opens the session and
 * returns the stored values. setProperty and clearAvatar work only while the session is open, and
 * they record the keys they touch. setPriority stores the common token, closes the session and
 * broadcasts the touched keys. Session state lives in UserState objects that are created on demand
 * and locked one at a time.
 */
package userdata;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.profile2.ChangeResult;
import app.profile2.ProfileCache;
import app.profile2.ProfileRecord;
import app.profile2.ProfileStore;

import org.joda.time.DateTime;

public class UserPropertyCache implements ProfileStore {

   private final Context context;
   private final PropertyStore store;
   private final Map userStates = new HashMap();

   public UserPropertyCache(PropertyStore store, Context context) {

      this.store = store;
      this.context = context;
   }

   /**
    * Builds a ProfileCache from the store's map. "__commonToken" becomes unreadCount and "__name"
    * is skipped. Every other key maps to its code, and flagged keys are listed as updated.
    */
   private ProfileCache loadProperties(long userID) {

      Map<String,ChangeResult> values = store.getPropertyMap(userID);

      ProfileCache properties = new ProfileCache();

      for(Map.Entry<String,ChangeResult> entry : values.entrySet()) {

         if (entry.getKey().equals("__commonToken")) {
            properties.unreadCount = (int) (long) entry.getValue().payload;
         }
         else if(entry.getKey().equals("__name")) {
            //Ignore
         }
         else {
            properties.properties.put(entry.getKey(), entry.getValue().code);

            if (entry.getValue().flag) {
               properties.updatedKeys.add(entry.getKey());
            }
         }
      }

      return properties;
   }

   /**
    * Returns null when the property is missing or its payload is not a String, such as a Long or
    * byte[] value.
    */
   private String getStringProperty(Long userID, String key) {

      ChangeResult result = store.getPropertyValue(userID, key);

      if(result == null) {
         return null;
      }

      try {
         return (String) result.payload;
      }
      catch(ClassCastException ex) {
         return null;
      }
   }

   private UserState getUserState(long userID) {

      synchronized (userStates) {

         UserState state = (UserState)userStates.get(userID);

         if (state == null) {

            state = new UserState();
            userStates.put(userID, state);
         }

         return state;
      }
   }

   private void broadcastPropertyList(long userID, ArrayList list) {

      Intent intent = new Intent();
      intent.setAction(PROPERTIES_UPDATED);

      intent.putExtra("deviceId", userID);
      intent.putStringArrayListExtra("propertyList", list);

      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
   }

   @Override
   public void setProperty(long userID, String key, Object value, int version) {

      UserState userState = getUserState(userID);

      // Writes outside an open session are dropped. The key is recorded before the store call, and
      // that call runs outside the lock.
      synchronized (userState) {

         if (!userState.active) {
            return;
         }

         userState.changedKeys.add(key);
      }

      store.setProperty(userID, key, value, version);
   }

   @Override
   public void clearAvatar(long userID, String prop) {

      UserState userState = getUserState(userID);

      synchronized (userState) {

         if(!userState.active) {
            return;
         }

         userState.changedKeys.add(prop);
      }

      store.removeProperty(userID, prop);
   }

   @Override
   public ProfileCache getProperties(long userID) {

      UserState userState = getUserState(userID);

      // A second call while a session is open returns null instead of reloading. Opening a session
      // also clears keys left over from before.
      synchronized (userState) {

         if (userState.active) {
            return null;
         }

         userState.active = true;
         userState.changedKeys.clear();
      }

      return loadProperties(userID);
   }

   @Override
   public Integer getUnreadCount(long userID) {

      // Returns the code stored with the "avatar" property, or null when there is none.
      return store.getPropertySource(userID, "avatar");
   }

   @Override
   public String getDisplayName(long userID) {

      return getStringProperty(userID, "first_name");
   }

   @Override
   public String getAvatarUrl(long userID) {

      return getStringProperty(userID, "last_name");
   }

   @Override
   public ChangeResult getStatus(long userID) {

      return store.getPropertyValue(userID, "avatar");
   }

   @Override
   public void setPriority(long chatID, int priority) {

      UserState userState = getUserState(chatID);

      // The store write happens whether or not a session is open. For example, after
      // getProperties(5) and setProperty(5, "first_name", ...), setPriority(5, 3) stores 3L under
      // "__commonToken" with code 0 and broadcasts ["first_name"]. The token key itself is not in
      // the list.
      store.setProperty(chatID, "__commonToken", (long)priority, 0);

      ArrayList list;

      synchronized (userState) {

         list = new ArrayList(userState.changedKeys);

         // Closing the session stamps lastSync, which getRecord reports as updatedAt. It stays
         // null until the first call.
         userState.active = false;
         userState.lastSync = DateTime.now();
         userState.changedKeys.clear();
      }

      broadcastPropertyList(chatID, list);
   }

   @Override
   public ProfileRecord getRecord(long userID) {

      CachedPropertyStore.PropertySnapshot snapshot = store.getPropertySnapshot(userID);

      ProfileRecord result = new ProfileRecord();

      // A flagged avatar, set when its file no longer matches the stored checksum, shows up among
      // the snapshot's dirty keys.
      result.avatarBroken = snapshot.dirtyKeys.contains("avatar");

      // The version is the "__commonToken" payload, a long (setPriority); a missing key gives 0.
      ChangeResult commonToken = store.getPropertyValue(userID, "__commonToken");

      result.version = commonToken != null ? (int) (long) commonToken.payload : 0;

      UserState status = getUserState(userID);

      // online is true only while an update session is open for this user.
      result.online = status.active;
      result.updatedAt = status.lastSync;

      return result;
   }


   private class UserState {

      boolean active = false;
      Set changedKeys = new HashSet();
      DateTime lastSync;
   }

}
