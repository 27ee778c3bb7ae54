/*
 * Keeps one device as the active call session and decides between opening its screen and showing a
 * notification for it. A queue-change broadcast reads the current record from CallManagerApi. A
 * new active device stops any alert, takes the media buttons, launches its screen (which starts
 * the alert) and is remembered as lastLaunched. SessionListener callbacks report when that
 * screen's session is added or removed. updateNotification shows a notification only for an active
 * device that is not pending, not just launched and not already notified. register and unregister
 * bracket the receiver and the alert executor.
 */
package app.session4;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.broadcast.LocalBroadcasts;
import app.call.CallBroadcastActions;
import app.call.CallManagerApi;
import app.config.NotificationHelper;
import app.devices2.DeviceInfo;
import app.profile2.ProfileStore;
import app.service.IntentFactory;

import talkie.core.activities.MediaButtonReceiver;

public class MediaSessionController implements SessionListener {


    private final CallManagerApi repository;
    private final IntentFactory intentSource;
    private final TaskRunner                         runner;
    private final Context context;
    private DeviceInfo activeSession  = null; // текущая
    private DeviceInfo pendingSession = null; // отложенная
    /**
     * The device whose screen was last started; cleared when its session is added. All four device
     * fields are compared by reference.
     */
    private DeviceInfo lastLaunched   = null;
    private Integer notificationId            = null;
    private DeviceInfo notifiedSession        = null;
    private final MediaNotifier notifier;
    private final AudioManager audioManager;
    private final ComponentName receiverName;
    private final Handler handler;
    /**
     * Reacts only to the queue-change action, by making the repository's current record active.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(CallBroadcastActions.topQueueRequestChanged)) {
                activateDefault(); // сделать активной
            }
        }
    };

    public MediaSessionController(Context context, CallManagerApi session, ProfileStore profilePreferences,
                                  IntentFactory intentSource, NotificationHelper notificationHelper,
                                  TaskRunner runner) {
        this.context = context;
        this.repository = session;
        this.intentSource = intentSource;
        this.runner = runner;
        notifier = new MediaNotifier(notificationHelper, intentSource, context, profilePreferences);
        handler = new Handler(Looper.getMainLooper());
        receiverName = new ComponentName(context.getPackageName(),
                MediaButtonReceiver.class.getName());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void launchSession(DeviceInfo device) {
        runner.start(); // сигнализировать
        Intent intent = intentSource.createNotificationIntent(device);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(intent);
        lastLaunched = device;
    }

    private synchronized void setActiveSession(DeviceInfo device) {
        // The same reference means no change, so there is no repeated launch or notification.
        if (device == activeSession) {
            return; // уже активна
        }
        // Any alert of the previous session is stopped before the switch; launchSession then
        // starts a new one for the new device.
        runner.stopWorker(); // заранее остановить звуки
        activeSession = device;
        if (device == null) {
            // Register and unregister failures are only recorded, so the session change and the
            // notification update still go on.
            try {
                audioManager.unregisterMediaButtonEventReceiver(receiverName);
            } catch (Exception error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        } else {
            try {
                audioManager.registerMediaButtonEventReceiver(receiverName);
            } catch (Exception error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
            launchSession(device);
        }
        updateNotification();
    }

    private synchronized void updateNotification() {
        // Example: device D becomes active and is launched, so no notification is shown.
        // onSessionAdded(D) clears lastLaunched but makes D pending, so still none.
        // onSessionRemoved(D) clears pending, and this method then posts a notification for D. A
        // later change of active device cancels it through the notifiedSession check.
        if (notificationId != null &&
                (activeSession == null || activeSession == pendingSession
                        || activeSession == lastLaunched || activeSession != notifiedSession)) {
            notifier.cancel(notificationId); // заранее отменить уведомления
            notificationId = null;
            notifiedSession = null;
        }
        if (activeSession == null) {
            return;
        }
        if (activeSession != pendingSession && activeSession != lastLaunched
                && activeSession != notifiedSession) {
            notificationId = notifier.show(activeSession);
            notifiedSession = activeSession;
        }
    }

    private synchronized void activateDefault() {

        setActiveSession(repository.getCurrentRecord());
    }

    @Override
    public synchronized void onSessionAdded(DeviceInfo device) {
        if (lastLaunched == device) {
            lastLaunched = null;
        }
        pendingSession = device;
        updateNotification();
    }

    @Override
    public synchronized void onSessionRemoved(DeviceInfo device) {
        // Removals of anything but the pending device are ignored.
        if (pendingSession != device) {
            return;
        }
        pendingSession = null;
        // The update is posted to the main looper, so it runs after this call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateNotification();
            }
        });
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CallBroadcastActions.topQueueRequestChanged);
        LocalBroadcasts.getInstance(context)
                .registerReceiver(headsetReceiver, filter);
        // The executor must exist before activateDefault, since the launch it may trigger starts
        // the alert on it.
        runner.initExecutor();
        activateDefault();
    }

    public void unregister() {
        LocalBroadcasts.getInstance(context)
                .unregisterReceiver(headsetReceiver);
        runner.release(); // исполнитель
        // release has already stopped the alert, so setActiveSession only drops the media button
        // receiver and cancels any notification, if a session was active.
        setActiveSession(null);
    }
}
