/*
 * Holds a ScreenTracker and offers progress and error callbacks that do nothing here.
 */
package app.session;

import app.config.ScreenTracker;

public class TransferListener {
    public final ScreenTracker client;

    public TransferListener(ScreenTracker client) {
        this.client = client;
    }

    public void updateProgress(long packetsReceived) {}

    public void showError(String message) {}
}
