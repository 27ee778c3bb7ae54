/*
 * Receives a tree of files from a peer over one socket, driven by opcodes the peer sends after a
 * total-size header. Directory lists are created under the root, and each file request is accepted
 * or refused. Accepted files are received through a FileTransfer whose path is rewritten by a
 * shared PathMapper. Bytes from finished transfers accumulate in transferredBytes, and getSpeed
 * adds the running transfer's count under the same lock that swaps that transfer in and out. The
 * final status is success only if the bytes received reach the announced total.
 */
package app.sync;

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
import app.files.ThreadUtils;

public class SyncSession extends TransferTask {

	private final String rootPath;
	private final Socket socket;
	private final int bufferSize;
	private final PathMapper pathMapper;
	private long totalSize;
	private long transferredBytes = 0;
	private FileTransfer currentTransfer = null;
	private volatile boolean cancelled = false;
	/**
	 * Local paths of files whose transfer completed, in arrival order.
	 */
	private final List completedPaths = new LinkedList();

	public SyncSession(Socket socket, String rootPath, List remoteEntries,
					   int bufferSize, long totalSize) {

		this.rootPath = rootPath;
		this.socket = socket;
		this.bufferSize = bufferSize;
		this.totalSize = totalSize;
		this.pathMapper = new PathMapper(rootPath, remoteEntries);
	}

	@Override
	public void cancel() {
		cancelled = true;
		FileTransfer ft = currentTransfer;
		if (ft != null)
			ft.pause();
	}

	@Override
	public double getSpeed() {
		if (totalSize == 0)
			return 0;
		
		synchronized (this) {
			long transferred = transferredBytes;
			if (currentTransfer != null)
				transferred += currentTransfer.getBytesTransferred();
			
			return (double) transferred / totalSize;
		}
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}

	public List getCompletedPaths() {
		return completedPaths;
	}

	@Override
	public void run() {
		DataInputStream input;
		DataOutputStream output;

		updateStatus(1);
		ThreadUtils.setPriority(10);
		try {
			// A 30-second read timeout makes a silent peer end the session through the IOException
			// paths below.
			socket.setSoTimeout(30000);
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			updateStatus(4);
			return;
		}
		
		boolean rgb_skipped = false;
		int targetFileCount = -1;
		int completedFileCount = 0;
		transferredBytes = 0;
		
		try {
			totalSize = input.readLong();
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			updateStatus(4);
			return;
		}
		
		// Until opcode 2 supplies a count, targetFileCount stays -1, and only opcode 3, a read
		// error or an unknown opcode ends the loop.
		while (targetFileCount == -1 || completedFileCount < targetFileCount) {
			byte opCode;
			try {
				opCode = input.readByte();
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				break;
			}
			// 3: end of session
			if (opCode == 3)
				break;
			
			if (opCode == 1) { // create directories
				try {
					int dirCount = input.readInt();
					for (int i = 0; i < dirCount; i++) {
						String dirPath = PathNormalizer.normalize(input.readUTF());
						// Directories go through the mapper first so that later file paths inside
						// them can look up their mapped parent.
						String mappedPath = pathMapper.mapPath(dirPath, false);
						
						File newDir =
							new File(rootPath + File.separator + mappedPath);
						newDir.mkdirs();
					}					
				} catch (IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
			} else if (opCode == 2) { // number of files to follow
				try {
					targetFileCount = input.readInt();
				} catch (IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
			} else if (opCode == 4) { // next file
                // The count rises before the accept decision, so a refused file also counts toward
                // targetFileCount.
                ++completedFileCount;
				
				// 5 refuses the file and ends the session, 6 accepts it
				byte response;				
				// After a skip condition or a cancel, the next file is refused with 5 and the
				// session ends; that one file is not simply skipped.
				if (rgb_skipped || cancelled) {
					response = 5;
				} else {
					response = 6;
				}
				
				try {
					output.writeByte(response);
					output.flush();
					
					if (response == 5)
						break;
				} catch (IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
				
				String filePath;
				try {
					filePath = input.readUTF();
				} catch (IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
				
				filePath = PathNormalizer.normalize(filePath);
				String mappedPath = pathMapper.mapPath(filePath, true);
				FileTransfer ft = new FileTransfer(rootPath + File.separator + mappedPath,
					output, input, bufferSize);
				
				ft.setListener(transferListener);
				
				// Swapping currentTransfer and adding its bytes inside the lock keeps getSpeed
				// from counting a finished file twice or missing it.
				synchronized (this) {
					currentTransfer = ft;
				}
				ft.transfer();
				
				synchronized (this) {
					currentTransfer = null;
					transferredBytes += ft.getBytesTransferred();
				}
				
				if (ft.getState() == FileTransfer.TRANSFER_COMPLETE) {
					completedPaths.add(rootPath + File.separator + mappedPath);
				} else {
					final int ec = ft.getErrorCode();
					
					// Stream-level error codes end the session at once, while a peer cancel, a
					// pause or a local write failure sets rgb_skipped so that the next file
					// request is refused.
					if (ec == FileTransfer.INPUT_ERROR || ec == FileTransfer.OUTPUT_ERROR ||
						ec == FileTransfer.LENGTH_READ_ERROR || ec == FileTransfer.DATA_READ_ERROR ||
						ec == FileTransfer.UNEXPECTED_REPLY)
						break;
					else if (ec == FileTransfer.PEER_CANCELLED)
						rgb_skipped = true;
					else if (ec == FileTransfer.PAUSED)
						rgb_skipped = true;
					else if (ec == FileTransfer.FILE_WRITE_ERROR)
						rgb_skipped = true;
				}
			} else
				break;
		}
		
		// When refused or failed files leave the received sum below the header total, for example
		// 30000 of 50000, status 4 is reported; otherwise status 3.
		if (transferredBytes < totalSize)
			updateStatus(4);
		else
			updateStatus(3);
	}
	
	private FileTransfer.TransferListener transferListener =
			new FileTransfer.TransferListener() {

		// Per-file completion is reported as status 2 because the session continues; failures are
		// not reported here, which leaves the final status to run.
		@Override
		public void onStateChanged(FileTransfer ft) {
			switch (ft.getState()) {
			case FileTransfer.TRANSFERRING:
				updateStatus(2);
				break;
			case FileTransfer.TRANSFER_COMPLETE:
				updateStatus(2);
				break;
			}
		}
		
	};

}
