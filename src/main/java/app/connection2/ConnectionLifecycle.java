/*
 * Ties the failed-message retrier (field transport) and the chat notifier (field session) to
 * activation. Activating registers both, retrier first, and deactivating unregisters them in the
 * same order.
 */
package app.connection2;

import app.runtime.ActivatableComponent;

import app.messages.retry.FailedMessageRetrier;

import app.notify.ChatNotificationManager;

public class ConnectionLifecycle extends ActivatableComponent {
    private final FailedMessageRetrier transport;
    private final ChatNotificationManager session;

    public ConnectionLifecycle(FailedMessageRetrier transport, ChatNotificationManager session) {
        this.transport = transport;
        this.session = session;
    }

    @Override
    protected void onActivate() {
        transport.register();
        session.register();
    }

    @Override
    protected void onDeactivate() {
        transport.unregister();

        session.unregister();
    }
}
