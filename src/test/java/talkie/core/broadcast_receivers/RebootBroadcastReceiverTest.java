package talkie.core.broadcast_receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.ContextCallbackHolder;
import app.services.ContextCallback;

@RunWith(RobolectricTestRunner.class)
public class RebootBroadcastReceiverTest {

    @Test
    public void bootCompletedReachesTheAppServicesHook() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Context> calls = new ArrayList<>();
        ContextCallbackHolder.appServices = new ContextCallback() {
            @Override
            public void onContextReady(Context context) {
                calls.add(context);
            }
        };

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
    }
}
