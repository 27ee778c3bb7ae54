package talkie.core.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import talkie.common.ActionNames;
import talkie.core.ServiceLocator;
import talkie.core.events.ShutdownEvent;

public class PrimaryService extends Service {
	/**
	 * Non-null only between showForeground and onDestroy; it tells whether the service currently
	 * runs in the foreground.
	 */
	private Integer notificationId;
	private ServiceComponent core;

	private BroadcastReceiver showIconReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the "showAppIcon" setting: turning it on goes foreground if not
			// already, and turning it off stops the service.
			if (intent.getAction().equals(ActionNames.SETTINGS_CHANGED)
					&& intent.getStringExtra("key").equals(
							"showAppIcon")) {
				if (core.settings.isShowAppIcon() && (notificationId == null)) {
					showForeground();
				} else if (!core.settings.isShowAppIcon() && (notificationId != null)) {
					stopSelf();
				}
			}
		}
	};

	private ShutdownEvent.ShutdownListener shutdownListener = new ShutdownEvent.ShutdownListener() {
		@Override
		public void onStateChanged(ShutdownEvent event) {
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky, so the system recreates the service after killing it.
		return START_STICKY;
	}

	@Override
	public synchronized void onCreate() {
		// When attach returns null, the service stops without registering anything.
		core = ServiceLocator.instance.attach(this);
		if (core == null) {
			stopSelf();
		} else {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ActionNames.SETTINGS_CHANGED);
			LocalBroadcastManager.getInstance(this).registerReceiver(showIconReceiver, filter);

			if (core.settings.isShowAppIcon()) {
				showForeground();
			} else {
				// Without the icon, SlaveService promotes this service to the foreground and then
				// withdraws its own notification.
				startService(new Intent(this, SlaveService.class));
			}

			core.events.shutdownEvent.addListener(shutdownListener);

			// Checked after adding the listener, so a shutdown fired before registration still
			// stops the service.
			if (core.events.shutdownEvent.hasFired()) {
				stopSelf();
			}
		}
	}

	@Override
	public synchronized void onDestroy() {
		notificationId = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(showIconReceiver);
		// core is null when onCreate could not obtain it
		if (core != null) {
			core.events.shutdownEvent.removeListener(shutdownListener);
		}
		ServiceLocator.instance.detach(this);
	}

	private void showForeground() {
		notificationId = core.notifier.getNotificationId();
		startForeground(notificationId, core.notifier.buildNotification());
	}
}
