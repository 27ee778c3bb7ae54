/*
 * Provides a static start hook whose body is empty, so calling it has no effect.
 */
package app.startup;

import android.content.Context;

public abstract class Startup {

    public static void start(Context context) {
    }
}
