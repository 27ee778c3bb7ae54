/*
 * Contract for a session owner: callers acquire a handle or a bundle keyed by an owner object,
 * give it back with the matching release call, and can receive a destroy notification.
 */
package app.connection3;

public interface SessionController {

	public interface SessionListener {
		public void onDestroyed(SessionManager session);
	}

	public boolean isRunning();

	public void stop();

	public void release(Object owner);

	public void setDestroyListener(SessionListener destroyListener);

	public boolean hasPendingHandles();

	public SessionHandle acquireHandle(Object owner);

	public void start3();

	public void releaseHandle(Object owner);

	public SessionBundle acquireSession(Object owner);

}
