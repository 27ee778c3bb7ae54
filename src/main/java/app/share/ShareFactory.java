/*
 * Wires the file-sharing feature and returns its parts as ShareComponents. Every component except
 * the discovery service receives the same protocol.store. The save controller also gets the
 * discovery service and task runner, and the send controller uses the transport's send channel.
 * The ShareController built last switches the receiver, save controller, watcher and send
 * controller on and off together.
 */
package app.share;

import android.content.Context;

import app.common.AppPreferences;
import app.config.FeedbackSink;
import app.config.NotificationHelper;
import app.filemonitor.FileWatcher;
import app.filesave.FileSaveController;
import app.filesharing.FileSendController;
import app.service.IntentFactory;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import discovery.DiscoveryService;
import transfer.notification.TransferEventReceiver;
import tasks.TaskRunner;

public abstract class ShareFactory {

    public static ShareComponents create(Context context, AppPreferences preferences, ConnectionTransport transport, ConnectionProtocol protocol, IntentFactory intentFactory, FeedbackSink feedbackSink, NotificationHelper notificationHelper, TaskRunner eventBus) {
        TransferEventReceiver receiver = new TransferEventReceiver(context, protocol.store, intentFactory, notificationHelper, feedbackSink, preferences);

        DiscoveryService discovery = new DiscoveryService(context, preferences);
        FileSaveController saveController = new FileSaveController(context, protocol.store, preferences, notificationHelper, intentFactory, discovery, eventBus);

        FileWatcher watcher = new FileWatcher(context, protocol.store);
        FileSendController sendController = new FileSendController(context, transport.sendChannel, protocol.store, intentFactory);

        ShareController controller = new ShareController(receiver, saveController, watcher, sendController);
        // The send and save controllers are also returned directly, beside the controller that
        // activates them.
        return new ShareComponents(controller, sendController, saveController);
    }

}
