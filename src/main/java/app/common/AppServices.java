/*
 * Two process-wide static references, null until something assigns them.
 */
package app.common;

import app.settings.ActivityBundle;
import app.settings.ScopeProvider;

public abstract class AppServices {
    public static ActivityBundle logSink;
    public static ScopeProvider errorSink;
}
