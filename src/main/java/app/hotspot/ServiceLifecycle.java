package app.hotspot;

import app.callevents.CallNotifier;
import app.runtime.ActivatableComponent;
import app.session4.MediaSessionController;
import app.wakelock.WakeLockManager;

/**
 * Activates and deactivates its components together through
 * {@link ActivatableComponent}.
 */
public class ServiceLifecycle extends ActivatableComponent {

    private final MediaSessionController sender;
    private final CallNotifier receiver;
    private final WakeLockManager monitor;

    public ServiceLifecycle(MediaSessionController sender1, CallNotifier receiver1, WakeLockManager monitor1) {
        sender = sender1;
        receiver = receiver1;
        monitor = monitor1;
    }

    /**
     * Components start in this order: call notifier, media-session registration, wake locks.
     */
    @Override
    protected void onActivate() {
        receiver.register();
        sender.register();
        monitor.start();
    }

    /**
     * Deactivation runs in the same order as activation, not reversed.
     */
    @Override
    protected void onDeactivate() {
        receiver.unregister();
        sender.unregister();
        monitor.stop();
    }
}
