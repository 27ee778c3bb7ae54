/*
 * Holds the three sharing objects that ShareFactory builds, so callers can reach them after setup.
 * The getters do not follow the field names: getDiscovery returns the answer listener stored as
 * base, and getBase returns the activatable component stored as discovery.
 */
package app.share;

import app.filesave.AnswerListener;
import app.filesharing.FileSendActions;
import app.runtime.ActivatableComponent;

public class ShareComponents {

    private final ActivatableComponent discovery;
    private final FileSendActions history;
    private final AnswerListener base;

    public ShareComponents(ActivatableComponent discovery, FileSendActions history, AnswerListener base) {
        super();
        this.discovery = discovery;
        this.history = history;
        this.base = base;
    }

    public AnswerListener getDiscovery() {
        return base;
    }

    public FileSendActions getHistory() {
        return history;
    }

    public ActivatableComponent getBase() {
        return discovery;
    }
}
