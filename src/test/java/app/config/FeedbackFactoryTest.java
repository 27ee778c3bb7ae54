package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.runtime.ProviderBundle;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFactoryTest {

    @Test
    public void toastsFromAnyThreadShowOnTheMainOneAndNotificationIdsComeFromTheSharedGenerator() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IdGenerator ids = new IdGenerator();
        final ProviderBundle providers = FeedbackFactory.create(context, true, ids);

        Thread worker = new Thread() {
            @Override
            public void run() {
                providers.resourceProvider.showText("from a worker", true);
            }
        };
        worker.start();
        worker.join();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        providers.resourceProvider.showText("on the main thread", false);
        assertEquals("on the main thread", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        assertEquals(1, providers.eventProvider.nextId());
        assertEquals(2, ids.next());
        assertEquals(3, providers.eventProvider.nextId());
    }
}
