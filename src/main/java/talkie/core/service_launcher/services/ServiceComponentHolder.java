/*
 * Factory that holds at most one ServiceState at a time, shared by PrimaryService and
 * SlaveService. The primary service creates it by acquiring a session from the resource cache and
 * building its notification; the helper service reads it only while the session is not stopped;
 * destroyPrimary releases the session and clears the cache. All three methods lock the holder, and
 * the state is cached only once it is complete.
 */
package talkie.core.service_launcher.services;

import android.app.Service;
import android.content.Context;

import app.cache.ResourceCache;
import launcher.ServiceManager;
import app.connection3.SessionHandle;
import servicelauncher.ServiceFactory;
import servicelauncher.ServiceHolder;
import servicelauncher.ServiceNotification;

public class ServiceComponentHolder implements ServiceFactory {
    private final ResourceCache factory;
    private ServiceState cached;

    public ServiceComponentHolder(ResourceCache factory) {
        this.factory = factory;
    }

    @Override
    public synchronized ServiceState createPrimaryService(PrimaryService service) {
        {
            // A cached state is returned as it is, without a second acquire, even when a different
            // service instance asks.
            ServiceState state = this.cached;
            if (state != null) {
                return state;
            }
        }
        // The holder passes itself as owner when acquiring, and it passes the same object to
        // release in destroyPrimary.
        SessionHandle component = this.factory.acquire(this);
        if (component == null) {
            return null;
        }
        ServiceManager manager = ServiceHolder.manager;
        ServiceState state = new ServiceState();
        state.component = component;
        state.config = component.config;
        state.service = service;
        Context applicationContext = service.getApplicationContext();
        int argument0 = ServiceHolder.manager.getIconRes();
        CharSequence text = applicationContext.getText(ServiceHolder.manager.getAppNameRes());
        String appName = text.toString();
        boolean persistent = manager.isPersistent();
        boolean returnToApp = manager.isReturnToApp();
        Class targetActivity = manager.getTargetActivity();
        ServiceNotification notification = new ServiceNotification(component.connectionInfo, applicationContext, persistent, returnToApp, argument0, appName, targetActivity);
        state.notification = notification;
        // Cached only after every field is filled, so an exception while building the notification
        // leaves the cache empty.
        this.cached = state;
        return state;
    }

    @Override
    public synchronized void destroyPrimary(PrimaryService unused) {
        this.factory.release(this);
        this.cached = null;
    }

    @Override
    public synchronized ServiceState createService(Service unused) {
        ServiceState state = this.cached;
        // Returns null once the session's stop source reports stopped, and SlaveService then
        // simply stops itself.
        if (state != null && !state.component.stopSource.isStopped()) {
            return this.cached;
        }
        return null;
    }
}
