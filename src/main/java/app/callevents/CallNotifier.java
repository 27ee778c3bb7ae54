/*
 * Turns the end of a call into user feedback. Once register() is called, a local-broadcast
 * receiver waits for the call-ended action and looks up the finished call by its id. It then maps
 * the call's answer and outgoing results onto feedback messages, option toggling or a system
 * notification. The receiver reads the call manager and feedback toggler set by the constructor,
 * so register() belongs after construction, and unregister() must pair with it to stop delivery.
 * Tapping the aborted-call notification opens the recipient's profile screen.
 */
package app.callevents;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.call.CallBroadcastActions;
import app.call.CallContext;
import app.call.CallManagerApi;

import app.common.DrawableIds;
import app.common.StringIds;

import app.config.FeedbackSink;
import app.config.NotificationHelper;

import app.devices2.DeviceInfo;

import app.labels.LabelResolver;

import app.profile2.ProfileStore;

import talkie.core.activities.user_profile.UserProfileActivity;

public class CallNotifier {

    private BroadcastReceiver callEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in register() holds only callEnded, so this check just guards
            // against other actions reaching the receiver.
            if (!intent.getAction().equals(CallBroadcastActions.callEnded)) return;

            // A missing callId extra yields 0, which is still looked up; calls the manager returns
            // null for are ignored.
            int callId = intent.getIntExtra("callId", 0);
            CallContext callContext = callManager.getCallAt(callId);
            if (callContext == null) return;

            // The answer and outgoing results are checked independently, so one ended call can
            // trigger both a feedback action and a notification; results not listed fall to
            // default and do nothing.
            if (callContext.getAnswerResult() != null) {
                switch (callContext.getAnswerResult()) {
                    case NoAnswer:
                        feedbackToggler.showNoAnswer();
                        break;
                    case NetworkProblem:
                        feedbackToggler.disableOption();
                        break;
                    case IncorrectAnswer:
                        feedbackToggler.enableOption();
                        break;
                    case Declined:
                        feedbackToggler.showCallDeclined();
                        break;
                    default:
                        break;
                }
            }

            if (callContext.getOutgoingResult() != null) {
                switch (callContext.getOutgoingResult()) {
                    case NetworkProblem:
                        feedbackToggler.disableOption();
                        break;
                    // Only an aborted outgoing call produces a notification, addressed to the
                    // call's contact.
                    case Aborted:
                        showNotification(callContext.getContact());
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private final Context context;
    private final CallManagerApi callManager;
    private final ProfileStore profileStore;
    private final NotificationHelper notificationHelper;
    private final FeedbackToggler feedbackToggler;

    public CallNotifier(
            Context context,
            CallManagerApi callManager,
            FeedbackSink feedbackSink,
            ProfileStore profileStore,
            NotificationHelper notificationHelper) {
        this.context = context;
        this.callManager = callManager;
        this.profileStore = profileStore;
        this.notificationHelper = notificationHelper;
        this.feedbackToggler = new FeedbackToggler(feedbackSink);
    }

    /**
     * Public and static, so a notification can be built without a notifier instance. Ticker and
     * title both come from the aborted-call string, the body is the label resolved for the device,
     * and auto-cancel removes the notification once it is tapped.
     */
    public static Notification buildNotification(
            DeviceInfo device, PendingIntent pendingIntent, Context context, ProfileStore profileStore) {
        String ticker = (String) context.getText(StringIds.abortedCallTitle);
        String title = (String) context.getText(StringIds.abortedCallTitle);
        String text = LabelResolver.resolve(device, profileStore);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(DrawableIds.smallIcon)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) text)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
    }

    private void showNotification(DeviceInfo recipient) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("userId", recipient.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The data URI makes each recipient's intent distinct under Intent.filterEquals. Every
        // PendingIntent here uses request code 0, so without it the system would return the first
        // one, with its immutable userId extra, for every recipient.
        intent.setData(Uri.parse("http://" + recipient.getId()));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = buildNotification(recipient, pendingIntent, context, profileStore);

        // A fresh id for each notification keeps earlier aborted-call notifications instead of
        // replacing them.
        int id = notificationHelper.nextId();
        notificationHelper.show(id, notification);
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CallBroadcastActions.callEnded);
        LocalBroadcastManager.getInstance(context).registerReceiver(callEventReceiver, filter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(callEventReceiver);
    }
}
