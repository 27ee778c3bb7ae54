/*
 * Receives one file from a peer over a pair of data streams and writes it to a local path chunk by
 * chunk. transfer() reads a long length header, then repeats a cycle of reading a chunk, writing
 * it, sending a reply and reading the peer's reply, until all bytes arrive or a flag stops it.
 * Each state change goes through setState, which notifies the optional listener. pause() may be
 * called from another thread to stop after the current chunk. After transfer() returns, the
 * getters report the bytes received, the header length and an error code chosen by a fixed
 * priority.
 */
package app.sync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileTransfer {

	/**
	 * Lifecycle states reported to the listener; FAILED is only entered through fail, which
	 * records errorCode first.
	 */
	public static final int NOT_STARTED = 0;
	public static final int STARTED = 1;
	public static final int TRANSFERRING = 2;
	public static final int TRANSFER_COMPLETE = 3;
	public static final int FAILED = 4;
	
	public static final int INPUT_ERROR = 1;         // error reading the peer's reply
	public static final int OUTPUT_ERROR = 2;        // error writing to the peer
	/**
	 * The length header could not be read, so no chunks were exchanged.
	 */
	public static final int LENGTH_READ_ERROR = 3;
	/**
	 * Reading a chunk's bytes from the peer failed.
	 */
	public static final int DATA_READ_ERROR = 4;
	/**
	 * The peer's reply to a chunk was not one of 4, 5, 6 or 7.
	 */
	public static final int UNEXPECTED_REPLY = 5;
	public static final int FILE_WRITE_ERROR = 6;    // error writing the local file
	/**
	 * The peer replied 7 to a chunk.
	 */
	public static final int PEER_CANCELLED = 7;
	public static final int PAUSED = 8;              // if paused

	private String filePath;
	private DataOutputStream output;
	private DataInputStream input;
	private int bufferSize;
	private int state;
	private int errorCode;
	private long bytesTransferred;
	private long totalLength;
	/**
	 * Volatile because pause() is called from another thread while transfer() loops.
	 */
	private volatile boolean paused;
	private TransferListener listener;

	public FileTransfer(String filePath, DataOutputStream output, DataInputStream input,
			int bufferSize) {
		this.filePath = filePath;
		this.output = output;
		this.input = input;
		this.bufferSize = bufferSize;
		this.state = NOT_STARTED;
		this.errorCode = 0;
		this.bytesTransferred = 0;
		this.paused = false;
		this.listener = null;
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Returns true when every byte announced by the header was received and no local write failed;
	 * a zero-length header with no write error succeeds without any chunk exchange.
	 */
	public boolean transfer() {
		setState(STARTED);
		File f = new File(filePath); // target file
		FileOutputStream fileOut = null;
		try {
			// Any existing file is deleted and recreated, so no bytes from an older copy remain;
			// if creation fails the error is only recorded and fileOut stays null, which makes the
			// first chunk fail as a write error.
			if (f.exists())
				f.delete();
			f.createNewFile();
			fileOut = new FileOutputStream(f);
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		try {
			totalLength = input.readLong();
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			fail(LENGTH_READ_ERROR);
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e1) {
					// ignore
				}
			}
			return false;
		}

		// Each flag records a distinct stop reason; the block after the loop maps them to one
		// error code.
		byte[] buf = new byte[bufferSize];
		boolean fail = false;
		boolean errorInput = false;
		boolean errorOutput = false;
		boolean clientExit = false;
		boolean pause = false;
		boolean replyError = false;
		boolean sendError = false;

		while (bytesTransferred < totalLength) {
			// Flags set in the previous round end the loop here, after that round's replies were
			// already exchanged.
			if (fail || errorInput || errorOutput || clientExit || pause) {
				break;
			}

			setState(TRANSFERRING);
			// Chunk size is the buffer size or the remainder: with bufferSize 8192 and a
			// 20000-byte length the chunks are 8192, 8192 and 3616; the cast can't overflow
			// because the minimum is at most bufferSize.
			int bufLen = (int) Math.min(bufferSize, totalLength - bytesTransferred);
			try {
				input.readFully(buf, 0, bufLen);
			} catch (IOException e) {
				fail = true;
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			if (!fail) {
				// Bytes are counted before the write, so a failed write still advances the count.
				bytesTransferred += bufLen;
				if (fileOut != null) {
					try {
						fileOut.write(buf, 0, bufLen);
						fileOut.flush();
					} catch (IOException e) {
						errorOutput = true;
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				} else
					errorOutput = true;
			}

			// reply to the chunk: 1 ok, 2 error, 3 cancelled
			byte response;
			if (fail || errorOutput) {
				response = 2;
			} else {
				// A pause is only honoured while bytes remain, so pausing during the final chunk
				// still lets the file complete.
				if (paused && bytesTransferred < totalLength) {
					response = 3;
					pause = true;
				} else
					response = 1;
			}

			try {
				output.writeByte(response);
				output.flush();
			} catch (IOException e) {
				sendError = true;
				FirebaseCrashlytics.getInstance().recordException(e);
				break;
			}

			byte sResponse;
			// After a failed chunk read no peer reply is awaited; the fail flag ends the loop at
			// its next check.
			if (!fail) {
				try {
					sResponse = input.readByte();
					// 7 means the peer cancelled; 4, 5 and 6 are expected replies
					if (sResponse == 7)
						clientExit = true;
					else if (sResponse != 5 &&
							sResponse != 4 &&
							sResponse != 6)
						errorInput = true;
				} catch (IOException e) {
					replyError = true;
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
			}
		}

		if (fileOut != null) {
			try {
				fileOut.close();
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		boolean result = true;
		// Only a local write error or a short byte count makes the result false, so a peer cancel
		// or an unexpected reply after the last chunk still counts as complete.
		if (errorOutput || bytesTransferred < totalLength)
			result = false;

		if (result) {
			setState(TRANSFER_COMPLETE);
		} else {

			// Causes are checked in a fixed priority, so when several flags are set the one listed
			// first wins; for example a send error that follows a write error reports
			// OUTPUT_ERROR.
			if (replyError)
				fail(INPUT_ERROR);
			else if (sendError)
				fail(OUTPUT_ERROR);
			else if (fail)
				fail(DATA_READ_ERROR);
			else if (errorOutput)
				fail(FILE_WRITE_ERROR);
			else if (errorInput)
				fail(UNEXPECTED_REPLY);
			else if (clientExit)
				fail(PEER_CANCELLED);
			else if (pause)
				fail(PAUSED); // paused
		}

		return result;
	}

	private void fail(int errorCode) {
		this.errorCode = errorCode;
		setState(FAILED);
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public int getState() {
		return state;
	}

	public void setListener(TransferListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is called on the transfer thread for every state set, including the repeated
	 * TRANSFERRING on each chunk.
	 */
	private void setState(int state) {
		this.state = state;
		if (listener != null)
			listener.onStateChanged(this);
	}

	public interface TransferListener {

		public void onStateChanged(FileTransfer fileTransfer);

	}

}
