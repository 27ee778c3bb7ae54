/*
 * Contract for an observable stopped state whose listeners are told through onStopped.
 */
package app.connection3;

public interface StateSource {

	public static interface StopListener {
		public void onStopped(StateSource source);
	}

	public void addListener(StopListener listener);

	public boolean isStopped();

	public void removeListener(StopListener listener);

}
