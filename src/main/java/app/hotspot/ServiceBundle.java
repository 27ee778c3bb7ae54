/*
 * Holds the lifecycle component and media-session controller built by ServiceFactory; getLifecycle
 * returns the SessionListener and getManager the ActivatableComponent.
 */
package app.hotspot;

import app.runtime.ActivatableComponent;
import app.session4.SessionListener;

/**
 * Immutable collection of services produced by {@link ServiceFactory}.
 */
public class ServiceBundle {

    private final ActivatableComponent lifecycle;
    private final SessionListener manager;

    public ServiceBundle(ActivatableComponent lifecycle1, SessionListener manager1) {
        lifecycle = lifecycle1;
        manager = manager1;
    }

    public SessionListener getLifecycle() {
        return manager;
    }

    public ActivatableComponent getManager() {
        return lifecycle;
    }
}
