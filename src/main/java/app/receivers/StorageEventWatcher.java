/*
 * Registers a receiver on the app-local broadcast bus for four AudioRouting actions, between calls
 * to register and unregister. On unregister it also cancels any notification whose id is held in
 * pendingId. The receiver, the filter's target and the notification state all live in fields, so
 * register and unregister must be called on the same instance, in that order.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import voice.AudioRouting;
import app.audio.AudioRoutingListener;
import app.broadcast.LocalBroadcasts;
import app.config.FeedbackSink;
import app.config.NotificationHelper;

public class StorageEventWatcher {

    private final ConfigHolder callback;
    private final Context context;
    private final NotificationHelper sink;
    private final FeedbackSink settings;
    /**
     * Null means there is no notification to cancel; unregister resets it to null so a second call
     * does not cancel again.
     */
    private Integer pendingId;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioRouting.ACTION_PRIMARY)
                    || intent.getAction().equals(AudioRouting.ACTION_SECONDARY)
                    || intent.getAction().equals(AudioRouting.ACTION_TERTIARY)) {
                return;
            }
            if (intent.getAction().equals(AudioRouting.ACTION_LAST)) {
                return;
            }
        }
    };

    public StorageEventWatcher(Context context, FeedbackSink settings,
                               AudioRoutingListener backupReceiver,
                               ConfigHolder callback, NotificationHelper sink) {
        this.context = context;
        this.settings = settings;
        this.callback = callback;
        this.sink = sink;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioRouting.ACTION_PRIMARY);
        filter.addAction(AudioRouting.ACTION_SECONDARY);
        filter.addAction(AudioRouting.ACTION_TERTIARY);
        filter.addAction(AudioRouting.ACTION_LAST);
        // register and unregister both look up LocalBroadcasts for the same context and pass the
        // same receiver object, which is what lets unregister remove this registration.
        LocalBroadcasts.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregister() {
        LocalBroadcasts.getInstance(context).unregisterReceiver(receiver);
        if (pendingId != null) {
            sink.cancel2(pendingId);
            pendingId = null;
        }
    }
}
