/*
 * Holds the session, its preferences, the notification and the primary service;
 * ServiceComponentHolder fills it.
 */
package talkie.core.service_launcher.services;

import app.common.AppPreferences;
import app.connection3.SessionHandle;
import servicelauncher.ServiceNotification;

public class ServiceState {
    AppPreferences config;
    ServiceNotification notification;
    PrimaryService service;
    SessionHandle component;
}
