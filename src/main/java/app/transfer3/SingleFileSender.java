/*
 * Sends one file by running a single FileTransfer over the socket's buffered streams on the task's
 * thread. Its status is 1 at start, then 2, 3 or 4 as the transfer reports TRANSFERRING, DONE or
 * FAILED. If the socket streams cannot be opened, the status is 4.
 */
package app.transfer3;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;

import app.transfer2.TransferTask;
import app.files.ThreadUtils;

public class SingleFileSender extends TransferTask
{
	private final String path;
	private final int bufferSize;
	private long totalSize = 0;
	private long sentSize = 0;
	private final Socket socket;
	private volatile FileTransfer transfer;
	private volatile boolean cancelled = false;
	private final FileTransfer.Listener listener3 = new FileTransfer.Listener()
	{
		@Override
		public void onStateChanged(FileTransfer transfer)
		{
			// The total is read from the transfer, so it is 0 at the STARTED callback and whenever
			// the file could not be opened.
			totalSize = SingleFileSender.this.transfer.getTotal();
			sentSize = transfer.getTransferred();
			switch (transfer.getState())
			{
				case 2:
					updateStatus(2);
					break;
				case 3:
					updateStatus(3);
					break;
				case 4:
					updateStatus(4);
					break;
			}
		}
	};

	public SingleFileSender(Socket socket, String path, int bufferSize, long totalSize)
	{
		this.path = path;
		this.socket = socket;
		this.bufferSize = bufferSize;
		this.totalSize = totalSize;
		this.sentSize = 0;
	}

	@Override
	public void cancel()
	{
		cancelled = true;
		// Reading the volatile field once keeps the null check and the call on the same object.
		FileTransfer current = transfer;
		if (current != null)
			current.cancel();
	}

	@Override
	public double getSpeed()
	{
		if (totalSize > 0)
			return sentSize / (double) totalSize;
		else
			return 0;
	}

	@Override
	public long getTotalSize()
	{
		return totalSize;
	}

	@Override
	public void run()
	{
		File file = new File(path);
		// Gives getSpeed a denominator before the transfer reports its own total.
		totalSize = file.length();
		updateStatus(1);
		ThreadUtils.setPriority(10);
		DataInputStream dcsIn = null;
		DataOutputStream dcsOut = null;
		try
		{
			dcsIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dcsOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}
		catch (IOException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			updateStatus(4);
			return;
		}
		transfer = new FileTransfer(file, dcsOut, dcsIn, bufferSize);
		transfer.setListener(listener3);
		// Covers a cancel() that arrived before the transfer existed and so could not be forwarded
		// to it.
		if (cancelled)
			transfer.cancel();
		transfer.transfer();
	}
}
