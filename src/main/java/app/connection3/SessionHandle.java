/*
 * Value holder given to handle owners, carrying the preferences, an event provider taken from the
 * service's providers, and the stop-state source shared with the manager.
 */
package app.connection3;

import app.common.AppPreferences;
import app.config.NotificationHelper;

public class SessionHandle {

	public StateSource stopSource;
	public AppPreferences config;
	public NotificationHelper connectionInfo;

	public SessionHandle(AppPreferences settings, NotificationHelper connectionInfoProvider,
			StateSource stateSource) {
		this.config = settings;
		this.connectionInfo = connectionInfoProvider;
		this.stopSource = stateSource;
	}

}
