/*
 * Foreground service that starts the app's components, holds Wi-Fi and multicast locks, and routes
 * local broadcast commands to a command receiver. onCreate stops itself at once when the app is
 * not initialized. Otherwise it prepares notifications, initializes and starts services, creates
 * the locks, posts the ongoing notification, registers the receiver and finally starts the app.
 * onDestroy unregisters the receiver, releases the locks, cleans up the components and then stops
 * every active task. The shared managers are read from the app components when the service object
 * is built, and are null if the app does not exist yet.
 */
package com.evmedor.talkie.core.core.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evmedor.talkie.devices.DeviceManager;
import com.evmedor.talkie.engine.peers.PeerManager;
import com.evmedor.talkie.engine.receiving.ReceivingStore;
import com.evmedor.talkie.engine.sending.ActionConstants;
import com.evmedor.talkie.engine.sending.FileSender;
import com.evmedor.talkie.engine.transfers.TransferManager;
import com.evmedor.talkie.core.CoreStrings;
import com.evmedor.talkie.core.core.ActiveTask;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.AppConfig;
import com.evmedor.talkie.core.core.NotificationHelper;
import com.evmedor.talkie.core.core.ServiceStarter;
import com.evmedor.talkie.core.core.preferences.AppPreferences;
import com.evmedor.talkie.ui.module.message.MessageManager;

import java.util.Iterator;
import java.util.List;

public class RadioService extends Service {

	/**
	 * Every action below is the class name plus a suffix, and all of them are registered in
	 * onCreate's filter.
	 */
	public static final String ACTION_COMMANDS = RadioService.class.getName()
			+ ":Commands";

	public static final String ACTION_SEND_FILES_TO_DEVICE = RadioService.class
			.getName() + ":SEND_FILES_TO_DEVICE";
	public static final String ACTION_SEND_FILES_TO_MULTIPLY_DEVICE = RadioService.class
			.getName() + ":SEND_FILES_TO_MUPLITPLY_DEVICE";

	public static final String ACTION_START_SENDING_FILES = RadioService.class
			.getName() + ":START_SENDING_FILES";

	public static final String ACTION_SHARE_TEXT = RadioService.class.getName()
			+ ":SHARE_TEXT";

	public static final String ACTION_UPDATE_FILE_DIRECTORY = RadioService.class
			.getName() + ":UPDATE_FILE_DIRECTORY";

	/**
	 * Proximity wake lock created in onCreate; it turns the screen off while something is near the
	 * sensor, and is acquired and released on demand.
	 */
	private PowerManager.WakeLock wakeLock;
	WifiManager.WifiLock wifiLock;
	private WifiManager.MulticastLock multicastLock;

