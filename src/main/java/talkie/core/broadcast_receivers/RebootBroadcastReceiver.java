package talkie.core.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.ContextCallbackHolder;

/**
 * A broadcast receiver that delegates the reboot notification to the app services.
 */
public class RebootBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Holds no logic of its own; reboot handling lives entirely in appServices.onContextReady.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ContextCallbackHolder.appServices.onContextReady(context);
    }
}
