/*
 * Runs one outgoing transfer offer over a socket supplied by the handshake job and reports the
 * result to its TransferRegistry. perform adds the task to the registry's pending list and calls
 * negotiate. negotiate writes the offer and polls up to 200 seconds for a one-byte answer. On
 * acceptance it passes the socket to registry.sendFiles; every other ending goes through
 * finishWithOutcome. cancel3 only sets a volatile flag that the polling loop checks.
 */
package app.transfer5;

import app.peer.Peer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import handshake.HandshakeJob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

class TransferTask extends HandshakeJob {

	private final TransferRegistry registry;

	/**
	 * Volatile because cancel3 is called from registry methods while negotiate reads the flag in
	 * its wait loop.
	 */
	private volatile boolean cancelled2 = false;

	public static enum ConnectionState {
		None, WaitingAnswer, Finished
	};

	public static enum RequestOutcome {
		None, NetworkProblem, IncorrectNetworkAnswer, NoAnswerReceived, Aborted, Declined, Accepted
	};

	/**
	 * Holds the same array references the task keeps, so that registry.register can read them when
	 * it creates the upload entry.
	 */
	public class TransferPlan {
		public String[] dirPaths;
		public String[] filePaths;
		public long[] dirSizes;
		public long[] fileSizes;
		public long totalSize;
	}

	public class AcceptedConnection {
		public Socket socket;
		public short streamId;
		public int bufferSize;
	}

	private final String[] dirPaths;
	private final String[] filePaths;
	private final long[] dirSizes;
	private final long[] fileSizes;
	private final long totalSize;
	private List directoryNames = new ArrayList(); // <String>
	private List fileNames = new ArrayList(); // <String>
	private ConnectionState state = ConnectionState.None;
	private RequestOutcome outcome = RequestOutcome.None;
	private TransferTask.AcceptedConnection acceptedConnection = null;
	private TransferPlan plan;

	public TransferPlan getPlan() {

		return this.plan;
	}

	public TransferTask(Peer peer, String[] dirPaths, String[] filePaths, long[] dirSizes, long[] fileSizes,
			long totalSize, TransferRegistry registry) {

		super(peer, 3);

		this.registry = registry;
		this.dirPaths = dirPaths;
		this.filePaths = filePaths;
		this.dirSizes = dirSizes;
		this.fileSizes = fileSizes;
		this.totalSize = totalSize;
		this.plan = this.new TransferPlan();
		this.plan.dirPaths = dirPaths;
		this.plan.filePaths = filePaths;
		this.plan.dirSizes = dirSizes;
		this.plan.fileSizes = fileSizes;
		this.plan.totalSize = totalSize;
	}

