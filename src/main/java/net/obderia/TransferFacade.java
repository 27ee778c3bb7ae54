/*
 * Forwards user answers by transfer id to TransferManager and creates one IncomingRequest per
 * incoming connection, each sharing the same manager.
 */
package net.obderia;

import java.util.List;

import app.peer.Peer;
import app.session3.SocketHandshake;

public class TransferFacade {
    private final TransferManager manager;

    public TransferFacade(TransferManager manager) {
        this.manager = manager;
    }

    public void accept(int transferId, String path, List files) {
        manager.accept(transferId, path, files);
    }

    public void decline(int transferId) {
        manager.decline(transferId);
    }

    public SocketHandshake createSession(Peer peer) {
        return new IncomingRequest(manager);
    }

    public void declineAll() {
        manager.declineAll();
    }
}
