/*
 * Holds a wake lock while the transfer service reports at least one active transfer. start
 * registers a local broadcast receiver for the activated-transfers-changed event, and each such
 * event re-runs syncState. syncState compares the active count with the active flag and only
 * acquires or releases on a change between zero and non-zero. stop unregisters the receiver and
 * releases the lock if this instance still holds it.
 */
package app.filemonitor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.power.WakeLockHolder;

import app.transfer.EventNames;

import app.transfer.TransferService;

public class FileWatcher {
    private final Context context;
    private final TransferService counter;
    private final WakeLockHolder fileCache;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (EventNames.activatedTransfersChanged.equals(intent.getAction())) {
                FileWatcher.this.syncState();
            }
        }
    };
    /**
     * True only between a successful acquire and its release, so repeated events with the same
     * count never acquire or release twice.
     */
    private boolean active = false;

    public FileWatcher(Context context, TransferService counter) {
        this.context = context;
        this.counter = counter;
        // Creating the holder does not take the lock; it is first acquired in syncState.
        this.fileCache = new WakeLockHolder(context, "FilesAndFolders");
    }

    // Holds the lock only while at least one transfer is active.
    private void syncState() {
        if (this.counter.getActiveCount() > 0) {
            if (!this.active) {
                this.fileCache.acquire();
                this.active = true;
            }
        } else if (this.active) {
            this.fileCache.release();
            this.active = false;
        }
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(EventNames.activatedTransfersChanged);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, filter);
        // Syncs once right away, because transfers that became active before registration raise no
        // event here.
        syncState();
    }

    public void stop() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        // Checked so stop without a prior acquire, or a second stop, does not release a lock that
        // is not held.
        if (this.active) {
            this.fileCache.release();
            this.active = false;
        }
    }
}
