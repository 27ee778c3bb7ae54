/*
 * Declares per-conversation access to profile properties, status, display name, avatar, record,
 * priority and unread count, each keyed by a long conversation ID, plus two event names.
 */
package app.profile2;

public interface ProfileStore {
    /**
     * Each event name is this interface's fully qualified class name followed by a colon and a
     * fixed suffix.
     */
    public static final String PROPERTIES_UPDATED = ProfileStore.class.getName() + ":PropertiesUpdated";
    public static final String AVATAR_BROKEN_CHANGED = ProfileStore.class.getName() + ":AvatarBrokenChanged";

    public void setProperty(long conversationID, String key, Object value, int unreadCount);
    public ChangeResult getStatus(long conversationID);
    public String getDisplayName(long conversationID);
    public String getAvatarUrl(long conversationID);
    public ProfileRecord getRecord(long conversationID);
    public ProfileCache getProperties(long conversationID);
    public void clearAvatar(long conversationID, String path);
    public void setPriority(long conversationID, int priority);
    public Integer getUnreadCount(long conversationID);
}
