/*
 * Implements TransferService as a thin delegate with no state beyond five collaborator references;
 * each method forwards in one call. Control actions go to the facade, scheduler or launcher.
 * Lookups go to the transfer store. Speed, progress and active count come from the stats object.
 */
package app.transfer;

import java.util.List;

import app.devices2.DeviceInfo;
import scheduling.TransferScheduler;
import app.transfer5.TransferLauncher;
import app.transfer4.TransferItem;
import app.transfer4.TransferStats;
import app.transfer4.TransferStore;
import net.obderia.TransferFacade;

public class DefaultTransferService implements TransferService {
    private final TransferScheduler queue;
    private final TransferFacade requests;
    private final TransferStats progress;
    private final TransferStore transfers;
    private final TransferLauncher updates;

    public DefaultTransferService(TransferStore transfers, TransferStats progress, TransferFacade requests,
                                  TransferLauncher updates, TransferScheduler queue) {
        this.transfers = transfers;
        this.progress = progress;
        this.requests = requests;
        this.updates = updates;
        this.queue = queue;
    }

    public void pause(int transferId) {
        // pause maps to decline on the request facade, and addRequest below maps to accept on the
        // same facade.
        requests.decline(transferId);
    }

    public void cancel(int transferId) {
        queue.cancel(transferId);
    }

    public void resume(int transferId) {
        // resume forwards to cancelTask on the launcher, while updateTransfer uses the same
        // launcher's startTransfer.
        updates.cancelTask(transferId);
    }

    public TransferItem getCurrentTransfer() {
        return transfers.getPendingRequest();
    }

    public TransferItem getTransfer(int transferId) {
        return transfers.getTransfer(transferId);
    }

    public double getSpeed(DeviceInfo from) {
        // getSpeed and getProgress return the stats object's average upload and download progress
        // for the given device; nothing is computed here.
        return progress.getAverageUploadProgress(from);
    }

    public double getProgress(DeviceInfo myDevice) {
        return progress.getAverageDownloadProgress(myDevice);
    }

    public void addRequest(int transferId, String myName, List files) {
        requests.accept(transferId, myName, files);
    }

    public List getTransfers() {
        return transfers.getTransfers();
    }

    public int getActiveCount() {
        return progress.getCount();
    }

    public void updateTransfer(DeviceInfo localDevice, String[] fileNames, String[] absoluteFilePaths, long[] totalSize
            , long[] totalFilesCount, long totalCount) {
        // The arrays are passed through unchanged; any agreement between their lengths is left to
        // startTransfer.
        updates.startTransfer(localDevice, fileNames, absoluteFilePaths, totalSize, totalFilesCount, totalCount);
    }
}
