/*
 * Handles media-button broadcasts during calls. On key-down of the headset hook, break, play,
 * pause or play-pause keys, it asks the call controller's ActionConstants for the active call and,
 * if there is one, passes it to handleMediaButton. The play and pause keys first switch audio to
 * the headset when one is connected. Key-up events, other keys, other actions and a missing key
 * event are ignored.
 */
package com.evmedor.talkie.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evmedor.talkie.calling.control.ActionConstants;
import com.evmedor.talkie.core.call.Call;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.AudioRoute;
import com.evmedor.talkie.core.core.HeadsetController;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) return;

            int action = event.getAction();

            // Only ACTION_DOWN is handled, so one press-and-release pair acts once.
            if (action == KeyEvent.ACTION_DOWN
                    && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    || event.getKeyCode() == KeyEvent.KEYCODE_BREAK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {

                ActionConstants ap = AppComponents.services.callController.getActions();
                Call call = ap.getActiveCall();

                if (call != null)
                {
                    // Play/pause keys switch the audio to the headset when it is available.
                    if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                        HeadsetController hsc = AppComponents.services.headsetController;

                        // The audio route changes before handleMediaButton, so the call action
                        // that follows runs with audio already on the headset.
                        if(hsc.isHeadsetConnected() == true) {
                            hsc.setAudioRoute(AudioRoute.Headset);
                        }
                    }

                    ap.handleMediaButton(call);

                }
            }
        }
    }
}
