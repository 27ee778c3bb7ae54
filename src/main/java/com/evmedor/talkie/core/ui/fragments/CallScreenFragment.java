/*
 * Drives the incoming-call screen for the device that the call service reports as calling. The
 * fragment registers itself with that service and shows the device's address, name and avatar. It
 * offers a sliding or dragging control: the left handle answers and the other handle declines.
 * While shown, it rings, optionally vibrates, holds a wake lock and forces the screen on over the
 * lock screen, and the n override stops all of these. Answering or declining notifies the call
 * service and then finishes c().
 */
package com.evmedor.talkie.core.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmedor.talkie.common.DragingTab;
import com.evmedor.talkie.common.OnTriggerListener;
import com.evmedor.talkie.common.SlidingTab;
import com.evmedor.talkie.core.DrawableIds;
import com.evmedor.talkie.core.StringIds;
import com.evmedor.talkie.core.ViewIds;
import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.core.devices.Device;
import com.evmedor.talkie.core.core.preferences.Preferences;
import com.evmedor.talkie.core.ui.ScreenLayout;

import java.io.IOException;

public class CallScreenFragment extends Fragment {

    /**
     * Points at the fragment whose view was created most recently. The n override clears it only
     * while it still refers to itself, so a newer screen is not unset.
     */
    static CallScreenFragment instance = null;

    /**
     * The handler is created in onCreateView only when a calling device exists, and it is set back
     * to null in n. Until then, and afterwards, sendTimeoutMessage does nothing.
     */
    private Handler handler = null;
    private SlidingTab slidingTab = null;

    private MediaPlayer ringtonePlayer = null;

    private Vibrator vibrator = null;

    private String skinName;
    /**
     * Holds the orientation captured when the view was built; k compares it with the current
     * orientation before reporting a resume.
     */
    boolean landscape;

    private Device device;

    private PowerManager.WakeLock wakeLock;

    private OnTriggerListener triggerListener = new OnTriggerListener() {

        public void onTrigger(View v, int whichHandle) {
            if (whichHandle == OnTriggerListener.LEFT_HANDLE) {
                answerCall();
            } else {
                declineCall();
            }
        }

        public void onGrabbedStateChange(View v, int grabbedState) {
        }

    };

    private void playRingtone()
    {
        // An empty ringtone path means no ringing. If the player fails to load the file, it is
        // released and left null so that the start call below and stopRingtone both skip it.
        String snd = Preferences.getRingtonePath();
        if (snd.length() > 0) {
            ringtonePlayer = new MediaPlayer();
            try {
                ringtonePlayer.setDataSource(snd);
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                // Looping keeps the ringtone playing until stopRingtone runs.
                ringtonePlayer.setLooping(true);
                ringtonePlayer.prepare();
            } catch (IllegalStateException e) {
                ringtonePlayer.release();
                ringtonePlayer = null;
            } catch (IOException e) {
                ringtonePlayer.release();
                ringtonePlayer = null;
            }

            if (ringtonePlayer != null) {
                ringtonePlayer.start();
            }
        }
    }