	/**
	 * Acquires the {@link PowerManager.WakeLock} if it is not already held.
	 */
	public void acquireWakeLock() {
		// The held check keeps repeated calls from stacking acquisitions, so a single release
		// frees it.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * Releases the {@link PowerManager.WakeLock} and briefly acquires a full
	 * wake lock to turn the screen back on.
	 */
	public void releaseWakeLock() {
		// Runs only when the proximity lock was held. The short-lived lock with
		// ACQUIRE_CAUSES_WAKEUP switches the screen on, and releasing it at once leaves the normal
		// screen timeout in charge.
		if (wakeLock.isHeld()) {
			wakeLock.release();
			PowerManager powerManager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake up!");
			wl.acquire();
			wl.release();
		}
	}

	@SuppressLint("Wakelock")
	private BroadcastReceiver commandReceiver = new CommandReceiver(this);

	/**
	 * Read once at construction; each is null when the app has not been created, which is why
	 * onCreate and onDestroy return early in that case.
	 */
	final TransferManager transferManager = AppComponents.app == null ? null : AppComponents.app.transferManager;
	final PeerManager peerManager = AppComponents.app == null ? null : AppComponents.app.peerManager;
	final FileSender fileSender = AppComponents.app == null ? null : AppComponents.app.fileSender;
	final DeviceManager deviceManager = AppComponents.app == null ? null : AppComponents.app.deviceManager;
	final AppPreferences appPreferences = AppComponents.app == null ? null : AppComponents.app.preferences;
	private final ServiceStarter serviceStarter = AppComponents.app == null ? null : AppComponents.app.serviceStarter;
	private final NotificationHelper notificationHelper = AppComponents.app == null ? null : AppComponents.app.notificationHelper;
	private final MessageManager messageManager = AppComponents.app == null ? null : AppComponents.app.messageManager;
	final ReceivingStore receivingStore = AppComponents.app == null ? null : AppComponents.app.receivingStore;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// No lock or receiver is set up on this path, and onDestroy's matching check skips
		// releasing them.
		if (AppComponents.app == null) {
			// App has not been initialized.
			stopSelf();
			return;
		}
		notificationHelper.prepare();
		AppComponents.app.initialize();
		serviceStarter.startServices();

		// init the wake lock
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
						"Proximity screen wake lock");

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"Wifi lock");
		// The Wi-Fi lock is always created but only acquired when the preference asks for it;
		// onDestroy releases it only if held.
		if(AppComponents.app.preferences.shouldKeepWifiOn())
			wifiLock.acquire();

		multicastLock = wm.createMulticastLock("multicastLock");
		// The multicast lock is held for the whole life of the service.
		multicastLock.acquire();

		int notificationIcon = AppComponents.resources
				.getNotificationIconRes();
		String contentTitle;
		String contentText;
		// In background mode the subtitle is a fixed "Return to" text with the app name. Otherwise
		// it depends on whether this is the free or full edition.
		if (!AppComponents.resources.isBackgroundMode()) {
			contentTitle = getText(AppComponents.resources.getAppNameRes())
					.toString();
			contentText = !AppConfig.isFreeEdition ? getText(
					CoreStrings.others_notification_mainNotifiaction_subtitle_full)
					.toString() : getText(
					CoreStrings.others_notification_mainNotifiaction_subtitle_free)
					.toString();
		} else {
			contentTitle = getText(AppComponents.resources.getAppNameRes())
					.toString();
			contentText = "Return to " + contentTitle;

		}

		// then build
		Notification statusNotification = notificationHelper
				.buildNotification(notificationIcon, contentTitle,
						contentTitle, contentText);
		// Running in the foreground with this ongoing notification makes the system far less
		// likely to stop the service.
		startForeground(notificationHelper.getNotificationId(),
				statusNotification);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_COMMANDS);
		intentFilter.addAction(ACTION_SEND_FILES_TO_DEVICE);
		intentFilter.addAction(ACTION_SEND_FILES_TO_MULTIPLY_DEVICE);
		intentFilter.addAction(ACTION_UPDATE_FILE_DIRECTORY);
		intentFilter.addAction(AppPreferences.ACTION_PREFERENCES_UPDATED);
		intentFilter.addAction(ActionConstants.ACTION_ACCEPT_TRANSFER);
		intentFilter.addAction(ActionConstants.ACTION_REJECT_TRANSFER);
		intentFilter.addAction(ACTION_START_SENDING_FILES);
		intentFilter.addAction(ACTION_SHARE_TEXT);

		// Only local broadcasts from inside this app reach the receiver, and the filter lists
		// every action it handles.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				commandReceiver, intentFilter);

		// Started last, so the locks, notification and receiver are in place before the app begins
		// work.
		AppComponents.app.start();
	}

	@Override
	public void onDestroy() {

		if (AppComponents.app == null) {
			return;
		}

		// Failures while unregistering are ignored, so the locks and components below are still
		// cleaned up.
		try {
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(commandReceiver);
		} catch (Exception e) {

		}
		if(wifiLock.isHeld())
			wifiLock.release();
		if(multicastLock.isHeld())
			multicastLock.release();

		if (wakeLock.isHeld())
			wakeLock.release();
		// Hands the database and managers to the cleaner after the locks are released.
		ServiceCleaner.cleanUp(this, AppComponents.app.database,
				transferManager, deviceManager, receivingStore,
				fileSender, messageManager, serviceStarter, notificationHelper);

		// Each task still running is told to stop once the components are cleaned up.
		List<ActiveTask> tasks = AppComponents.app.getActiveTasks();
		Iterator<ActiveTask> it = tasks.iterator();
		while (it.hasNext())
			it.next().stop();
	}

}
