/*
 * Tracks outgoing transfer tasks against the upload entries that TransferManager creates for them,
 * and turns a task's result into a manager or scheduler call. register links each task to its
 * TransferItem and links the item's id back to the task. Tasks join the pending list only when
 * they begin performing, and that list is what cancelAll walks. Every method is synchronized on
 * the registry.
 */
package app.transfer5;

import app.transfer4.TransferItem;
import app.transfer4.TransferItem.DeclineReason;
import app.transfer4.TransferManager;
import scheduling.TransferScheduler;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TransferRegistry {

	private final TransferManager channel;
	private final List pendingTasks; // TransferTask instances
	private final Map requestByTask; // TransferTask -> TransferItem
	private final TransferScheduler fileSender;
	/**
	 * Maps a TransferItem id back to its task, for cancelTask.
	 */
	private final Map taskById;

	public TransferRegistry(TransferManager channel, TransferScheduler fileSender) {
		
		super();
		this.channel = channel;
		this.fileSender = fileSender;
		this.pendingTasks = new LinkedList();
		this.requestByTask = new HashMap();
		this.taskById = new HashMap();
	}

	synchronized public void register(TransferTask task) {
		final TransferTask.TransferPlan plan = task.getPlan();
		final TransferItem request = this.channel.addUpload(task.getPeer(), Arrays.asList(plan.filePaths),
				Arrays.asList(plan.dirPaths), plan.totalSize, plan.fileSizes, plan.dirSizes);

		this.requestByTask.put(task, request);
		this.taskById.put(request.id, task);
	}

	synchronized public void cancelTask(int taskId) {
		final TransferTask task = (TransferTask) this.taskById.get(taskId);
		// The task itself will complete the cancel protocol
		task.cancel3();
	}

	/**
	 * Tasks that are registered but not yet performing are not in pendingTasks, so this loop does
	 * not flag them.
	 */
	synchronized public void cancelAll() {

		for (Iterator it = this.pendingTasks.iterator(); it.hasNext();) {

			TransferTask task = (TransferTask) it.next();
			task.cancel3();
		}
	}

	synchronized public void addPending(TransferTask task) {
		this.pendingTasks.add(task);
	}

	synchronized public void finishWithOutcome(TransferTask task, TransferTask.RequestOutcome outcome) {

		final TransferItem request = (TransferItem) this.requestByTask.get(task);

		DeclineReason reason = null;
		// None and Accepted have no case here, so they leave reason null when it is passed to
		// declineTransfer.
		switch (outcome) {
		case Declined:
			reason = DeclineReason.Declined;
			break;
		case Aborted:
			reason = DeclineReason.Aborted;
			break;
		case NoAnswerReceived:
			reason = DeclineReason.NoAnswer;
			break;
		case NetworkProblem:
			reason = DeclineReason.NetworkProblem;
			break;
		case IncorrectNetworkAnswer:
			reason = DeclineReason.IncorrectAnswer;
			break;
		}

		this.channel.declineTransfer(request.id, reason);
	}

	synchronized public void sendFiles(TransferTask task, TransferTask.AcceptedConnection connection, Socket socket) {
		
		final TransferItem request = (TransferItem) this.requestByTask.get(task);

		// Exactly one file and no folders is sent with startPush, using the single name; any other
		// mix goes to startReceive with both name lists.
		if (request.fileNames.size() == 1 && request.folderNames.size() == 0) {
			this.fileSender.startPush(request.id, request.getContact(), socket, (String) request.fileNames.get(0),
					connection.bufferSize, request.size);
		} else {

			this.fileSender.startReceive(request.id, request.getContact(), socket, request.folderNames, request.fileNames, connection.bufferSize, request.size);
		}
	}
}
