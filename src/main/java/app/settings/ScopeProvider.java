/*
 * Contract for loading, saving and resetting a screen's ScreenState, keyed by the screen object.
 */
package app.settings;

/**
 * Screen scope provider.
 */
public interface ScopeProvider {
    void save(Object app);

    void reset();

    ScreenState load(Object app);
}
