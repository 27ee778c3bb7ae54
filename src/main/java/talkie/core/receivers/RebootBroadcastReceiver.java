package talkie.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talkie.core.Bootstrap;

public class RebootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Boot startup is handed to the shared Bootstrap instance with the receiver's context.
        Bootstrap.instance.startOnBoot(context);
    }

}
