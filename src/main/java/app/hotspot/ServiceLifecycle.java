package app.hotspot;

import app.runtime.ActivatableComponent;
import app.session4.MediaSessionController;
import app.talk.TalkController;
import app.wakelock.WakeLockManager;

/**
 * Activates and deactivates its components together through
 * {@link ActivatableComponent}.
 */
public class ServiceLifecycle extends ActivatableComponent {

    private final MediaSessionController sender;
    private final TalkController receiver;
    private final WakeLockManager monitor;

    public ServiceLifecycle(MediaSessionController sender1, TalkController receiver1, WakeLockManager monitor1) {
        sender = sender1;
        receiver = receiver1;
        monitor = monitor1;
    }

    /**
     * Components start in this order: talk controller, media-session registration, wake locks.
     */
    @Override
    protected void onActivate() {
        receiver.start();
        sender.register();
        monitor.start();
    }

    /**
     * Deactivation runs in the same order as activation, not reversed.
     */
    @Override
    protected void onDeactivate() {
        receiver.stop();
        sender.unregister();
        monitor.stop();
    }
}
