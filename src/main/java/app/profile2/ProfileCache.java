/*
 * Mutable holder of a raw property map, a set of updated keys and an unread count that starts as
 * null.
 */
package app.profile2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProfileCache {
    public Map properties;
    public Set updatedKeys;
    public Integer unreadCount;

    public ProfileCache() {
        properties = new HashMap();
        updatedKeys = new HashSet();
    }
}
