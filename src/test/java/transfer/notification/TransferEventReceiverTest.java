package transfer.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import analytics.AnalyticsTracker;
import app.common.AppPreferences;
import app.common.StringIds;
import app.config.IdGenerator;
import app.config.NotificationHelper;
import app.config.ToastPresenter;
import app.transfer.EventNames;
import app.transfer.TransferService;
import app.transfer4.TransferItem;
import servicelauncher.ServiceNotification;
import talkie.core.activities.main.CoreActivity;

/** Each outcome of an upload the peer did not take shows the feedback its name says; an upload's end its own notification. */
@RunWith(RobolectricTestRunner.class)
public class TransferEventReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TransferItem item;

    @Test
    public void eachOutcomeShowsItsOwnFeedbackAndNotification() {
        TransferService transfers = (TransferService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {TransferService.class}, (p, m, a) -> m.getName().equals("getTransfer") ? item : null);
        NotificationHelper helper = new NotificationHelper(context, new IdGenerator());
        // The service notification creates the channel the transfer notifications post on.
        new ServiceNotification(helper, context, true, true, 1, "Talkie", CoreActivity.class);
        new TransferEventReceiver(context, transfers, new AnalyticsTracker(context, CoreActivity.class), helper,
                new ToastPresenter(context), new AppPreferences(context, false, false)).register();

        Object[][] declines = {
                {TransferItem.DeclineReason.Declined, StringIds.declinedMessage},
                {TransferItem.DeclineReason.NoAnswer, StringIds.downloadFailedMessage},
                {TransferItem.DeclineReason.NetworkProblem, StringIds.networkProblemMessage},
                {TransferItem.DeclineReason.IncorrectAnswer, StringIds.incorrectAnswerMessage},
        };
        for (Object[] decline : declines) {
            item = upload();
            item.uploadState = TransferItem.UploadState.RequestCancelled;
            item.declineReason = (TransferItem.DeclineReason) decline[0];
            assertEquals(context.getString((Integer) decline[1]), statusChanged(null));
        }
        item = upload();
        item.downloadState = TransferItem.DownloadState.RequestCancelled;
        item.cancelReason = TransferItem.CancelReason.Aborted;
        assertEquals(context.getString(StringIds.abortedMessage), statusChanged(null));

        item = upload();
        item.uploadState = TransferItem.UploadState.Uploaded;
        statusChanged(StringIds.uploadedNotificationText);
        item = upload();
        item.uploadState = TransferItem.UploadState.UploadingStopped;
        assertEquals(context.getString(StringIds.fileMissingMessage).replace("FILE_NAME", "/sdcard/a.txt"),
                statusChanged(StringIds.waitingNotificationText));
    }

    private static TransferItem upload() {
        List files = Collections.singletonList("/sdcard/a.txt");
        return new TransferItem(7, null, TransferItem.TransferDirection.Uploading, files, Collections.emptyList(), 10,
                new long[] {10}, new long[0]);
    }

    /** Broadcasts the item's change; returns the feedback shown, checks the notification posted. */
    private String statusChanged(Integer notificationTitle) {
        ShadowToast.reset();
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(EventNames.transferStatusChanged).putExtra("transferId", item.id));
        shadowOf(Looper.getMainLooper()).idle();
        if (notificationTitle != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = null;
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                if (title != null && title.toString().equals(context.getString(notificationTitle))) shown = n;
            }
            assertNotNull(shown);
            assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
