/*
 * Names transfer events as action strings built from a class name plus a suffix; the last two use
 * TransferStats' name as their prefix rather than this interface's.
 */
package app.transfer;

import app.transfer4.TransferStats;

public interface EventNames {
    String incomingRequestQueueChanged = EventNames.class.getName() + ":IncomingRequestQueueChanged";
    String transferStatusChanged = EventNames.class.getName() + ":TransferStatusChanged";
    String transferProgressUpdated = TransferStats.class.getName() + ":TransferProgressUpdated", activatedTransfersChanged = TransferStats.class.getName() + ":ActivatedTransfersChanged";


}
