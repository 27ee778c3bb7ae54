package talkie.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.call.CallManagerApi;

import app.common.AppServices;

import app.devices2.DeviceInfo;

import voice.AudioRouting;

/**
 * Reacts to media button broadcasts. A key-down of a headset or play/pause key picks an audio
 * route for the current call record, then hands that device to the call manager.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // Only key-down acts, so a press and release trigger once.
        if (action == KeyEvent.ACTION_DOWN) {
            if (!(event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    || event.getKeyCode() == KeyEvent.KEYCODE_BREAK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {

                return;
            }

            CallManagerApi callManager = AppServices.registry.getInstance(this).errorSink.callManager;

            DeviceInfo deviceInfo = callManager.getCurrentRecord();
            if (deviceInfo != null) {
                // Play, pause or play/pause while idle selects the Bluetooth headset route. The
                // hook or break key, or any of these keys while not idle, selects the default
                // route.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                        || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                        || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && callManager.isIdle()) {

                    callManager.postEvent(AudioRouting.AudioRoute.BluetoothHeadset);
                }
                else {
                    callManager.postEvent(AudioRouting.AudioRoute.Default);
                }

                // The route is chosen before the device is set.
                callManager.startCall(deviceInfo);
            }

            // Runs after every accepted key-down, even when there is no current record.
            AppServices.registry.unregister(this);
        }
    }
}
