/*
 * Local broadcast action names, each prefixed with this interface's full class name.
 */
package app.chat.store;

public interface ChatBroadcasts {
    public String CHAT_STATE_CHANGED = ChatBroadcasts.class.getName()+":ChatStateChanged";

    public String MESSAGE_STATUS_CHANGED = ChatBroadcasts.class.getName()+":MessageStatusChanged";
}
