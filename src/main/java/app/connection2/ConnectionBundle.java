/*
 * Holds the two results of building a connection: the lifecycle that switches its parts on and
 * off, and the handle callers use. getLifecycle widens the lifecycle to ActivatableComponent, so
 * callers see only activation.
 */
package app.connection2;

import app.notify.ConnectionHandle;

import app.runtime.ActivatableComponent;

public class ConnectionBundle {
    private final ConnectionLifecycle lifecycle;
    private final ConnectionHandle handle;

    public ConnectionBundle(ConnectionLifecycle lifecycle, ConnectionHandle handle) {
        this.lifecycle = lifecycle;
        this.handle = handle;
    }

    public ConnectionHandle getHandle() {
        return handle;
    }

    public ActivatableComponent getLifecycle() {
        return lifecycle;
    }
}
