/*
 * Registers a broadcast receiver, passing flags value 2 when ApiLevel.isAtLeastT() is true and
 * using the two-argument overload otherwise; it returns what Context.registerReceiver returns.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverRegistrar extends androidx.core.content.a_2 {
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if(ApiLevel.isAtLeastT()) {
            int flag = 0;
            if(ApiLevel.isAtLeastT()) {
                flag = 2;
            }

            return context.registerReceiver(receiver, filter, flag);
        } else {
            return context.registerReceiver(receiver, filter);
        }
    }
}
