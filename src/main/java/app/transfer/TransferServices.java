/*
 * Holds the three objects produced by TransferServiceFactory and exposes each through a getter.
 * The fields are final and set only in the constructor, so the trio never changes after creation.
 */
package app.transfer;

import app.session3.CallSession;
import app.session3.Transport;

public class TransferServices {
    private final TransferService transferService;
    private final Transport statusService;
    private final CallSession progressService;

    public TransferServices(TransferService transferService, Transport statusService, CallSession progressService) {
        this.transferService = transferService;
        this.statusService = statusService;
        this.progressService = progressService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public Transport getStatusService() {
        return statusService;
    }

    public CallSession getProgressService() {
        return progressService;
    }
}
