/*
 * Mutable record of the multicast side: listener state, retry count, an error for each phase, a
 * code, and connected, authenticated and ready flags.
 */
package app.net;

import app.net.listen.MulticastListenerThread;

public class ClientStatus {
	public MulticastListenerThread.ListenerState state = MulticastListenerThread.ListenerState.Stopped;
	public int retryCount = 0;
	public Exception connectError;
	public Exception authError;
	public Exception writeError;
	public Exception readError;
	public Integer code;
	public boolean connected;
	public boolean authenticated;
	public boolean ready;
}
