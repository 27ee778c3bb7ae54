/*
 * Holds three locks created under one tag: a partial CPU wake lock, a dim-screen wake lock that
 * also turns the screen on when acquired, and a high-performance Wi-Fi lock. acquire() and
 * release() each check isHeld before acting, so repeated calls do not take or drop a lock twice.
 * Any exception is recorded to Crashlytics rather than thrown.
 */
package app.power;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WakeLockHolder {
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock cpuWakeLock;
    PowerManager.WakeLock screenWakeLock;

    public WakeLockHolder(Context context, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                tag);
        try {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void acquire() {
        try {
            // Locks are taken in CPU, screen, Wi-Fi order; an exception stops the remaining steps,
            // so locks taken before it stay held.
            if (!cpuWakeLock.isHeld()) {
                cpuWakeLock.acquire();
            }
            if (!screenWakeLock.isHeld()) {
                screenWakeLock.acquire();
            }
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void release() {
        try {
            if (cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
            if (screenWakeLock.isHeld()) {
                screenWakeLock.release();
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
