/*
 * Keeps a stopped flag that only ever turns true and a list of stop listeners; notifyStopped sets
 * the flag, then calls each listener registered at that moment.
 */
package app.connection3;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListenerRegistry implements StateSource {

	private boolean stopped = false;
	private List listeners;

	public ListenerRegistry() {
		listeners = new LinkedList();
	}

	@Override
	public synchronized void addListener(StopListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized boolean isStopped() {
		return stopped;
	}

	@Override
	public synchronized void removeListener(StopListener listener) {
		listeners.remove(listener);
	}

	public void notifyStopped() {
		List copy;
		synchronized (this) {
			stopped = true;
			// Copying under the lock lets a listener unregister inside onStopped without breaking
			// the loop.
			copy = new LinkedList(listeners);
		}
		for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
			StopListener listener = (StopListener) iterator.next();
			listener.onStopped(this);
		}
	}

}
