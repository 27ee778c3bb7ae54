/*
 * Pins an activity to its current orientation family and later releases it; both calls ignore a
 * null activity.
 */
package app.transactions.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public abstract class OrientationLock {
    public static void lockOrientation(Activity activity) {
        if (activity == null) {
            return;
        }

        // Sensor variants still allow either landscape or either portrait direction, e.g. a
        // landscape screen gets SENSOR_LANDSCAPE.
        int newOrientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        activity.setRequestedOrientation(newOrientation);
    }

    public static void unlockOrientation(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
