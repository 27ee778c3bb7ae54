/*
 * Drives the incoming-call screen for one call looked up by id. start wakes the screen, holds a
 * wake lock and listens for a local broadcast that ends the wait for an answer. It then closes at
 * once if no call was bound, and otherwise sets the title and avatar; release undoes the lock and
 * the listener. Every answer path goes through respond, which tells the call manager to start or
 * end the call and then closes the view. bindCall must run before start, since start needs the
 * context and the call.
 */
package ui.incomingcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.Process;

import imagecache.BitmapResult;
import imagecache.BitmapSource;

import app.call.CallBroadcastActions;
import app.call.CallManagerApi;

import app.profile2.ProfileStore;

import app.broadcast.LocalBroadcasts;

import app.labels.LabelResolver;

import androidx.palette.graphics.Palette;

import app.session4.SessionListener;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;

import app.media.DisplayUtils;

public class IncomingCallPresenter {
    private final CallScreenCallback view;
    private final DeviceRegistry callFactory;
    private final ProfileStore avatarSource;
    private final BitmapSource avatarLoader;
    private final CallManagerApi callController;
    private final SessionListener notifier;

    /**
     * Acquired in start and released in release; it stays null until start runs.
     */
    private PowerManager.WakeLock wakeLock;

    private Context context;

    /**
     * Null when no id was given; start closes the screen in that case.
     */
    private DeviceInfo call;

    public IncomingCallPresenter(
            CallScreenCallback view,
            DeviceRegistry callFactory,
            ProfileStore avatarSource,
            BitmapSource avatarLoader,
            CallManagerApi callController,
            SessionListener notifier
    ) {
        this.view = view;
        this.callFactory = callFactory;
        this.avatarSource = avatarSource;
        this.avatarLoader = avatarLoader;
        this.callController = callController;
        this.notifier = notifier;
    }

    /**
     * accept is the only caller passing true, while decline, dismissCall, endCall and missedCall
     * all end the call. The view is closed after either choice, so the screen never outlives an
     * answer.
     */
    private void respond(boolean accept) {
        if (accept) {
            callController.startCall(call);
        } else {
            callController.endCall(call);
        }

        view.close();
    }

    // Uses the cached avatar when ready, otherwise loads it in the background
    private void loadAvatar() {
        if (view == null) {
            return;
        }

        // The first load, with true, checks what is already available. If it is done and yields a
        // bitmap or a placeholder, the avatar and its colour are shown at once and no background
        // work starts.
        BitmapResult peek = avatarLoader.load(call.getId(), true);

        if (peek.done) {
            // A done result with a null bitmap falls back to the placeholder from peekPlaceholder.
            Bitmap holder = peek.bitmap != null ? peek.bitmap : avatarLoader.peekPlaceholder();

            if (holder != null) {
                view.setAvatar(holder);
                Palette.Swatch swatch = DisplayUtils.extractSwatch(holder, false);

                if (swatch != null) {
                    view.applyPalette(swatch);
                }

                return;
            }
        }

        // Otherwise the placeholder view is shown while the full load runs.
        view.clearAvatar();

        AsyncTask loader = new AsyncTask() {

            // Set on the worker thread in loadBitmap and read in showAvatar, which AsyncTask calls
            // on the main thread after doInBackground returns.
            Palette.Swatch swatch = null;

            @Override
            protected Object doInBackground(Object[] params) {
                return loadBitmap((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showAvatar((Bitmap) result);
            }

            protected Bitmap loadBitmap(Void... p) {
                // Lowers this pool thread's priority before the blocking load.
                Process.setThreadPriority(5);

                // The second load, with false, may do the slow work; a null bitmap then falls back
                // to getPlaceholder rather than the peek variant used above.
                BitmapResult result = avatarLoader.load(call.getId(), false);

                Bitmap holder = result.bitmap != null ?
                        result.bitmap :
                        avatarLoader.getPlaceholder();

                // The colour is extracted on the worker thread together with the load, keeping
                // both off the main thread.
                swatch = DisplayUtils.extractSwatch(holder, true);

                return holder;
            }

            protected void showAvatar(Bitmap b) {
                CallScreenCallback cv = view;

                if (cv == null) {
                    return;
                }

                cv.setAvatar(b);

                if (swatch != null) {
                    cv.applyPalette(swatch);
                }
            }
        };

        // Runs on the shared thread pool, so the load does not queue behind other AsyncTasks on
        // the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void decline() {
        respond(false);
    }

    public void accept() {
        respond(true);
    }

    public void dismissCall() {
        respond(false);
    }

    public void endCall() {
        respond(false);
    }

    public void bindCall(Context c, Long id) {
        context = c;
        if (id != null) {
            // With a null id, call keeps its previous value, which is null on a fresh presenter.
            call = callFactory.find(id);
        }
    }

    public void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Unregisters the receiver that start registered on the same local broadcast instance.
        LocalBroadcasts.getInstance(context).unregisterReceiver(callEndReceiver);
    }

    public void resumeCall() {
        // Closes the screen when the call's record is no longer active; otherwise the call is
        // removed from the session listener.
        if (!callController.isRecordActive(call)) {
            view.close();
            return;
        }
        notifier.onSessionRemoved(call);
    }

    public void pauseCall() {
        // The call is added to the session listener before the check, so it is added even when the
        // screen then closes.
        notifier.onSessionAdded(call);
        if (!callController.isRecordActive(call)) {
            view.close();
        }
    }

    public void start() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // These flags make acquiring the lock turn the screen on at full brightness; the string is
        // the lock's tag.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "talkie:incomingCallScreen:wakeUp");

        wakeLock.acquire();

        IntentFilter f = new IntentFilter();
        f.addAction(CallBroadcastActions.waitingAnswerFinished);
        LocalBroadcasts.getInstance(context)
                .registerReceiver(callEndReceiver, f);

        // The lock and receiver are set up before this check, so release still has them to undo
        // when the screen closes here.
        if (call == null) {
            view.close();
            return;
        }

        // The title comes from LabelResolver, using the call and the profile store.
        view.setTitle(LabelResolver.resolve(call, avatarSource));
        loadAvatar();
    }

    public void missedCall() {
        respond(false);
    }

    private BroadcastReceiver callEndReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(CallBroadcastActions.waitingAnswerFinished)) {
                return;
            }

            // A missing deviceId extra reads as -1, which matches only a call whose id is -1.
            long sessionId = intent.getLongExtra("deviceId", -1);

            // Broadcasts for other calls are ignored; only the end of the bound call's wait closes
            // this screen.
            if (call != null && call.getId() == sessionId) {
                view.close();
            }
        }
    };

    /**
     * Implemented by the screen; close ends it, and the other methods update its title, avatar and
     * background colour.
     */
    public interface CallScreenCallback {
        public void close();

        public void setTitle(String s);

        public void setAvatar(Bitmap b);

        public void clearAvatar();

        public void applyPalette(Palette.Swatch swatch);
    }
}
