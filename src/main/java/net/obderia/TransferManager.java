/*
 * Tracks incoming transfer requests from the start of their handshake until they end. A request
 * joins pending when its handshake begins. Once its offer is read it is mapped to a TransferItem
 * from the reporter, and the user's answer finds it by that item's id. finish reports a cancel
 * reason and drops its records, while startSend hands the socket to the scheduler and removes the
 * request only from pending. Every method synchronizes on the manager.
 */
package net.obderia;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.files.FileConflict;
import app.peer.Peer;
import scheduling.TransferScheduler;
import app.transfer4.TransferItem;

public class TransferManager {
    /**
     * Requests whose handshake has started and not yet ended; declineAll walks this list.
     */
    private final List pending;
    /**
     * IncomingRequest to its TransferItem; filled together with recordsById in register.
     */
    private final Map recordsBySession;
    private final Map recordsById;

    private final TransferScheduler fileSender;
    private final app.transfer4.TransferManager reporter;

    public TransferManager(app.transfer4.TransferManager reporter, TransferScheduler fileSender) {
        this.reporter = reporter;
        this.fileSender = fileSender;

        this.pending = new LinkedList();
        this.recordsBySession = new HashMap();
        this.recordsById = new HashMap();
    }

    public synchronized void declineAll() {
        // Declining only sets each request's command; each request's own thread sends the reply
        // and calls finish.
        for (IncomingRequest entry : (List<IncomingRequest>) pending) {
            entry.decline();
        }
    }

    public synchronized void accept(int transferId, String path, List files) {
        // An unknown or already finished id is ignored.
        IncomingRequest entry = (IncomingRequest) recordsById.get(transferId);
        if (entry != null) {
            entry.accept(path, files);
        }
    }

    public synchronized void decline(int transferId) {
        IncomingRequest entry = (IncomingRequest) recordsById.get(transferId);
        if (entry != null) {
            entry.decline();
        }
    }

    public synchronized void finish(IncomingRequest request, IncomingRequest.Outcome outcome) {
        TransferItem item = (TransferItem) recordsBySession.get(request);
        if (item != null) {
            // Each failure outcome maps to its cancel reason; a request that ended before register
            // has no item and is only removed from pending.
            switch (outcome) {
                case NetworkProblem:
                    reporter.cancelTransfer(item.id, TransferItem.CancelReason.NetworkProblem);
                    break;
                case Aborted:
                    reporter.cancelTransfer(item.id, TransferItem.CancelReason.Aborted);
                    break;
                case IncorrectType:
                    reporter.cancelTransfer(item.id, TransferItem.CancelReason.IncorrectType);
                    break;
                case Declined:
                    reporter.cancelTransfer(item.id, TransferItem.CancelReason.Declined);
                    break;
            }
            recordsById.remove(item.id);
            recordsBySession.remove(request);
        }
        pending.remove(request);
    }

    public synchronized void startSend(IncomingRequest request, IncomingRequest.TransferRequest transfer, IncomingRequest.Acceptance answer, Socket socket) {
        TransferItem item = (TransferItem) recordsBySession.get(request);
        // Kind 1 writes one file into the chosen directory, named after the first FileConflict's
        // original or new name depending on its resolution, or else after the item's first file
        // name.
        if (answer.kind == 1) {
            String name;
            if (answer.names.size() == 0) {
                name = item.getFileNames()[0];
            } else {
                FileConflict conflict = (FileConflict) answer.names.get(0);
                if (conflict.resolution == FileConflict.ConflictResolution.OverrideFile) {
                    name = conflict.name;
                } else {
                    name = conflict.newName;
                }
            }
            // Only the last path element is kept, so a/b/photo.jpg becomes directory/photo.jpg.
            name = new File(name).getName();
            fileSender.startSend(item.id, item.getContact(), socket, answer.directory + File.separator + name, answer.startOffset, item.size);
        } else {
            // Any other kind passes the folder and file lists plus the chosen names to startFetch.
            fileSender.startFetch(item.id, item.getContact(), socket, item.getFolderNames(), item.getFileNames(), answer.directory, answer.names, answer.startOffset, item.size);
        }
        pending.remove(request);
    }

    public synchronized void track(IncomingRequest request) {
        pending.add(request);
    }

    public synchronized void register(IncomingRequest request, Peer peer) {
        IncomingRequest.TransferRequest transfer = request.getPayload();
        // The reporter creates the TransferItem whose id later identifies this request in accept
        // and decline.
        TransferItem item = reporter.addDownloadRequest(peer, Arrays.asList(transfer.names),
                Arrays.asList(transfer.offeredNames), transfer.timestamp, transfer.sizes, transfer.offeredSizes);
        recordsBySession.put(request, item);
        recordsById.put(item.id, request);
    }
}
