/*
 * Read access to transfers by id, as a list, and the oldest pending request.
 */
package app.transfer4;

import java.util.List;

public interface TransferStore {

    TransferItem getTransfer(int id);

    List getTransfers();

    TransferItem getPendingRequest();
}
