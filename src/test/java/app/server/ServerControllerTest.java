package app.server;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session3.CallSession;

/** Pausing the servers pauses the session's parts and resuming resumes them (DefaultSession.pause / destroy). */
@RunWith(RobolectricTestRunner.class)
public class ServerControllerTest {

    @Test
    public void pauseAndResumeReachThePartsInTheirOrder() {
        List<String> calls = new ArrayList<>();
        List<CallSession> parts = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            parts.add(new CallSession() {
                @Override public void pause() { calls.add("pause " + name); }
                @Override public void requestPeers() { calls.add("resume " + name); }
            });
        }
        ServerController servers = ServerFactory.createServers(RuntimeEnvironment.getApplication(), 1L, (byte) 1,
                null, null, null, null);
        servers.setDevices(new ArrayList(), parts);
        servers.pause();
        servers.resume();
        assertEquals(List.of("pause b", "pause a", "resume a", "resume b"), calls);
    }
}
