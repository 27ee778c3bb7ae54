/*
 * Holds one ChatRepository, fixed at construction, and hands it out.
 */
package app.chat.store;

public class ChatComponent {
    private final ChatRepository repo;

    public ChatComponent(ChatRepository repo) {
        this.repo = repo;
    }

    public ChatRepository getRepository() {
        return repo;
    }
}
