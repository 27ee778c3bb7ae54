package app.call2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import app.call.CallContext;
import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;

@RunWith(RobolectricTestRunner.class)
public class CallStateTest {
    @Test
    public void incomingCallWaitsIsAnsweredTalksAndFinishes() {
        CallManager calls = new CallManager(RuntimeEnvironment.getApplication());
        DeviceInfo bob = device(7);
        Peer peer = peer(bob);

        assertTrue(calls.addCall(peer, CallContext.Direction.Incoming));
        assertFalse(calls.addCall(peer, CallContext.Direction.Incoming));

        calls.changeState(bob, CallContext.State.IncomingRequestWaitingAnswer);
        assertEquals(CallStatus.InRequest, calls.getCallStatus(bob));
        assertSame(bob, calls.peekIncoming());
        assertTrue(calls.isWaitingAnswer(bob));

        assertSame(peer, calls.changeState(bob, CallContext.State.Talking));
        assertEquals(CallStatus.Talking, calls.getCallStatus(bob));
        assertNull(calls.peekIncoming());
        assertEquals(1, calls.getActiveCount());

        // Finished is reached only through finishCall.
        assertNull(calls.changeState(bob, CallContext.State.Finished));
        assertEquals(CallStatus.Talking, calls.getCallStatus(bob));

        calls.finishCall(bob, CallContext.EndReason.FinishedWithOutgoingRequest, null, null);
        assertEquals(CallStatus.None, calls.getCallStatus(bob));
        assertEquals(0, calls.getActiveCount());
        assertEquals(0, calls.getCallCount());
        assertTrue(calls.addCall(peer, CallContext.Direction.Outgoing));
    }

    private static DeviceInfo device(long id) {
        return new DeviceInfo() {
            public long getId() { return id; }
            public String getName() { return "bob"; }
            public long getHandle() { return id; }
        };
    }

    private static Peer peer(DeviceInfo user) {
        return new Peer() {
            public NetworkInfo2 getDevice() { return null; }
            public InetAddress getAddress() { return InetAddress.getLoopbackAddress(); }
            public int getPort() { return 7400; }
            public int getVersion() { return 0; }
            public DeviceInfo getUser() { return user; }
            public byte getMajor() { return 0; }
            public byte getMinor() { return 0; }
            public int getFlags() { return 0; }
        };
    }
}
