package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPreferences;
import app.connection3.SessionBundle;
import app.connection3.SessionController;
import app.connection3.SessionFactory;
import app.connection3.SessionHandle;
import lifecycle.CacheListener;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheManagerTest {

    /** A session that records whether it was started and keeps the destroy listener it is given. */
    static class Session implements SessionController {
        boolean running;
        SessionListener destroyListener;

        public boolean isRunning() { return running; }
        public void stop() { }
        public void release(Object owner) { }
        public void setDestroyListener(SessionListener listener) { destroyListener = listener; }
        public boolean hasPendingHandles() { return false; }
        public SessionHandle acquireHandle(Object owner) { return new SessionHandle(null, null, null); }
        public void start3() { running = true; }
        public void releaseHandle(Object owner) { }
        public SessionBundle acquireSession(Object owner) { return null; }
    }

    @Test
    public void acquireWaitsForStartAndNewSessionWaitsForTheRetiredOne() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Session> made = new ArrayList<>();
        SessionFactory factory = new SessionFactory(null, null, null) {
            @Override
            public SessionController create(Context c, AppPreferences config) {
                Session s = new Session();
                made.add(s);
                return s;
            }
        };
        ResourceCacheManager cache = new ResourceCacheManager(factory, new CacheListener() {
            public void register(ResourceCache c) { }
            public void onChanged() { }
        }, context, false);

        // Not started: acquire gives nothing and makes no session.
        assertNull(cache.acquire("screen"));
        assertEquals(0, made.size());

        cache.acquireDirect("app");
        assertEquals(1, made.size());
        assertEquals(true, made.get(0).running);
        assertNotNull(cache.acquire("screen"));

        // Paused while running: the first is retired; the next one is made but not started until
        // the retired one is destroyed.
        cache.pause();
        assertNull(cache.acquire("screen"));
        cache.acquireDirect("app");
        assertEquals(2, made.size());
        assertEquals(false, made.get(1).running);
        made.get(0).destroyListener.onDestroyed(null);
        assertEquals(true, made.get(1).running);
    }
}
