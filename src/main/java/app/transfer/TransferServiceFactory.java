/*
 * Builds the transfer subsystem in one static call and returns its three entry points. A notifier,
 * a TransferManager and a scheduler are created first. The same instances then go into the facade,
 * launcher, request handler, session closer and service, so all of them act on one shared state.
 * The construction order follows these dependencies.
 */
package app.transfer;

import android.content.Context;

import handshake.HandshakeDispatcher;
import app.peer.PeerStore;
import scheduling.TransferScheduler;
import app.tasks.RequestHandler;
import app.tasks.SessionCloser;
import app.transfer5.TransferLauncher;
import app.transfer5.TransferRegistry;
import app.transfer4.TransferManager;
import app.transfer4.TransferNotifier;
import net.obderia.TransferFacade;

public abstract class TransferServiceFactory {
    public static TransferServices create(Context context, PeerStore peerStore, HandshakeDispatcher handshakeDispatcher) {

        // status serves both as the notifier handed to TransferManager and as the stats object of
        // DefaultTransferService.
        TransferNotifier status = new TransferNotifier(context);
        TransferManager transfers = new TransferManager(context, status);
        app.transfer2.TransferManager tasks = new app.transfer2.TransferManager(context);
        // The scheduler takes both managers: the app.transfer4 one named transfers and the
        // app.transfer2 one named tasks.
        TransferScheduler queue = new TransferScheduler(transfers, tasks);
        TransferFacade requests = createFacade(transfers, queue);
        TransferLauncher updates = createLauncher(transfers, queue, peerStore, handshakeDispatcher);
        RequestHandler transferReceiverImpl = new RequestHandler(requests);
        // The handler and closer built here fill the status and progress slots of TransferServices
        // respectively.
        SessionCloser transferSenderImpl = new SessionCloser(requests,updates, queue);
        DefaultTransferService service = new DefaultTransferService(transfers, status, requests, updates, queue);
        return new TransferServices(service, transferReceiverImpl, transferSenderImpl);
    }

    private static TransferFacade createFacade(
            TransferManager transfers,
            TransferScheduler queue) {

        // This net.obderia TransferManager wraps the same transfers and queue that the launcher's
        // registry also wraps.
        net.obderia.TransferManager repositories =
                new net.obderia.TransferManager(transfers, queue);

        return new TransferFacade(repositories);
    }

    private static TransferLauncher createLauncher(
            TransferManager transfers,
            TransferScheduler queue,
            PeerStore peerStore,
            HandshakeDispatcher handshakeDispatcher) {

        TransferRegistry registry =
                new TransferRegistry(transfers, queue);

        return new TransferLauncher(registry,
                peerStore, handshakeDispatcher);
    }
}
