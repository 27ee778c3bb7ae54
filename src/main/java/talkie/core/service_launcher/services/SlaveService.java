/*
 * Short-lived helper started by PrimaryService: it fetches the shared state and uses its
 * notification to put the primary service into the foreground, then stops. Without a state or a
 * primary service it stops right away.
 */
package talkie.core.service_launcher.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import servicelauncher.ServiceFactory;
import servicelauncher.ServiceHolder;
import servicelauncher.ServiceNotification;

public class SlaveService extends Service {
    private static void startForegroundWithNotification(Service service, ServiceNotification info) {
        // The notification id comes from the getState value of the ServiceNotification.
        int notificationId = info.getState();
        Notification notification = info.createNotification();
        service.startForeground(notificationId, notification);
    }

    @Override
    public int onStartCommand(Intent unused0, int unused1, int unused2) {
        ServiceFactory factory = ServiceHolder.factory;
        ServiceState state = factory.createService(this);
        if (state != null) {
            PrimaryService service = state.service;
            if (service != null) {
                // Puts the primary service into the foreground, then shows and drops this helper's own foreground state
                try {
                    startForegroundWithNotification(service, state.notification);
                } catch (Exception e) {
                    // A failure to promote the primary is only recorded, so the helper still goes
                    // through its own steps and stops.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                startForegroundWithNotification(this, state.notification);
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        stopSelf();
        // START_NOT_STICKY keeps the system from restarting this helper after it stops.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
