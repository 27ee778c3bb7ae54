/*
 * Builds the chat notification: the title comes from LabelResolver, the collapsed text joins the
 * Challenge messages' texts, and an inbox style lists one line per Challenge. When the unread
 * count exceeds the list size, a "..." line and a summary containing that count are added. Sound
 * and vibration are set from AppPreferences.
 */
package app.notify;

import app.messages.Challenge;
import app.messages.ChatMessage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.List;

import app.common.AppPreferences;
import app.common.ColorRes;
import app.common.StringIds;
import app.devices2.DeviceInfo;
import app.labels.LabelResolver;
import app.profile2.ProfileStore;

public abstract class NotificationFactory {

    public static Notification buildNotification(DeviceInfo device, long count, List messages, PendingIntent pendingIntent, Context context, ProfileStore userProvider, AppPreferences settings) {
        String chatTitle = LabelResolver.resolveName(device, userProvider);

        StringBuilder generalText = new StringBuilder();
        // Only Challenge entries contribute text here and in the inbox loop below; other
        // ChatMessage types are skipped.
        for (ChatMessage m : (List<ChatMessage>) messages) {
            if (m instanceof Challenge) {
                Challenge message = (Challenge) m;
                // A newline goes between texts but not before the first one.
                if (generalText.length() != 0) generalText.append("\n");

                generalText.append(message.getText());
                // Caps the text at 200 characters plus "...", then stops; e.g. texts of 150 and 80
                // characters give 231, cut to 200 and ending at 203.
                if (generalText.length() > 200) {
                    generalText.setLength(200);
                    generalText.append("...");
                    break;
                }
            }
        }

        // Create the style with the recent messages
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Ends up holding the last Challenge's text in list order and is used as the ticker; it
        // stays empty if the list has no Challenge.
        String lastMessageText = "";

        for (ChatMessage m : (List<ChatMessage>) messages) {
            if (m instanceof Challenge) {
                Challenge message = (Challenge) m;
                style.addLine(message.getText());
                lastMessageText = message.getText();
            }
        }

        // If there are more messages than we can show, then add an overflow notice
        if (count > messages.size()) {
            style.addLine("...");
            String line1 = context.getText(StringIds.moreMessagesSummary).toString().replace("[NUMBER]", "" + count);

            style.setSummaryText(line1);
        }

        // Create notification

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "my_channel")
                .setSmallIcon(ColorRes.smallIcon)
                .setContentTitle(chatTitle)
                .setContentText(generalText.toString())
                .setTicker(lastMessageText)
                .setAutoCancel(true)
                .setStyle(style)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);

        String messageRingtone = settings.getMessageRingtone();
        // An empty ringtone string leaves the builder's sound unset.
        if (messageRingtone.length() > 0) {
            Uri uri = Uri.parse(messageRingtone);
            b.setSound(uri);
        }
        if (settings.isVibrationEnabled()) {
            // Android vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
            long[] vibratePattern = new long[]{0, 100, 200, 300};
            b.setVibrate(vibratePattern);
        }


        return b.build();
    }
}
