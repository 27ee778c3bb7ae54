package talkie.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;

import talkie.core.ServiceLocator;

public class SlaveService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stops at once when no component or no attached primary service is available.
		ServiceComponent component = ServiceLocator.instance.attach(this);
		if ((component == null) || (component.primaryService == null)) {
			stopSelf();
		} else {
			try {
				// A failure here is only logged, so this service still promotes itself and stops.
				promoteToForeground(component.primaryService, component.notifier);
			} catch (Exception e) {
				// in case it throws
				Crashlytics.logException(e);
			}
			// Uses the same notification id as the primary, so stopForeground(true) removes the
			// shared notification.
			promoteToForeground(this, component.notifier);
			stopForeground(true);
			stopSelf();
		}
		// Not sticky: the system will not restart this one-shot service.
		return START_NOT_STICKY;
	}

	private static void promoteToForeground(Service service,
			ForegroundNotifier notifier) {
		service.startForeground(notifier.getNotificationId(), notifier.buildNotification());
	}
}
