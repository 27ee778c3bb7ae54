/*
 * Holds one full-mode Wi-Fi lock that follows the wifiLock preference. register() starts listening
 * for local value-updated broadcasts and takes the lock at once if the preference is on. After
 * that, each broadcast naming the wifiLock key acquires or drops the lock to match. release()
 * stops listening and lets the lock go.
 */
package app.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.AppPreferences;
import app.prefs.ValueContract;

public class WifiLockHolder {
    private final Context context;
    private final AppPreferences preferences;
    private final WifiManager.WifiLock wifiLock;

    public WifiLockHolder(Context context, AppPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Wifi lock");
    }

    public void release() {
        // The isHeld check makes the lock release a no-op when nothing is held, and unregistering
        // is safe to repeat, so release() can be called more than once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    // Receiver réutilisable (une seule instance).
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ValueContract.valueUpdatedAction)) {
                String key = intent.getStringExtra("key");
                if (key.equals("wifiLock")) {
                    // The isHeld checks keep repeated broadcasts from acquiring twice or releasing
                    // a lock that is not held; broadcasts for other keys are ignored.
                    if (preferences.isWifiLockEnabled()) {
                        if (!wifiLock.isHeld()) wifiLock.acquire();
                    } else {
                        if (wifiLock.isHeld()) wifiLock.release();
                    }
                }
            }
        }
    };

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ValueContract.valueUpdatedAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        if (preferences.isWifiLockEnabled()) {
            // No isHeld check here: register() expects the lock to be free, as it is after
            // construction or after release().
            wifiLock.acquire();
        }
    }

}
