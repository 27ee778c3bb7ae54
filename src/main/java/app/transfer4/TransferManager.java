/*
 * An in-memory registry of transfers keyed by id, with a list of active transfers and a FIFO queue
 * of download requests awaiting an answer. Each change updates these collections and sends a
 * transferStatusChanged broadcast carrying the id. Changes to the queue also send
 * incomingRequestQueueChanged. A download runs addDownloadRequest, then updateTransferInfo, then
 * onDownloadFinished, or ends with cancelTransfer. An upload runs addUpload, startUploading and
 * finishUpload, or ends with declineTransfer. TransferNotifier is told when transfers start and
 * finish. Every public method is synchronized on the manager, so ids and collections change under
 * one lock.
 */
package app.transfer4;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.broadcast.LocalBroadcasts;
import app.peer.Peer;
import app.transfer.EventNames;

public class TransferManager implements TransferStore {

    private final TransferNotifier notifier;

    private final Context context;
    /**
     * Entries are added but never removed here, so getTransfer still finds finished, cancelled and
     * declined transfers.
     */
    private final Map transfers;
    /**
     * cancelTransfer and declineTransfer remove from it; finishing a download or upload leaves the
     * entry in place.
     */
    private final List activeTransfers;
    /**
     * Holds only download requests still waiting for an answer; the head is what getPendingRequest
     * returns.
     */
    private final Queue pendingRequests;
    private int nextId = 0;

    public TransferManager(Context context, TransferNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
        transfers = new HashMap();
        pendingRequests = new LinkedBlockingQueue<TransferItem>();
        activeTransfers = new LinkedList<>();
    }

    private synchronized int allocateId() {
        // Pre-increment, so the first id is 1.
        return ++nextId;
    }

