/*
 * Holds a proximity screen-off lock, a high-performance Wi-Fi lock and a CPU holder while the call
 * count is above zero, and drops them when it reaches zero. start() registers a local receiver and
 * applies the current count. The receiver recounts on talk-count broadcasts and, during calls,
 * reacts to the screenLock and keepScreenOn settings by taking or dropping only the proximity
 * lock. The active flag keeps the whole set's acquire and release paired, and stop() unregisters
 * before releasing.
 */
package app.wakelock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.call.CallBroadcastActions;
import app.call.CallManagerApi;
import app.common.AppPreferences;
import app.power.WakeLockHolder;
import app.prefs.ValueContract;

public class WakeLockManager {
    private final CallManagerApi callCounter;
    private final WifiManager.WifiLock wifiLock;
    private final PowerManager.WakeLock wakeLock;
    private final WakeLockHolder cpuKeeper;
    private final Context context;
    private final AppPreferences settings;
    /**
     * The Wi-Fi lock and CPU holder are acquired without an isHeld check, so this flag is what
     * stops a second acquireLocks from stacking them.
     */
    private boolean active = false;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CallBroadcastActions.talkCountChanged)) {
                updateLocks();
            } else if (intent.getAction().equals(ValueContract.valueUpdatedAction)) {
                String key = intent.getStringExtra("key");
                // During a call, the proximity lock is held only when screen lock is on and
                // keep-screen-on is off; any other combination releases it, which also pulses the
                // screen.
                if (key.equals("screenLock")) {
                    if (callCounter.getCallCount() > 0) {
                        if (settings.isScreenLockEnabled() && !settings.isKeepScreenOn())
                            acquireWakeLock();
                        else releaseWakeLock();
                    }
                } else if (key.equals("keepScreenOn")) {
                    if (callCounter.getCallCount() > 0) {
                        boolean eLock = settings.isScreenLockEnabled();
                        boolean eLockDelay = settings.isKeepScreenOn();
                        // With screen lock off neither branch runs, so a keepScreenOn change
                        // leaves the proximity lock as it was.
                        if (eLockDelay && eLock)
                            releaseWakeLock();
                        else if (!eLockDelay && eLock)
                            acquireWakeLock();
                    }
                }
            }
        }
    };

    public WakeLockManager(Context context, AppPreferences settings, CallManagerApi callCounter) {
        this.context = context;
        this.settings = settings;
        this.callCounter = callCounter;

        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A proximity lock turns the screen off while the sensor is covered, for example with the
        // phone at the ear.
        wakeLock = powerMgr.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "talkie:proximityLock");

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "talkie:wifiLock");
        cpuKeeper = new WakeLockHolder(context, getClass().getSimpleName());
    }

    private void acquireLocks() {
        if (active) return;

        acquireWakeLock();
        acquireWifiLock();
        active = true;
    }

    private void releaseLocks() {
        if (!active) return;

        releaseWakeLock();
        releaseWifiLock();
        active = false;
    }

    private void acquireWakeLock() {
        // Wake locks count references by default, so the isHeld check keeps a repeat call from
        // needing two releases.
        if (settings.isScreenLockEnabled()
                && !settings.isKeepScreenOn()
                && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    private void acquireWifiLock() {
        if (wifiLock != null) wifiLock.acquire();
        cpuKeeper.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock.isHeld())
            wakeLock.release();
        // The pulse runs even when no lock was held, so each release path turns the screen on, for
        // example after a call in which screen lock was disabled.
        pulseWakeLock();
    }

    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        cpuKeeper.release();
    }

    private void updateLocks() {
        if (callCounter.getCallCount() > 0)
            acquireLocks();
        else
            releaseLocks();
    }

    // Briefly wakes the screen up once the proximity lock is gone.
    private void pulseWakeLock() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and the immediate release means
        // it is not kept on afterwards.
        PowerManager.WakeLock wakeUpLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.FULL_WAKE_LOCK,
                "talkie:activeCallProcessor:wakeUpLock"
        );

        wakeUpLock.acquire();
        wakeUpLock.release();
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CallBroadcastActions.talkCountChanged);
        filter.addAction(ValueContract.valueUpdatedAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(screenReceiver, filter);

        // Applying the count now covers a call that is already in progress before any broadcast
        // arrives.
        updateLocks();
    }

    public void stop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(screenReceiver);
        // If the locks were never taken, active is false and nothing is released or pulsed.
        releaseLocks();
    }
}
