/*
 * Implements ExceptionReporter by recording each exception as a non-fatal in Firebase Crashlytics.
 */
package app.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ff.ExceptionReporter;

public class CrashReporter implements ExceptionReporter {
    @Override
    public void reportException(Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }
}
