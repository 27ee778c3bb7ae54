/*
 * Builds an Intent that reuses an existing instance of the activity and closes those above it;
 * NEW_TASK allows launching from a non-activity context.
 */
package app.common;

import android.content.Context;
import android.content.Intent;

public abstract class Intents {
    public static Intent newClearHistoryIntent(Context context, Class activity) {
        Intent homeIntent = new Intent(context, activity);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return homeIntent;
    }
}
