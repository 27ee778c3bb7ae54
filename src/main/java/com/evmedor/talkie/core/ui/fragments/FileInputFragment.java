/*
 * Presents an incoming file-send request taken from fileSessions' pending request, showing the
 * offered names and the sender. It alerts the user with a looping ringtone, optional vibration, a
 * wake lock and window flags that turn the screen on over the lock screen. If nothing is pending,
 * c().finish() is called and nothing else is built. The fragment attaches to the request's session
 * while building its view and detaches in `j`. `k` either finishes when the session is done or
 * resumes it if the orientation is unchanged and the explorer is not being opened. `n` stops every
 * alert and releases the wake lock.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.evmedor.talkie.core.FileExplorerActivity;
import com.evmedor.talkie.core.ViewIds;
import com.evmedor.talkie.core.transfer.request.info.FileInfo;
import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.core.device.Device;
import com.evmedor.talkie.core.core.preferences.Preferences;
import com.evmedor.talkie.core.ui.ScreenLayout;

import java.io.IOException;

/**
 * Show this fragment when file sending request received
 */

@SuppressWarnings("deprecation")
public class FileInputFragment extends Fragment {

    /**
     * Set in onCreateView to the fragment whose view was built most recently.
     */
    static FileInputFragment instance = null;
    /**
     * Null when no request was pending. `j` and `k` pass it to fileSessions as it is.
     */
    private Device request;
    private Handler handler = null;
    private DragingTab dragingTab = null;
    /**
     * Set by openFileExplorer so that `k` does not resume the session while the explorer is
     * launched.
     */
    private boolean openingExplorer;
    private MediaPlayer ringtonePlayer = null;
    private Vibrator vibrator = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * Orientation when the view was built. `k` compares it with the current one.
     */
    private boolean landscape;
    private String theme;

    private void startRingtone() {
        String uri = Preferences.getRingtonePath();
        // An empty path turns the ringtone off. If setup or prepare fails, the player is released
        // and nulled so start is skipped.
        if (uri.length() > 0) {
            ringtonePlayer = new MediaPlayer();
            try {
                ringtonePlayer.setDataSource(uri);
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringtonePlayer.setLooping(true);
                // Synchronous prepare: start may only run after it succeeds.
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

    private void stopRingtone() {
        // Only acts when startRingtone created and prepared a player.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }
    }

    private void startVibration() {
        // Start without a delay
        // Each element then alternates between vibrate, sleep, vibrate, sleep...
        long[] pattern = {0, 200, 500};

        vibrator = (Vibrator) c().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The '0' here means to repeat indefinitely
            // '0' is actually the index at which the pattern keeps repeating from (the start)
            // To repeat the pattern from any other point, you could increase the index, e.g. '1'
            vibrator.vibrate(pattern, 0);
        }
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }


    public void sendHandlerMessage() {
        // handler is null before the view is built, when no request was pending, and after `n`, so
        // the message is dropped in those cases.
        if (handler != null) {
            Message msg = new Message();
            // arg1 is set to 1 for MessageHandler.
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    }

    public void openFileExplorer() {
        // Set before launching so that the following `k` does not resume the session.
        openingExplorer = true;
        Intent i = new Intent(c(), FileExplorerActivity.class);
        startActivity(i);
        c().finish();
    }

    public void cancelAndFinish() {
        // Cancels the pending request in fileSessions before finishing.
        AppHolder.AppServices.fileSessions.cancelRequest(request);
        c().finish();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set even when the request turns out to be missing and the screen is finished.
        instance = this;

        View rootView = inflater.inflate(AppHolder.UiConfig.getFileInputLayout(), container, false);

        landscape = d().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        theme = Preferences.getTheme();
        ScreenLayout.applyScreenSettings(c().getWindowManager(), rootView, theme, landscape);


        // With no pending request, only finish runs. The inflated view is still returned.
        request = AppHolder.AppServices.fileSessions.getPendingRequest();
        if (request == null) {
            c().finish();
        } else {
            // This fragment stays attached to the request's session until `j` detaches it.
            AppHolder.AppServices.fileSessions.attach(request, this);

            handler = new MessageHandler();
            dragingTab = (DragingTab) rootView.findViewById(ViewIds.dragingTab);
            dragingTab.setOnTriggerListener(triggerListener);

            // In landscape the drag tab runs horizontally.
            if (landscape) {
                dragingTab.setVertical(false);
            }

            FileInfo info = AppHolder.AppServices.fileSessions.getFileInfo(request);
            // A single file shows its folder and name. Several files are listed from the info.
            if (info.getFileCount() == 1) {
                LinearLayout filesLayout = (LinearLayout) rootView.findViewById(ViewIds.folderAndFileNames);
                filesLayout.removeAllViews();
                ScreenLayout.addFileNames(info.getFolderName(), info.getFileName(), true, filesLayout, c());
            } else {
                LinearLayout filesLayout = (LinearLayout) rootView.findViewById(ViewIds.folderAndFileNames);
                filesLayout.removeAllViews();
                ScreenLayout.addFileNamesFromInfo(filesLayout, info, c());
            }

            TextView fromText = (TextView) rootView.findViewById(ViewIds.fileFrom);
            String fromString = fromText.getText().toString();
            // The layout text holds a DEVICE_NAME placeholder that is replaced with the sender's
            // name.
            fromString = fromString.replace("DEVICE_NAME", request.getUser().getName());
            fromText.setText(fromString);

            startRingtone();

            if (Preferences.isVibrationEnabled())
                startVibration();

            PowerManager pm = (PowerManager) c().getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on. It is acquired
            // with no timeout and held until `n`.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake up!");
            wakeLock.acquire();

            Window window = c().getWindow();
            // These flags keep the screen on and let the prompt appear over the keyguard while
            // this window is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


            ImageView avatarView = (ImageView) rootView.findViewById(ViewIds.avatarIcon);
            // The avatar view is optional in the layout. A null bitmap leaves the layout's default
            // image.
            if (avatarView != null) {
                Bitmap avatarBitmap = AppHolder.AppServices.imageLoader.loadBitmap(request.getUser().getAvatarId());
                if (avatarBitmap != null)
                    avatarView.setImageBitmap(avatarBitmap);
            }
        }


        return rootView;
    }

    @Override
    public void j() {
        // Detaches before the superclass call. request may be null here.
        AppHolder.AppServices.fileSessions.detach(request);
        super.j();
        // If the app is not in the foreground, the screen is closed instead of staying behind.
        if (!AppHolder.AppServices.inForeground) {
            c().finish();
        }
    }

    @Override
    public void k() {
        super.k();
        // For example, if the view was built in portrait and the device is now in landscape, the
        // comparison fails and the session is not resumed here.
        if (AppHolder.AppServices.fileSessions.isFinished(request)) {
            c().finish();
        } else if (!openingExplorer) {
            boolean currentOrientation = d().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (landscape == currentOrientation)
                AppHolder.AppServices.fileSessions.resume(request);
        }
    }


    @Override
    public void n() {
        // Cleared first, so any sendHandlerMessage call after this point is dropped.
        handler = null;

        stopRingtone();
        stopVibration();

        // wakeLock stays null when no request was pending.
        if (wakeLock != null) wakeLock.release();

        super.n();
    }

    /**
     * Built with this fragment and installed on dragingTab in onCreateView.
     */
    OnTriggerListener triggerListener = new TabTriggerListener(this);
}
