/*
 * Carries the shared runtime services as one object, the kind ManagedService.getComponents
 * returns. Each field is final and set once by the constructor, which stores its arguments without
 * checks, so null arguments stay null.
 */
package app.runtime;

import imagecache.BitmapSource;

import app.filesharing.FileSendActions;

import app.filesave.AnswerListener;

import analytics.AnalyticsTracker;

import app.session4.SessionListener;

import app.notify.ConnectionHandle;

public class Dependencies {

    /**
     * The reference is final, but ProviderBundle's own fields are public and mutable.
     */
    public final ProviderBundle providers;

    public final AnalyticsTracker analytics;

    public final BitmapSource imageLoader;

    public final SessionListener preferences;

    public final ConnectionHandle networkMonitor;

    public final FileSendActions errorReporter;

    public final AnswerListener scheduler;

    public Dependencies(
            ProviderBundle providers,
            AnalyticsTracker analytics,
            BitmapSource imageLoader, SessionListener preferences,
            ConnectionHandle networkMonitor,
            FileSendActions errorReporter,
            AnswerListener scheduler
    ) {
        this.providers = providers;
        this.analytics = analytics;
        this.imageLoader = imageLoader;
        this.preferences = preferences;
        this.networkMonitor = networkMonitor;
        this.errorReporter = errorReporter;
        this.scheduler = scheduler;
    }
}
