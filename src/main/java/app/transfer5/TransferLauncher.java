/*
 * Starts outgoing transfers to a device. It resolves the device to a peer, creates a TransferTask,
 * registers the task with the registry and hands it to the handshake dispatcher. After cancelAll
 * the launcher stays cancelled, and later startTransfer calls do nothing.
 */
package app.transfer5;

import app.devices2.DeviceInfo;
import app.peer.Peer;
import app.peer.PeerStore;
import handshake.HandshakeDispatcher;

public class TransferLauncher {

	private final TransferRegistry registry;
	private boolean cancelled = false;
	private final PeerStore contacts;
	private final HandshakeDispatcher listener;

	public void cancelTask(int taskId) {
		
		this.registry.cancelTask(taskId);
	}

	public TransferLauncher(TransferRegistry registry, PeerStore contacts, HandshakeDispatcher listener) {
		
		super();
		this.registry = registry;
		this.contacts = contacts;
		this.listener = listener;
	}
	synchronized public void startTransfer(DeviceInfo device, String[] dirPaths, String[] filePaths, long[] dirSizes, long[] fileSizes,
			long totalSize) {

		if (this.cancelled)
			return;

		// A device with no known peer is skipped, and no error is reported.
		final Peer peer = this.contacts.findByUser(device);
		if (peer == null) {
			return;
		}

		TransferTask task = new TransferTask(peer, dirPaths, filePaths, dirSizes, fileSizes, totalSize, this.registry);
		// Registering first creates the upload entry that the task reports its outcome against
		// later.
		this.registry.register(task);
		this.listener.startHandshake(task);
	}

	synchronized public void cancelAll() {

		this.cancelled = true;
		this.registry.cancelAll();
	}
}