    private void notifyQueueChanged() {
        Intent intent = new Intent(EventNames.incomingRequestQueueChanged);
        LocalBroadcasts.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastTransferUpdate(int transferId) {
        Intent intent = new Intent(EventNames.transferStatusChanged);
        // Receivers pick out their transfer by this "transferId" extra.
        intent.putExtra("transferId", transferId);
        LocalBroadcasts.getInstance(context).sendBroadcast(intent);
    }

    public synchronized void onDownloadFinished(int downloadId, boolean interrupted) {
        // Unknown ids are ignored without a broadcast.
        final TransferItem rt = (TransferItem) transfers.get(downloadId);
        if (rt == null) {
            return;
        }
        if (interrupted) {
            rt.downloadState = TransferItem.DownloadState.DownloadingStopped;
        } else {
            rt.downloadState = TransferItem.DownloadState.Downloaded;
        }
        notifier.removeDownload(rt.getContact().getUser(), rt);
        broadcastTransferUpdate(downloadId);
    }

    public synchronized void cancelTransfer(int id, TransferItem.CancelReason reason) {
        // The id must name a known transfer, because the item is used without a null check.
        final TransferItem rt = (TransferItem) transfers.get(id);
        rt.downloadState = TransferItem.DownloadState.RequestCancelled;
        rt.cancelReason = reason;
        activeTransfers.remove(rt);
        // The queue broadcast goes out only if the request was actually still queued.
        if (pendingRequests.remove(rt)) {
            notifyQueueChanged();
        }
        broadcastTransferUpdate(id);
    }

    @Override
    public synchronized TransferItem getTransfer(int transferId) {
        return (TransferItem) transfers.get(transferId);
    }

    public synchronized void declineTransfer(int id, TransferItem.DeclineReason reason) {
        final TransferItem rt = (TransferItem) transfers.get(id);
        if (rt == null) {
            return;
        }
        rt.declineReason = reason;
        rt.uploadState  = TransferItem.UploadState.RequestCancelled;
        activeTransfers.remove(rt);
        broadcastTransferUpdate(id);
    }

    @Override
    public synchronized List getTransfers() {
        // Возвращаем копию
        return new ArrayList(activeTransfers);
    }

    public synchronized TransferItem addDownloadRequest(Peer peer, List fileNames,
                                                        List folderNames, long filesTotalSize,
                                                        long[] fileSizes, long[] folderSizes) {
        final TransferItem rt = new TransferItem(allocateId(), peer, TransferItem.TransferDirection.Downloading,
                fileNames, folderNames, filesTotalSize, fileSizes, folderSizes);
        rt.size = filesTotalSize;
        rt.downloadState = TransferItem.DownloadState.WaitingAnswer;
        // The item is queued, stored and listed before either broadcast, so receivers that react
        // can already find it.
        pendingRequests.offer(rt);
        transfers.put(rt.id, rt);
        activeTransfers.add(rt);
        broadcastTransferUpdate(rt.id);
        notifyQueueChanged();
        return rt;

    }

    @Override
    public synchronized TransferItem getPendingRequest() {
        // peek leaves the request queued until updateTransferInfo or cancelTransfer removes it.
        return (TransferItem) pendingRequests.peek();
    }

    public synchronized TransferItem addUpload(Peer peer, List fileNames,
                                               List folderNames, long filesTotalSize,
                                               long[] fileSizes, long[] folderSizes) {
        // Uploads are never queued, so no queue broadcast is sent for them.
        final TransferItem rt = new TransferItem(allocateId(), peer, TransferItem.TransferDirection.Uploading,
                fileNames, folderNames, filesTotalSize, fileSizes, folderSizes);
        rt.size    = filesTotalSize;
        rt.uploadState = TransferItem.UploadState.MakingRequest;
        transfers.put(rt.id, rt);
        activeTransfers.add(rt);
        broadcastTransferUpdate(rt.id);
        return rt;

    }

    public synchronized void updateTransferInfo(int transferId, String peerName,
                                                String peerId, List resultFiles) {
        final TransferItem rt = (TransferItem) transfers.get(transferId);
        if (rt == null) {
            return;
        }
        // A null name or id keeps the current value; resultFiles is replaced only together with
        // peerId.
        if (peerName != null) {
            rt.peerName = peerName;
        }
        if (peerId != null) {
            rt.peerId = peerId;
            rt.resultFiles = resultFiles;
        }

        // The request leaves the queue, becomes Downloading and is registered with the notifier
        // under its sender's user.
        if (pendingRequests.remove(rt)) {
            notifyQueueChanged();
        }
        rt.downloadState = TransferItem.DownloadState.Downloading;
        notifier.addDownload(rt.getContact().getUser(), rt);
        broadcastTransferUpdate(transferId);
    }

    public synchronized void startUploading(int transferId) {
        final TransferItem rt = (TransferItem) transfers.get(transferId);
        if (rt == null) {
            return;
        }
        rt.uploadState = TransferItem.UploadState.Uploading;
        notifier.addUpload(rt.getContact().getUser(), rt);
        broadcastTransferUpdate(transferId);
    }

    public synchronized void finishUpload(int transferId, boolean interrupted) {
        final TransferItem rt = (TransferItem) transfers.get(transferId);
        if (rt == null) {
            return;
        }
        if (interrupted) {
            rt.uploadState = TransferItem.UploadState.UploadingStopped;
        } else {
            rt.uploadState = TransferItem.UploadState.Uploaded;
        }
        notifier.removeUpload(rt.getContact().getUser(), rt);
        broadcastTransferUpdate(transferId);
    }

    public synchronized void setProgress(int transferId, int percentage, double progress) {
        final TransferItem rt = (TransferItem) transfers.get(transferId);
        if (rt == null) {
            return;
        }
        // Only the progress broadcast is sent, not transferStatusChanged.
        rt.progress = progress;
        notifier.notifyProgress(transferId);
    }

    public synchronized void setSize(int transferId, long total) {
        final TransferItem rt = (TransferItem) transfers.get(transferId);

        if (rt == null) {
            return;
        }

        // An unchanged total sends no broadcast.
        if (rt.size == total) return;

        rt.size = total;

        notifier.notifyStatus(transferId);
    }
}
