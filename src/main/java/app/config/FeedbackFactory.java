/*
 * Builds the ProviderBundle of feedback helpers. It reads the app's version name from the package
 * manager and tags it Free or Paid. That version goes to a ScreenTracker, alongside a
 * ToastPresenter and a NotificationHelper that shares the caller's IdGenerator.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.runtime.ProviderBundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class FeedbackFactory {
    public static ProviderBundle create(Context context, boolean isFreeVersion, IdGenerator idGenerator) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName 2.1 with isFreeVersion true gives "2.1 (Free)".
            version = pInfo.versionName + (isFreeVersion ? " (Free)" : " (Paid)");
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves the version empty and reports the exception to Crashlytics
            // instead of throwing.
            version = "";
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        ProviderBundle components = new ProviderBundle();
        components.coreProvider = new ScreenTracker(context, version);
        components.resourceProvider = new ToastPresenter(context);
        components.eventProvider = new NotificationHelper(context, idGenerator);
        return components;
    }
}