    private void stopRingtone()
    {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }
    }

    private void startVibration()
    {
        // The pattern waits 0 ms, vibrates for 200 ms and pauses for 500 ms; a repeat index of 0
        // loops it until stopVibration cancels it.
        long[] pattern = new long[3];
        pattern[0] = 0;
        pattern[1] = 200;
        pattern[2] = 500;

        vibrator = (Vibrator) c().getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            vibrator.vibrate(pattern, 0);
        }
    }
    private void stopVibration()
    {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
    /**
     * The answer or decline goes to the call service first and c() is finished afterwards, so the
     * service learns the outcome before the screen goes away.
     */
    private void respondToCall(boolean isAnswer)
    {
        if (isAnswer) {
            AppHolder.AppServices.calls.answer(device);
        } else {
            AppHolder.AppServices.calls.decline(device);
        }
        c().finish();
    }

    /**
     * Posts a message with arg1 set to 1. The handler runs it on the thread that executed
     * onCreateView and finishes c() there.
     */
    public void sendTimeoutMessage()
    {
        if (handler != null) {
            Message msg = new Message();
            msg.arg1 = 1;

            handler.sendMessage(msg);
        }
    }

    public void answerCall() {
        respondToCall(true);
    }

    public void declineCall() {
        respondToCall(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;

        final View view = inflater.inflate(AppHolder.UiConfig.getCallScreenLayout(), container, false);
        landscape = d().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        skinName = Preferences.getSkinName();
        ScreenLayout.apply(c().getWindowManager(), view, skinName, landscape);

        device = AppHolder.AppServices.calls.getCallingDevice();

        // With no calling device, c() is finished and the rest of setup is skipped, including the
        // ringing, the vibration and the wake lock.
        if (device == null) {
            c().finish();
        } else {
            AppHolder.AppServices.calls.attachCallScreen(device, this);

            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (msg.arg1 == 1) {
                        c().finish();
                    }

                }
            };

            TextView title = (TextView)view.findViewById(ViewIds.deviceIp);
            if (title != null) title.setText(device.getIp());

            title = (TextView)view.findViewById(ViewIds.deviceName);
            if (title != null) title.setText(device.getInfo().getName());

            // The stock UI uses a SlidingTab whose handles are styled here. The custom UI uses a
            // DragingTab that needs only its orientation and the listener.
            if (!AppHolder.UiConfig.isCustomUi()) {

                slidingTab = (SlidingTab)view.findViewById(ViewIds.slidingTab);
                slidingTab.setOnTriggerListener(triggerListener);

                // In landscape the main layout turns horizontal and the tab turns vertical,
                // filling the height with no margins. The spacer box is hidden so the tab sits
                // beside the content.
                if (landscape) {

                    LinearLayout mainLayout = (LinearLayout)view.findViewById(ViewIds.mainLayout);
                    mainLayout.setOrientation(LinearLayout.HORIZONTAL);

                    slidingTab.setHorizontal(false);

                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 0, 0, 0);
                    slidingTab.setLayoutParams(lp);
                    LinearLayout emptyBox = (LinearLayout)view.findViewById(ViewIds.slidingTabEmptyField);
                    emptyBox.setVisibility(View.GONE);

                    slidingTab.a(DrawableIds.ic_jog_dial_answer, DrawableIds.jog_tab_target_green,
                            DrawableIds.jog_tab_bar_left_answer,
                            DrawableIds.jog_tab_left_answer);

                    slidingTab.setLeftHintText(StringIds.deviceCallScreen_Answer);

                    slidingTab.b(DrawableIds.ic_jog_dial_decline, DrawableIds.jog_tab_target_red,
                            DrawableIds.jog_tab_bar_right_decline,
                            DrawableIds.jog_tab_right_decline);

                    slidingTab.setRightHintText(StringIds.deviceCallScreen_Decline);

                } else {
                    slidingTab.a(DrawableIds.ic_jog_dial_answer, DrawableIds.jog_tab_target_green, DrawableIds.jog_tab_bar_left_answer, DrawableIds.jog_tab_left_answer);
                    slidingTab.setLeftHintText(StringIds.deviceCallScreen_Answer);

                    slidingTab.b(DrawableIds.ic_jog_dial_decline, DrawableIds.jog_tab_target_red, DrawableIds.jog_tab_bar_right_decline, DrawableIds.jog_tab_right_decline);
                    slidingTab.setRightHintText(StringIds.deviceCallScreen_Decline);
                }

            } else {

                DragingTab dragingTab = (DragingTab)view.findViewById(ViewIds.dragingTab);

                if (landscape) {
                    dragingTab.setVertical(false);
                }

                dragingTab.setOnTriggerListener(triggerListener);

            }

            playRingtone();

            if (Preferences.isVibrationEnabled()) {
                startVibration();
            }

            // power lock
            PowerManager pm = (PowerManager) c().getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on for the ring;
            // the lock is released in n.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake up!");
            wakeLock.acquire();

            // These window flags let the screen appear over the keyguard and stay on while the
            // call is waiting.
            Window window = c().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            // avatar icon
            ImageView avatarIcon = (ImageView)view.findViewById(ViewIds.avatarIcon);
            if (avatarIcon != null) {

                Bitmap avatar = AppHolder.AppServices.avatars.getAvatar(device.getInfo().getAvatarKey());
                if (avatar != null) {
                    avatarIcon.setImageBitmap(avatar);
                }

            }

        }

        return view;
    }

    /**
     * Tells the call service the screen is paused before calling the superclass. It then finishes
     * c() if the services have stopped or the call has closed in the meantime.
     */
    @Override
    public void j() {
        AppHolder.AppServices.calls.onScreenPaused(device);

        super.j();

        if (!AppHolder.AppServices.started || AppHolder.AppServices.calls.isCallClosed(device)) {
            c().finish();
        }
    }

    /**
     * Finishes c() when the call has closed. Otherwise it reports a resume to the call service
     * only when the orientation matches the one captured in onCreateView.
     */
    @Override
    public void k() {
        super.k();

        if (AppHolder.AppServices.calls.isCallClosed(device)) {
            c().finish();
        } else {
            boolean newLandscape = d().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            if (landscape == newLandscape) {
                AppHolder.AppServices.calls.onScreenResumed(device);
            }

        }

    }

    /**
     * Clears the handler first so sendTimeoutMessage stops posting. It then stops the ringtone and
     * vibration and releases the wake lock before calling the superclass.
     */
    @Override
    public void n() {
        handler = null;

        if (instance == this) {
            instance = null;
        }

        stopRingtone();
        stopVibration();

        if (wakeLock != null) {
            wakeLock.release();
        }

        super.n();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Sets the ROTATE flag in the shared flags store to false on every configuration change.
        AppHolder.AppServices.flags.set("ROTATE", false);
        c().onRetainNonConfigurationInstance();
    }

}
