/*
 * Owns one lazily created session and one managed service, and counts owners in two sets:
 * activeHandles for callers of acquireSession and pendingHandles for callers of acquireHandle.
 * start3 starts the service. Once the service callback marks it ready and both sets are empty,
 * destroyWhenUnused tears the service down on a background thread and reports to the destroy
 * listener. stop stops the session and the service and notifies stop listeners through the shared
 * ListenerRegistry. Every public method locks the instance.
 */
package app.connection3;

import android.content.Context;

import app.common.AppPreferences;
import app.runtime.Dependencies;
import app.runtime.ManagedService;
import app.service.CoreService;
import app.session.Session;
import app.session.SessionComponents;
import connection.ConnectionParams;

import java.util.HashSet;
import java.util.Set;

public class SessionManager implements SessionController {

	private Session activeSession;
	private Context context;
	private AppPreferences config;
	private ManagedService serviceManager;
	private boolean destroyed = false;
	private boolean running = false;
	private boolean ready = false;
	private boolean closing = false;
	private boolean destroying = false;
	private ConnectionParams connectionParams;
	private ListenerRegistry listeners;
	private Set activeHandles;
	private Set pendingHandles;
	private app.session.SessionFactory sessionBuilder;
	private SessionListener destroyListener;

	public SessionManager(ConnectionParams connectionParams, ManagedService serviceManager,
			app.session.SessionFactory sessionBuilder, Context context, AppPreferences config) {

		this.connectionParams = connectionParams;
		this.serviceManager = serviceManager;
		this.sessionBuilder = sessionBuilder;
		this.context = context;
		this.config = config;
		listeners = new ListenerRegistry();
		activeHandles = new HashSet();
		pendingHandles = new HashSet();

		// The service starts paused, and start3 later calls start on it.
		this.serviceManager.pause();
	}

	/**
	 * Destroys the session only after stop has set destroying and the last acquireSession owner
	 * has been released; while owners remain it returns, and release calls it again.
	 */
	private synchronized void destroyIfIdle() {
		if (!destroying) {
			return;
		}

		if (activeHandles.size() > 0) {
			return;
		}

		if (activeSession != null) {
			activeSession.destroy();
			activeSession = null;
		}
		destroying = false;
	}

	/**
	 * Needs the ready callback, no owners in either set and no earlier teardown; the destroying
	 * flag keeps a second teardown thread from starting while one is running.
	 */
	private synchronized void destroyWhenUnused() {
		// Fully destroy the session manager if nothing else is using it
		if (ready == false || activeHandles.size() > 0 || pendingHandles.size() > 0 || destroyed) {
			return;
		}

		if (destroying) {
			return;
		}

		destroying = true;

		// serviceManager.destroy runs off the caller's thread and outside the lock; only the flag
		// update takes the lock again, and the listener is called after the lock is released.
		new Thread() {
			@Override
			public void run() {
				serviceManager.destroy();

				synchronized (SessionManager.this) {
					destroying = false;
					destroyed = true;
				}

				if (destroyListener != null) {
					destroyListener.onDestroyed(SessionManager.this);
				}
			}
		}.start();
	}

	@Override
	public synchronized boolean isRunning() {
		return running;
	}

	@Override
	public synchronized void stop() {
		// Setting destroying before destroyIfIdle lets the session be destroyed at once if no
		// owner holds it, or otherwise on the last release.
		if (activeSession != null) {
			destroying = true;
			activeSession.stop();
			destroyIfIdle();
		}

		if (serviceManager != null) {
			serviceManager.stop();
		}

		// Stop listeners are called on the caller's thread while this manager's lock is still
		// held.
		listeners.notifyStopped();
	}

	@Override
	public synchronized void release(Object owner) {
		// An owner that is not in the set leaves it unchanged; both checks still run, the first
		// for a pending session destroy and the second for a full teardown.
		activeHandles.remove(owner);
		destroyIfIdle();
		destroyWhenUnused();
	}

	@Override
	public synchronized void setDestroyListener(SessionListener destroyListener) {
		this.destroyListener = destroyListener;
	}

	@Override
	public synchronized boolean hasPendingHandles() {
		return pendingHandles.size() > 0;
	}

	@Override
	public synchronized SessionHandle acquireHandle(Object owner) {
		// The owner is only recorded here; the handle exposes the preferences, the service's event
		// provider and the shared stop source, but not the session.
		pendingHandles.add(owner);

		Dependencies components = serviceManager.getComponents();
		return new SessionHandle(config, components.providers.eventProvider, listeners);
	}

	@Override
	public synchronized void start3() {
		// A second call returns here, so the callback is set and start is issued only once;
		// running is never reset in this class.
		if (running) {
			return;
		}

		running = true;

		serviceManager.setCallback(new ManagedService.ResultCallback() {
			@Override
			public void onResult(CoreService service) {
				// The teardown check runs right away, so a manager with no owners at that moment
				// is torn down as soon as the service reports.
				synchronized (SessionManager.this) {
					ready = true;
				}
				destroyWhenUnused();
			}
		});

		serviceManager.start();
	}

	@Override
	public synchronized void releaseHandle(Object owner) {
		// Dropping the last pending owner can trigger the teardown, provided the service has
		// already reported ready.
		pendingHandles.remove(owner);
		destroyWhenUnused();
	}

	@Override
	public synchronized SessionBundle acquireSession(Object owner) {
		// The owner is recorded before the session exists, so the session built here is only
		// destroyed after this owner calls release.
		activeHandles.add(owner);

		// Created on first use and reused by later owners until destroyIfIdle clears it; the next
		// call after that builds a fresh session.
		if (activeSession == null) {
			Dependencies components = serviceManager.getComponents();

			activeSession = sessionBuilder.createSession(context, connectionParams.transport,
					connectionParams.protocol, components.providers, config);
			activeSession.start();
		}

		Dependencies serviceComponents = serviceManager.getComponents();
		SessionComponents components = activeSession.getComponents();
		return new SessionBundle(config, connectionParams, serviceComponents, components, listeners);
	}

}
