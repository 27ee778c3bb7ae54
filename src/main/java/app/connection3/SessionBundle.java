/*
 * Holds, in one object, the settings, the transport and protocol from the connection parameters,
 * several service components, the session's components and the shared stop-state source. Its
 * public fields are filled once in the constructor, and the class has no further logic.
 */
package app.connection3;

import analytics.AnalyticsTracker;
import app.common.AppPreferences;
import app.filesave.AnswerListener;
import app.filesharing.FileSendActions;
import app.notify.ConnectionHandle;
import app.runtime.Dependencies;
import app.runtime.ProviderBundle;
import app.session.SessionComponents;
import app.session4.SessionListener;
import connection.ConnectionParams;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import imagecache.BitmapSource;

public class SessionBundle {

	public AppPreferences settings;
	public ConnectionTransport transport;
	public ConnectionProtocol protocol;
	public ProviderBundle stateStore;
	public ConnectionHandle dataChannel;
	public SessionComponents session;
	public StateSource listenerHandle;
	public SessionListener statusMonitor;
	public AnalyticsTracker messageQueue;
	public AnswerListener eventLog;
	public FileSendActions closeHandler;

	public BitmapSource retryPolicy;

	/**
	 * Only references are copied, so each field points at the same object that the passed-in
	 * parameter objects hold.
	 */
	public SessionBundle(AppPreferences settings, ConnectionParams connectionParams, Dependencies serviceComponents,
			SessionComponents sessionComponents, StateSource listeners) {

		this.settings = settings;

		transport = connectionParams.transport;
		protocol = connectionParams.protocol;

		stateStore = serviceComponents.providers;
		messageQueue = serviceComponents.analytics;

		// retryPolicy holds serviceComponents.imageLoader, statusMonitor holds the preferences
		// component, and dataChannel holds the network monitor; go by these assignments to know
		// what each field holds.
		retryPolicy = serviceComponents.imageLoader;
		statusMonitor = serviceComponents.preferences;
		dataChannel = serviceComponents.networkMonitor;

		// closeHandler holds the error reporter component and eventLog holds the scheduler
		// component.
		closeHandler = serviceComponents.errorReporter;
		eventLog = serviceComponents.scheduler;

		session = sessionComponents;
		listenerHandle = listeners;
	}

}
