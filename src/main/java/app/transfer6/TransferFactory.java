/*
 * Builds one new TransferTask per peer. Every task built shares the same audio session controller
 * and notifier.
 */
package app.transfer6;

import app.peer.Peer;

import app.session3.SocketHandshake;

import audio.AudioSessionController;

public class TransferFactory {
    private final AudioSessionController protocol;
    private final TransferNotifier connector;

    public TransferFactory(TransferNotifier connector, AudioSessionController protocol) {
        this.connector = connector;
        this.protocol = protocol;
    }

    public SocketHandshake createTransfer(Peer peerInfo) {
        return new TransferTask(peerInfo, this.protocol, this.connector);
    }
}
