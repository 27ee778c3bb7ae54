package app.notify;

/**
 * Told which chat the user has open, so that no notification is shown for it meanwhile.
 */
public interface ConnectionHandle {
    void onChatOpened(String chatId);

    void onChatClosed(String chatId);
}
