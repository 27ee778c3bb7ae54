/*
 * Sends folders and loose files over one socket. run() scans each folder with a SizeTask and turns
 * its entries into paths relative to the folder's parent. It then sends the total size, the folder
 * list, the file count, and each file through a FileTransfer after a per-file handshake. The
 * scanner and the active transfer are published under the object's lock, so cancel() from another
 * thread can stop whichever one is running. The final status is 3 only if the bytes sent reach the
 * scanned total.
 */
package app.transfer3;

import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

import app.transfer2.TransferTask;
import app.files.SizeTask;
import app.files.ThreadUtils;

public class FolderSender extends TransferTask
{
	private final List files;
	private final List singleFiles;
	private final int bufferSize;
	private long totalSize = 0;
	private long transferred = 0;
	private final Socket socket;
	private FileTransfer current = null;
	private volatile boolean cancelled = false;
	private SizeTask scanner = null;
	/**
	 * Per-file TRANSFERRING and DONE both map to status 2 because the batch is still in progress;
	 * run() sets the final status.
	 */
	private FileTransfer.Listener fileListener = new FileTransfer.Listener()
	{
		@Override
		public void onStateChanged(FileTransfer transfer)
		{
			switch (transfer.getState())
			{
				case 2:
					updateStatus(2);
					break;
				case 3:
					updateStatus(2);
					break;
			}
		}
	};

	public FolderSender(Socket socket, List files, List singleFiles, int bufferSize, long totalSize)
	{
		this.files = files;
		this.singleFiles = singleFiles;
		this.socket = socket;
		this.bufferSize = bufferSize;
		this.totalSize = totalSize;
	}

	@Override
	public void cancel()
	{
		// The lock keeps this check consistent with run() swapping current and scanner, so the
		// cancel reaches whichever scan or file is active.
		synchronized (this)
		{
			cancelled = true;
			if (current != null)
				current.cancel();
			if (scanner != null)
				scanner.cancel();
		}
	}

	/**
	 * Returns a fraction between 0 and 1: finished files plus the in-flight file. For example, 300
	 * bytes done and 200 in flight out of 1000 gives 0.5.
	 */
	@Override
	public double getSpeed()
	{
		if (totalSize == 0)
			return 0;
		long transferredNow = 0;
		synchronized (this)
		{
			transferredNow = transferred;
			if (current != null)
				transferredNow += current.getTransferred();
		}
		return transferredNow / (double) totalSize;
	}

	@Override
	public long getTotalSize()
	{
		return totalSize;
	}

	@Override
	public void run()
	{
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
		List<String> folders = new LinkedList<String>();
		List<Pair<String, File>> files2 = new LinkedList<Pair<String, File>>();
		long originalTotalSize = 0;
		for (Object parentS : files)
		{
			File parent = new File((String) parentS);
			String parentSR = parent.getParent();	// parentSR - root of parent
			// Paths whose getParent() is null, such as the filesystem root, are skipped.
			if (parentSR == null)
				continue;
			// For /sdcard/Music the prefix becomes /sdcard/, so /sdcard/Music/a.mp3 is sent as
			// Music/a.mp3. The check avoids a double slash when the parent is the root.
			if (!parentSR.endsWith("/"))
				parentSR += "/";
			SizeTask scanner = new SizeTask();
			synchronized (this)
			{
				this.scanner = scanner;
			}
			scanner.scan(parent);
			synchronized (this)
			{
				this.scanner = null;
			}
			List<File> folders2 = scanner.getFolders();
			for (File folder : folders2)
				folders.add(folder.getAbsolutePath().substring(parentSR.length()));
			List<File> files3 = scanner.getFiles();
			for (File file : files3)
			{
				String relPath = file.getAbsolutePath().substring(parentSR.length());
				files2.add(new Pair<String, File>(relPath, file));
			}
			originalTotalSize += scanner.getTotalSize();
		}
		for (Object fileS : singleFiles)
		{
			File file = new File((String) fileS);
			files2.add(new Pair<String, File>(file.getName(), file));
			originalTotalSize += file.length();
		}
		// The scanned sum replaces the size passed to the constructor.
		totalSize = originalTotalSize;
		// stays set until the total size has been written
		boolean writeErr = true;
		try
		{
			dcsOut.writeLong(totalSize);
			dcsOut.flush();
			writeErr = false;
		}
		catch (IOException ignored)
		{
		}
		byte command = 0;
		boolean sentFolders = false, transferFile = false, disconnected = false, protocolError = false, readErr = false, transferFailed = false;
		// The first pass sends the folder list and the second sends every file. The third pass
		// either exits or first sends the 0x3 abort if a cancel or protocol error is pending.
		while (!disconnected && !transferFailed && !writeErr && !readErr)
		{
			if (cancelled || protocolError)
			{
				try
				{
					dcsOut.writeByte(0x3);
					dcsOut.flush();
				}
				catch (IOException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
				}
				break;
			}
			if (!sentFolders)
			{
				try
				{
					// Folder list format: byte 1, a count, then each relative path in modified
					// UTF-8.
					dcsOut.writeByte(1);
					dcsOut.writeInt(folders.size());
					for (String s : folders)
						dcsOut.writeUTF(s);
					dcsOut.flush();
					sentFolders = true;
				}
				catch (IOException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
			}
			else if (!transferFile)
			{
				try
				{
					dcsOut.writeByte(2);
					dcsOut.writeInt(files2.size());
					dcsOut.flush();
				}
				catch (IOException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
				// For each file: send 4 and read the peer's reply, where 6 means go ahead and 5
				// ends the session. Then send the relative name and hand the same streams to a
				// FileTransfer.
				for (Pair<String, File> file : files2)
				{
					if (cancelled)
						break;
					try
					{
						dcsOut.writeByte(4);
						dcsOut.flush();
					}
					catch (IOException e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
						writeErr = true;
						break;
					}
					try
					{
						command = dcsIn.readByte();
					}
					catch (IOException e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
						readErr = true;
						break;
					}
					if (command == 5)
					{
						disconnected = true;
						break;
					}
					else if (command != 6)
					{
						protocolError = true;
						break;
					}
					try
					{
						dcsOut.writeUTF(file.first);
						dcsOut.flush();
					}
					catch (IOException e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
						writeErr = true;
						break;
					}
					FileTransfer transfer = new FileTransfer(file.second, dcsOut, dcsIn, bufferSize);
					transfer.setListener(fileListener);
					synchronized (this)
					{
						current = transfer;
					}
					transfer.transfer();
					synchronized (this)
					{
						current = null;
						// Bytes are added even for a partial file, so the progress from getSpeed
						// does not drop back.
						transferred += transfer.getTransferred();
					}
					if (transfer.getState() == FileTransfer.STATE_DONE)
						continue;
					// Errors 1 and 2 (local read, socket write) stop immediately. Errors 3 to 7
					// come from the reply exchange and trigger the 0x3 abort on the next outer
					// pass. Any other unfinished result moves on to the next file.
					switch (transfer.getError())
					{
						case 1:
						case 2:
							transferFailed = true;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							protocolError = true;
							break;
						default:
							continue;
					}
					break;
				}
				transferFile = true;
			}
			else
				break;
		}
		// Any shortfall counts as failure: with 1000 bytes planned and 999 sent, the status is 4.
		if (transferred < totalSize)
			updateStatus(4);
		else
			updateStatus(3);
	}
}
