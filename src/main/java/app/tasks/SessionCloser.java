/*
 * Ties the end of a call session to stopping its transfer work. init does nothing, and release
 * first declines everything pending on the facade, then cancels all work on the launcher and
 * finally on the scheduler.
 */
package app.tasks;

import app.session3.CallSession;
import app.transfer5.TransferLauncher;
import net.obderia.TransferFacade;
import scheduling.TransferScheduler;

public class SessionCloser extends CallSession {
    private final TransferScheduler flusher;
    private final TransferFacade session;
    private final TransferLauncher stopper;

	public SessionCloser(TransferFacade session, TransferLauncher stopper, TransferScheduler flusher) {
		this.flusher = flusher;
		this.session = session;
		this.stopper = stopper;
	}

	@Override
	public void init() {

	}

	@Override
	public void release() {
		session.declineAll();
		stopper.cancelAll();
		flusher.cancelAll();
	}
}
