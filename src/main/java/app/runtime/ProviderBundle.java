/*
 * Groups three config collaborators in public mutable fields, each null until assigned.
 */
package app.runtime;

import app.config.FeedbackSink;
import app.config.NotificationHelper;
import app.config.ScreenTracker;

public class ProviderBundle
{
    public ScreenTracker coreProvider;

    public NotificationHelper eventProvider;

    public FeedbackSink resourceProvider;
}
