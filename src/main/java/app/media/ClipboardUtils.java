/*
 * Puts text on the system clipboard as a plain-text clip, using the same text as the clip's label.
 */
package app.media;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardUtils {
    public static void copyToClipboard(CharSequence text, Context context) {
        ((ClipboardManager) context.getSystemService("clipboard"))
            .setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
