/*
 * Lookup contract that maps chats and names to network configurations, profiles, ids and keys,
 * plus a string property setter.
 */
package network;

import app.chat.store.Chat;
import app.network2.NetworkInfo2;

public interface NetworkStore {

   void setProperty(String key, String value);

   NetworkConfig getConfig(Chat chat);

   NetworkConfig getConfigByName(String name);

   NetworkInfo2 findProfile(String name);

   Long getIdOf(Chat chat);

   Long findId(String name);

   String getValueById(long id);

   String getKey(NetworkInfo2 info);
}
