/*
 * Sends one file over a pair of data streams using a chunk-and-acknowledge exchange. It first
 * writes the file length as a long, then for each chunk writes the raw bytes, reads a one-byte
 * reply from the peer and writes a one-byte answer back. transfer() runs the exchange on the
 * calling thread and reports every state change to the listener. A cancel() from another thread
 * takes effect only after the next acknowledged chunk.
 */
package app.transfer3;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class FileTransfer
{
	private final File file;
	private final int bufferSize;
	private final DataOutputStream output;
	private final DataInputStream input;
	/**
	 * Volatile so that a cancel() from another thread is seen by the transfer loop.
	 */
	private volatile boolean cancelled;
	private Listener listener;
	/**
	 * 0 while nothing has failed; otherwise the code chosen at the end of transfer() for the step
	 * that stopped it.
	 */
	private int error;
	private int state;
	static final int STATE_STARTED = 1;
	static final int STATE_TRANSFERRING = 2;
	static final int STATE_DONE = 3;
	static final int STATE_FAILED = 4;
	private long transferred;
	private long total = 0;

	public FileTransfer(File file, DataOutputStream output, DataInputStream input, int bufferSize)
	{
		this.file = file;
		this.output = output;
		this.input = input;
		this.bufferSize = bufferSize;
		this.cancelled = false;
		this.listener = null;
		this.state = 0;
		this.error = 0;
		this.transferred = 0;
	}

	private void setError(int error)
	{
		this.error = error;
		setState(STATE_FAILED);
	}

	private void setState(int state)
	{
		this.state = state;
		if (listener != null)
			listener.onStateChanged(this);
	}

	public void cancel()
	{
		cancelled = true;
	}

	public long getTransferred()
	{
		return transferred;
	}

	public int getError()
	{
		return error;
	}

	public long getTotal()
	{
		return total;
	}

	public int getState()
	{
		return state;
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public boolean transfer()
	{
		setState(STATE_STARTED);
		FileInputStream fi = null;
		try
		{
			fi = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			setError(1);
		}
		// A file that cannot be opened is announced as length 0, so the peer still receives its
		// long before the method returns false.
		if (fi == null)
			total = 0;
		else
			total = file.length();
		try
		{
			output.writeLong(total);
			output.flush();
		}
		catch (IOException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			setError(2);
			try
			{
				if (fi != null)
					fi.close();
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		if (fi == null)
			return false;
		byte[] buffer = new byte[bufferSize];
		boolean cancelSent = false, readFailed = false, writeFailed = false, responseFailed = false, errorSent = false, invalidByte = false, bufferTooBigSent = false;
		while (transferred < total && !readFailed && !writeFailed && !responseFailed && !cancelSent && !errorSent && !invalidByte && !bufferTooBigSent)
		{
			setState(STATE_TRANSFERRING);
			int l = 0;
			try
			{
				l = fi.read(buffer, 0, bufferSize);
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				readFailed = true;
				break;
			}
			// Reaching end of stream before total bytes were read, as when the file shrank, counts
			// as a read failure.
			if (l == -1)
			{
				readFailed = true;
				break;
			}
			try
			{
				output.write(buffer, 0, l);
				output.flush();
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				writeFailed = true;
				break;
			}
			byte command = 0;
			try
			{
				command = input.readByte();
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				responseFailed = true;
			}
			// Answers: 5 accepts an acknowledged chunk, 7 cancels, 4 confirms a peer error, 6
			// confirms a buffer-size complaint, 8 rejects an unknown byte, and 9 reports that the
			// reply could not be read.
			byte numToSend = 0; // dummy
			if (responseFailed)
				numToSend = 9;
			else if (command == 1)
			{
				numToSend = 5;
				transferred += l;
				// A cancel is honoured only after an acknowledgement and while data remains, so a
				// cancel arriving on the last chunk lets the file complete.
				if (cancelled && transferred < total)
				{
					numToSend = 7;
					cancelSent = true;
				}
			}
			else if (command == 3)
			{
				numToSend = 4;
				transferred += l;
				errorSent = true;
			}
			else if (command == 2)
			{
				// This chunk is not counted, so the transfer ends short and reports error 5.
				numToSend = 6;
				bufferTooBigSent = true;
			}
			else
			{
				numToSend = 8;
				invalidByte = true;
			}
			try
			{
				output.writeByte(numToSend);
				output.flush();
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				writeFailed = true;
			}
		}
		try
		{
			fi.close();
		}
		catch (IOException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// Flags are checked in this order, so a reply write that fails after a cancel reports 2,
		// not 6. A peer error on the last chunk still ends as DONE, because that chunk was counted
		// and nothing is short.
		if (transferred < total)
		{
			if (readFailed)
				setError(1);
			else if (writeFailed)
				setError(2);
			else if (responseFailed)
				setError(3);
			else if (invalidByte)
				setError(4);
			else if (bufferTooBigSent)
				setError(5);
			else if (cancelSent)
				setError(6);
			else if (errorSent)
				setError(7);
			return false;
		}
		else
		{
			setState(STATE_DONE);
			return true;
		}
	}

	public interface Listener
	{
		void onStateChanged(FileTransfer transfer);
	}
}
