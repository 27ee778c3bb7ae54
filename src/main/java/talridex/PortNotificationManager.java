/*
 * Turns server state-change broadcasts into user notifications about port binding. The receiver
 * reads the current port binding and acts by phase. In the bound phase it reports errors and may
 * show a port-fallback notice; in the not-bound phase it reports errors and shows separate UDP and
 * TCP notices. Two id fields track what is on screen: the fallback notice and the UDP notice use
 * activeNotificationId, the TCP notice uses errorNotificationId, and each new notice cancels the
 * one in its slot. register starts listening, and unregister stops listening and removes both
 * notifications.
 */
package talridex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

import androidx.core.app.NotificationCompat;

import app.broadcast.LocalBroadcasts;
import app.common.ColorRes;
import app.common.StringIds;
import app.config.NotificationHelper;
import app.server.PortBinding;
import app.server.ServerEvents;

public class PortNotificationManager {

    private final Context context;
    private final BindingErrorReporter errorReporter;
    private final NotificationHelper notifier;
    private final ServerEvents binder;

    /**
     * Null when nothing is shown in that slot; otherwise it holds the id from notifier.nextId that
     * cancel2 later needs.
     */
    private Integer activeNotificationId;
    private Integer errorNotificationId;

    /**
     * Checks four of the status flags; a true result gates the error report in both notification
     * paths.
     */
    private boolean hasBindingErrors(PortBinding state) {
        return state.tcpSettings.running ||
                state.udpSettings.connected ||
                state.udpSettings.authenticated ||
                state.udpSettings.code != null;
    }

    public PortNotificationManager(Context context, BindingErrorReporter errorReporter, NotificationHelper notifier, ServerEvents binder) {
        this.context = context;
        this.errorReporter = errorReporter;
        this.notifier = notifier;
        this.binder = binder;
    }

    private void showBoundNotification(PortBinding state) {
        if (hasBindingErrors(state)) {
            errorReporter.reportBindingErrors(state.udpSettings, state.tcpSettings);
        }

        // Both slots are cleared first, so a bound state that needs no notice still removes any
        // earlier one.
        if (activeNotificationId != null) {
            notifier.cancel2(activeNotificationId);
            activeNotificationId = null;
        }

        if (errorNotificationId != null) {
            notifier.cancel2(errorNotificationId);
            errorNotificationId = null;
        }

        // A notice is shown only when a UDP code is set and the UDP retryCount is non-zero. For
        // example, code 40 and retryCount 41 put 40 into the unavailable text and 41 into the
        // fallback text, joined as "portText. contentText.".
        if (state.udpSettings.retryCount == 0 || state.udpSettings.code == null) {
            return;
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
        String portText = context.getString(StringIds.portUnavailableText).replace("[PORT-NUMBER]", "" + state.udpSettings.code);
        String contentText = context.getString(StringIds.portFallbackText).replace("[PORT-NUMBER]", "" + state.udpSettings.retryCount).replace("[APP-NAME]", appName);

        context.getApplicationInfo();
        String text = portText + ". " + contentText + ".";

        String summary = context.getString(StringIds.portNotificationTitle);
        Intent intent = new Intent();

        // An immutable PendingIntent wrapping an empty Intent is set as the tap action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(ColorRes.notificationIcon)
                .setContentTitle(summary)
                .setContentText(text)
                .setTicker(summary)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setOngoing(false)
                .setContentIntent(pendingIntent);

        // The new id is kept so a later state change or unregister can cancel this notice.
        activeNotificationId = notifier.nextId();
        notifier.show(activeNotificationId, notification.build());
    }

    private void showUnboundNotification(PortBinding state) {
        if (!hasBindingErrors(state)) {
            return;
        }

        errorReporter.reportBindingErrors(state.udpSettings, state.tcpSettings);

        ApplicationInfo appInfo = context.getApplicationInfo();

        String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
        String contentText = context.getString(StringIds.portsHintText);

        // A UDP retryCount of zero shows the UDP notice; the TCP check below is independent, so
        // both notices can appear together.
        if (state.udpSettings.retryCount == 0) {
            String title = context.getString(StringIds.udpNotBoundTitle);
            String message = context.getString(StringIds.udpNotBoundText).replace("[APP-NAME]", appName);
            String text = message + ". " + contentText + ".";

            // The old notice is cancelled before a fresh id replaces it.
            if (activeNotificationId != null) {
                notifier.cancel2(activeNotificationId);
            }

            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(ColorRes.notificationIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setOngoing(false)
                    .setContentIntent(pendingIntent);

            activeNotificationId = notifier.nextId();
            notifier.show(activeNotificationId, notification.build());
        }

        // Uses the second slot so the TCP notice does not replace the UDP one.
        if (state.tcpSettings.retryCount == 0) {
            String title = context.getString(StringIds.tcpNotBoundTitle);
            String message = context.getString(StringIds.tcpNotBoundText).replace("[APP-NAME]", appName);
            String text = message + ". " + contentText + ".";

            if (errorNotificationId != null) {
                notifier.cancel2(errorNotificationId);
            }

            Intent intent = new Intent();

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(ColorRes.notificationIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setOngoing(false)
                    .setContentIntent(pendingIntent);

            errorNotificationId = notifier.nextId();
            notifier.show(errorNotificationId, notification.build());
        }
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the state-change action is handled; phases other than the two below leave the
            // notifications as they are.
            if (intent.getAction().equals(ServerEvents.stateChangedAction)) {
                PortBinding state = binder.getState2().portBinding;
                if (state.phase == PortBinding.BindingPhase.PortsBound) {
                    showBoundNotification(state);
                }
                if (state.phase == PortBinding.BindingPhase.PortsNotBound) {
                    showUnboundNotification(state);
                }
            }
        }
    };

    /**
     * Synchronized with unregister so that registration and teardown do not interleave.
     */
    public synchronized void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServerEvents.stateChangedAction);
        LocalBroadcasts.getInstance(context).registerReceiver(eventReceiver, filter);
    }

    public synchronized void unregister() {
        LocalBroadcasts.getInstance(context).unregisterReceiver(eventReceiver);

        // Cancelling and nulling both slots leaves nothing on screen after unregistering.
        if (activeNotificationId != null) {
            notifier.cancel2(activeNotificationId);
            activeNotificationId = null;
        }

        if (errorNotificationId != null) {
            notifier.cancel2(errorNotificationId);
            errorNotificationId = null;
        }
    }
}
