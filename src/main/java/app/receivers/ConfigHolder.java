/*
 * Keeps the ScreenTracker passed in as a private final field.
 */
package app.receivers;

import app.config.ScreenTracker;

public class ConfigHolder {
    private final ScreenTracker store;

    public ConfigHolder(ScreenTracker store) {
        this.store = store;
    }
}
