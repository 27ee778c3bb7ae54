/*
 * Mutable record of the accept side's listener state, retry count, last error and running flag.
 */
package app.net;

import app.net.listen.ListenerThread;

public class ServerStatus {
	public ListenerThread.ListenerState state = ListenerThread.ListenerState.Stopped;
	public int retryCount = 0;
	public Exception error;
	public boolean running;
}