	private boolean negotiate(Socket socket, DataInputStream input, DataOutputStream output) throws IOException {

		// Single-file mode needs exactly one file and no folders; the registry's sendFiles uses
		// the same test to choose between push and receive.
		boolean singleFile = this.filePaths.length == 1 && this.dirPaths.length == 0;

		short streamId;

		if (singleFile) {

			java.io.File file = new java.io.File(this.filePaths[0]);
			this.fileNames.add(file.getName());

			// The single-file offer sends the name and the length read from disk, not
			// fileSizes[0], followed by stream id 1.
			output.writeUTF(file.getName());
			output.writeLong(file.length());

			output.writeShort(1);
			output.flush();

			streamId = 1;
		} else {

			for (int index = 0; index < this.dirPaths.length; index++) {

				java.io.File folder = new java.io.File(this.dirPaths[index]);
				this.directoryNames.add(folder.getName());
			}

			for (int index = 0; index < this.filePaths.length; index++) {

				java.io.File file = new java.io.File(this.filePaths[index]);
				this.fileNames.add(file.getName());
			}

			// Dummy file name
			output.writeUTF("");
			// The multi-item offer sends totalSize, then stream id 2, then a counted list of
			// folder name and size pairs and a counted list of file name and size pairs. The size
			// arrays must be at least as long as the path arrays. For example, two folders and
			// three files write 2, two pairs, 3, then three pairs.
			output.writeLong(this.totalSize);

			streamId = 2;
			output.writeShort(2);
			output.flush();

			output.writeInt(this.directoryNames.size());
			output.flush();

			for (int index = 0; index < this.directoryNames.size(); index++) {

				output.writeUTF((String) this.directoryNames.get(index));

				output.writeLong(this.dirSizes[index]);
				output.flush();
			}

			output.writeInt(this.fileNames.size());
			output.flush();

			for (int index = 0; index < this.fileNames.size(); index++) {

				output.writeUTF((String) this.fileNames.get(index));
				output.flush();

				output.writeLong(this.fileSizes[index]);
				output.flush();
			}
		}

		this.state = ConnectionState.WaitingAnswer;

		// 200000 ms is 200 seconds, or about 2000 sleeps of 100 ms. The loop also stops when the
		// socket is closed, when a byte is available or when cancel3 has been called.
		DateTime deadline = DateTime.now().plusMillis(200000);

		while (!socket.isClosed() && input.available() < 1 && deadline.isAfterNow() && !this.cancelled2) {
			try {

				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		// Without an answer byte, the task writes byte 6 and reports Aborted if cancel3 was
		// called, or NoAnswerReceived otherwise, then returns false.
		if (input.available() < 1 || this.cancelled2 || socket.isClosed()) {

			output.writeByte(6);
			output.flush();
			this.state = ConnectionState.Finished;
			if (this.cancelled2) {

				this.outcome = RequestOutcome.Aborted;
			} else {
				this.outcome = RequestOutcome.NoAnswerReceived;
			}
			this.registry.finishWithOutcome(this, this.outcome);

			return false;
		}

		int answer = input.readByte();
		// The buffer size, 16 * 1024 = 16384, is written back after any answer, before the answer
		// is checked.
		final int bufferSize = 16 * 1024;

		output.writeInt(bufferSize);
		output.flush();
		this.state = ConnectionState.Finished;

		// Only byte 4 leads to sendFiles; byte 5 is reported as Declined, and any other value as
		// IncorrectNetworkAnswer.
		if (answer == 4) { // ack

			AcceptedConnection acceptedConnection = this.new AcceptedConnection();
			this.acceptedConnection = acceptedConnection;
			acceptedConnection.socket = socket;
			acceptedConnection.streamId = streamId;
			acceptedConnection.bufferSize = bufferSize;

			this.outcome = RequestOutcome.Accepted;
			this.registry.sendFiles(this, acceptedConnection, socket);
			return true;
		} else if (answer == 5) { // nak

			this.outcome = RequestOutcome.Declined;
			this.registry.finishWithOutcome(this, this.outcome);
		} else {
			this.outcome = RequestOutcome.IncorrectNetworkAnswer;
			this.registry.finishWithOutcome(this, this.outcome);
		}

		return false;

	}

	@Override
	protected boolean isReady() {

		return true;
	}

	/**
	 * Both handshake callbacks end the task through finishWithOutcome: a missing response is
	 * reported as IncorrectNetworkAnswer, and a cancel as NetworkProblem.
	 */
	@Override
	protected void onNoResponse() {

		this.state = ConnectionState.Finished;
		this.outcome = RequestOutcome.IncorrectNetworkAnswer;
		this.registry.finishWithOutcome(this, this.outcome);
	}

	@Override
	protected void onCancelled() {

		this.state = ConnectionState.Finished;
		this.outcome = RequestOutcome.NetworkProblem;
		this.registry.finishWithOutcome(this, this.outcome);
	}

	@Override
	protected boolean perform(Socket socket, DataInputStream input, DataOutputStream output) {

		// Returns true when the offer was not accepted or when negotiate threw; in the second case
		// the exception is first recorded with Crashlytics and the job's cancel is called.
		boolean autorestart = false;
		try {

			this.registry.addPending(this);
			boolean accepted = negotiate(socket, input, output);
			autorestart = !accepted;
		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			cancel();
			autorestart = true;
		}

		return autorestart;
	}

	public void cancel3() {

		this.cancelled2 = true;
	}
}
