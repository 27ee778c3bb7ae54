/*
 * Builds the hotspot service graph in one static call: a CallNotifier, a TaskRunner, a
 * MediaSessionController using that runner, and a WakeLockManager. They share protocol.repository,
 * and the notifier and controller also share transport.audioManager. The notifier, controller and
 * wake locks are wrapped in a ServiceLifecycle that activates and deactivates them together.
 */
package app.hotspot;

import android.content.Context;

import app.common.AppPreferences;
import app.config.FeedbackSink;
import app.config.NotificationHelper;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import app.service.IntentFactory;
import app.session4.MediaSessionController;
import app.session4.TaskRunner;
import app.callevents.CallNotifier;
import app.wakelock.WakeLockManager;

/**
 * Constructs the collaborators bundled into a {@link ServiceBundle}.
 */
public abstract class ServiceFactory {

    public static ServiceBundle create(Context context, AppPreferences prefs, ConnectionTransport transport,
                                       ConnectionProtocol protocol, IntentFactory intentFactory,
                                       FeedbackSink feedbackSink, NotificationHelper notificationHelper,
                                       tasks.TaskRunner eventBus) {
        CallNotifier talk = new CallNotifier(context,
                protocol.repository,
                feedbackSink,
                transport.audioManager,
                notificationHelper);
        // This runner wraps the given event bus and is passed only to the controller.
        TaskRunner runner = new TaskRunner(context, prefs, eventBus);
        MediaSessionController controller = new MediaSessionController(context,
                protocol.repository,
                transport.audioManager,
                intentFactory,
                notificationHelper,
                runner);
        WakeLockManager wakeLocks = new WakeLockManager(context, prefs, protocol.repository);
        ServiceLifecycle lifecycle = new ServiceLifecycle(controller, talk, wakeLocks);
        // The controller appears twice: inside the lifecycle for activation and on its own as the
        // bundle's SessionListener.
        return new ServiceBundle(lifecycle, controller);
    }
}
