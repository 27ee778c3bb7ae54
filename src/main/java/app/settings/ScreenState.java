/*
 * Holds the parts of one screen's scope, filled by ContentBridge.load from a SessionBundle. The
 * field names do not match the types they hold, so read the types.
 */
package app.settings;

import analytics.AnalyticsTracker;
import app.common.AppPreferences;
import app.connection3.SessionBundle;
import app.connection3.StateSource;
import app.filesave.AnswerListener;
import app.filesharing.FileSendActions;
import imagecache.BitmapSource;
import app.notify.ConnectionHandle;
import app.runtime.ProviderBundle;
import app.session.SessionComponents;
import app.session4.SessionListener;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;

public class ScreenState {

    /**
     * The SessionBundle the other fields were copied from.
     */
    SessionBundle prefs;
    /**
     * Stop source watched by the activities, which finish when it stops.
     */
    StateSource lifecycle;

    public AppPreferences config;
    public ConnectionTransport theme;
    public ConnectionProtocol sessionInfo;
    public ProviderBundle router;
    public SessionComponents nav;
    public AnalyticsTracker dataStore;
    public BitmapSource logger;
    public SessionListener settingsStore;
    public ConnectionHandle permissions;
    public FileSendActions analytics;
    public AnswerListener tracker;

}
