/*
 * Formats a time in the default zone as hours and minutes: 14:05 shows as "14:05", or as "2:05"
 * with no AM/PM when the device uses 12-hour time.
 */
package app.media;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class TimeFormatter {

public static String formatTime(DateTime dateTime, Context context) {
        String format = android.text.format.DateFormat.is24HourFormat(context) ? "H:mm" : "h:mm";
        return dateTime.withZone(DateTimeZone.getDefault()).toString(format);
    }
}
