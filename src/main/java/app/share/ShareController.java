/*
 * Starts and stops the file-sharing parts as one activatable unit: the transfer event receiver,
 * the save controller, the file watcher and the send controller.
 */
package app.share;

import app.filemonitor.FileWatcher;
import app.filesave.FileSaveController;
import app.filesharing.FileSendController;
import app.runtime.ActivatableComponent;
import transfer.notification.TransferEventReceiver;

public class ShareController extends ActivatableComponent {

    private final TransferEventReceiver sender;
    private final FileSaveController discovery;
    private final FileWatcher scanner;
    private final FileSendController history;

    public ShareController(TransferEventReceiver sender, FileSaveController discovery, FileWatcher scanner, FileSendController history) {
        super();
        this.sender = sender;
        this.discovery = discovery;
        this.scanner = scanner;
        this.history = history;
    }

    /**
     * Registration and the two starts come before the send controller is activated. onDeactivate
     * reverses this by deactivating the send controller first, then unregistering the receiver and
     * stopping the rest.
     */
    @Override
    protected void onActivate() {
        sender.register();
        discovery.start();
        scanner.start();
        history.activate();
    }

    @Override
    protected void onDeactivate() {
        history.deactivate();
        sender.unregister();
        discovery.stop();
        scanner.stop();
    }

}
