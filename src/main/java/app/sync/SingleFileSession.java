/*
 * Runs a task that receives one file over a socket by wrapping the socket streams and handing them
 * to a single FileTransfer. Status updates come from the transfer's listener, which also copies
 * its byte count and header length into this task for getSpeed. cancel() may arrive from another
 * thread before or during the transfer, and it pauses the transfer either way.
 */
package app.sync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import app.transfer2.TransferTask;
import app.files.ThreadUtils;

public class SingleFileSession extends TransferTask {

	private final String path;
	private final Socket socket;
	private final int bufferSize;
	private long totalSize = 0;
	private long transferredBytes = 0;
	private volatile FileTransfer transfer;
	private volatile boolean cancelled = false;

	public SingleFileSession(Socket socket, String path, int bufferSize, long totalSize) {
		this.path = path;
		this.socket = socket;
		this.bufferSize = bufferSize;
		this.totalSize = totalSize;
	}

	@Override
	public void cancel() {
		cancelled = true;
		FileTransfer current = transfer;
		if (current != null)
			current.pause();
	}

	/**
	 * Returns the fraction of bytes received, from 0 to 1; for example, 5000 of 20000 gives 0.25,
	 * and the result is 0 before a size is known.
	 */
	@Override
	public double getSpeed() {
		if (totalSize > 0)
			return (double) transferredBytes / totalSize;
		else
			return 0;		
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}
	
	public String getPath() {
		return path;
	}

	@Override
	public void run() {
		DataInputStream input;
		DataOutputStream output;

		updateStatus(1);
		ThreadUtils.setPriority(10);
		try {
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			updateStatus(4);
			return;
		}
		
		transfer = new FileTransfer(path, output, input, bufferSize);
		transfer.setListener(transferListener);
		// Rechecks cancelled after publishing the transfer, so a cancel that ran before the field
		// was set still pauses it.
		if (cancelled)
			transfer.pause();
		transfer.transfer();
	}
	
	private FileTransfer.TransferListener transferListener =
			new FileTransfer.TransferListener() {

		@Override
		public void onStateChanged(FileTransfer ft) {
			transferredBytes = ft.getBytesTransferred();
			// totalSize is replaced by the length header the peer sent.
			totalSize = ft.getTotalLength();
			switch (ft.getState()) {
			case FileTransfer.TRANSFERRING:
				updateStatus(2);
				break;
			case FileTransfer.TRANSFER_COMPLETE:
				updateStatus(3);
				break;
			case FileTransfer.FAILED:
				updateStatus(4);
				break;
			}
		}
		
	};

}
