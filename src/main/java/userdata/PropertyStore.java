/*
 * Per-user property storage keyed by string, where each value carries a token code.
 * CachedPropertyStore implements it and UserPropertyCache uses it.
 */
package userdata;

import java.util.Map;

import app.profile2.ChangeResult;

public interface PropertyStore {

   void setProperty(long userID, String key, Object value, int token);

   void removeProperty(long userID, String key);

   Integer getPropertySource(long userID, String prop);

   Map getPropertyMap(long userID);

   ChangeResult getPropertyValue(long userID, String prop);

   CachedPropertyStore.PropertySnapshot getPropertySnapshot(long userID);

}
