package talkie.core.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.call.CallManagerApi;
import app.call2.CallStatus;
import app.common.AppServices;
import app.common.StringIds;
import app.common.ViewIds;
import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.session5.Handshake;
import app.settings.ScreenState;
import app.ui.holders.MediaViewHolder;
import talkie.core.LoopbackPeer;
import talkie.core.activities.main.CoreActivity;
import talkie.core.activities.user_profile.UserProfileActivity;
import talkie.core.features.calls.activities.IncomingCallActivity;
import talkie.core.features.chats.activities.chat.ChatActivity;
import voice.AudioRouting;
import voice.StreamSource;

/**
 * Calls between the app, started from its Application, and another copy of it played on
 * 127.0.0.1 in the app's own call formats (call request and answer on stream 32, the codec
 * handshake, voice frames over UDP).
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /** Voice as both sides send it with the engine stand-in: frames of 20 ms of 16 kHz mono PCM. */
    private static final StreamSource VOICE = new StreamSource(320, 16000, 1, 0);

    private CoreActivity main;
    private CallManagerApi calls;
    private DeviceInfo bobUser;

    /** The user leaves through the drawer's Exit, which stops the session. */
    @After
    public void exit() {
        if (main != null) main.onExit();
    }

    @Test
    public void callFromTheChatMenuTalksAndHangingUpTellsThePeer() throws Exception {
        try (LoopbackPeer bob = new LoopbackPeer("Bob"); DatagramSocket voice = new DatagramSocket(0, LoopbackPeer.LOOPBACK)) {
            Activity chat = openChat(bob);
            assertTrue(shadowOf(chat).clickMenuItem(ViewIds.requestItem));
            assertEquals(CallStatus.OutRequest, calls.findRecord(bobUser));

            LoopbackPeer.Packet request = callRequest(bob);
            request.out.writeByte(2);
            assertNotNull(Handshake.negotiateReceiveFirst(request.in, request.out, voice.getLocalPort(), true, false,
                    peer(), VOICE, null));
            awaitStatus(CallStatus.Talking);
            assertTrue(voiceFlows(voice));

            // Hanging up tells the peer on a new connection: stream 32, subtype 3.
            assertTrue(shadowOf(chat).clickMenuItem(ViewIds.requestStateItem));
            LoopbackPeer.Packet end = callStream(bob);
            assertEquals(3, end.in.readInt());
            awaitStatus(CallStatus.None);
            // The app stops sending and gives the audio mode back.
            assertFalse(voiceFlows(voice));
            assertEquals(AudioManager.MODE_NORMAL, main.getSystemService(AudioManager.class).getMode());
        }
    }

    @Test
    public void declinedAndUnansweredCallsEndWithTheirMessages() throws Exception {
        try (LoopbackPeer bob = new LoopbackPeer("Bob")) {
            Activity chat = openChat(bob);

            // From Bob's profile (the chat's contact details): Bob declines.
            assertTrue(shadowOf(chat).clickMenuItem(ViewIds.contactDetailsItem));
            Intent details = shadowOf(chat).getNextStartedActivity();
            assertEquals(UserProfileActivity.class.getName(), details.getComponent().getClassName());
            Activity profile = Robolectric.buildActivity(UserProfileActivity.class, details).setup().get();
            profile.findViewById(ViewIds.addContactButton).performClick();
            callRequest(bob).out.writeByte(3);
            awaitStatus(CallStatus.None);
            assertToast(StringIds.callDeclinedMessage);

            // From the chat menu: Bob never answers, and a minute later the app gives up.
            assertTrue(shadowOf(chat).clickMenuItem(ViewIds.requestItem));
            LoopbackPeer.Packet request = callRequest(bob);
            DateTimeUtils.setCurrentMillisOffset(61_000);
            try {
                assertEquals(4, request.in.readByte());
                awaitStatus(CallStatus.None);
            } finally {
                DateTimeUtils.setCurrentMillisSystem();
            }
            assertToast(StringIds.noAnswerMessage);
        }
    }

    @Test
    public void voiceKeepsReachingThePeerAfterTheRouteIsSwitched() throws Exception {
        try (LoopbackPeer bob = new LoopbackPeer("Bob"); DatagramSocket voice = new DatagramSocket(0, LoopbackPeer.LOOPBACK)) {
            // The call action of Bob's row in the Networks list.
            meet(bob).button.performClick();
            LoopbackPeer.Packet request = callRequest(bob);
            request.out.writeByte(2);
            Handshake.negotiateReceiveFirst(request.in, request.out, voice.getLocalPort(), true, false, peer(), VOICE, null);
            awaitStatus(CallStatus.Talking);
            assertTrue(voiceFlows(voice));

            // The Networks screen's route menu: speaker, then back to the earpiece.
            AudioManager audio = main.getSystemService(AudioManager.class);
            assertTrue(shadowOf(main).clickMenuItem(ViewIds.speakerRouteItem));
            assertEquals(AudioRouting.AudioRoute.Speakerphone, calls.getLastEvent());
            assertTrue(audio.isSpeakerphoneOn());
            assertTrue(voiceFlows(voice));
            // Without a Bluetooth headset that route is refused.
            assertTrue(shadowOf(main).clickMenuItem(ViewIds.headsetRouteItem));
            assertEquals(AudioRouting.AudioRoute.Speakerphone, calls.getLastEvent());
            assertTrue(shadowOf(main).clickMenuItem(ViewIds.defaultRouteItem));
            assertEquals(AudioRouting.AudioRoute.Default, calls.getLastEvent());
            assertFalse(audio.isSpeakerphoneOn());
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
            assertTrue(voiceFlows(voice));
        }
    }

    @Test
    public void incomingCallScreenAnswersDeclinesAndClosesWhenThePeerGivesUp() throws Exception {
        try (LoopbackPeer bob = new LoopbackPeer("Bob"); DatagramSocket voice = new DatagramSocket(0, LoopbackPeer.LOOPBACK)) {
            meet(bob);

            // Sliding the start tab answers: the app accepts, negotiates and talks.
            LoopbackPeer.Packet request = ring(bob);
            slide(incomingScreen(), 0);
            assertEquals(2, request.in.readByte());
            assertNotNull(Handshake.negotiateSendFirst(request.in, request.out, voice.getLocalPort(), true, false,
                    peer(), VOICE, null));
            awaitStatus(CallStatus.Talking);
            assertTrue(voiceFlows(voice));
            // Bob hangs up as the app does (subtype 3).
            bob.connect(32).out.writeInt(3);
            awaitStatus(CallStatus.None);

            // Sliding the end tab sends the decline answer.
            request = ring(bob);
            slide(incomingScreen(), 1);
            assertEquals(3, request.in.readByte());
            awaitStatus(CallStatus.None);

            // Bob gives up before an answer: the screen closes.
            request = ring(bob);
            Activity screen = incomingScreen();
            request.out.writeByte(4);
            assertTrue(await(screen::isFinishing));
        }
    }

    // ---- the app and the played peer ----

    /** The app started as a user would, and Bob announced until his row shows in the Networks list. */
    private MediaViewHolder meet(LoopbackPeer bob) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoopbackPeer.enableLoopbackOnly();
        main = Robolectric.buildActivity(CoreActivity.class).setup().get();
        ScreenState scope = AppServices.errorSink.load(this);
        calls = scope.sessionInfo.callManager;
        bobUser = scope.theme.deviceRegistry.findOrCreate(bob.handle, bob.name);
        AppServices.errorSink.save(this);

        RecyclerView list = main.findViewById(ViewIds.peerList);
        MediaViewHolder row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            bob.announce();
            bob.receive(100);
            idle();
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (adapter.getItemViewType(p) == 2) {
                    row = (MediaViewHolder) adapter.createViewHolder(list, 2);
                    adapter.bindViewHolder(row, p);
                }
            }
        }
        assertNotNull(row);
        assertEquals("Bob", row.title.getText().toString());
        return row;
    }

    /** Bob's row opens the chat with him. */
    private Activity openChat(LoopbackPeer bob) throws Exception {
        meet(bob).itemView.performClick();
        idle();
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
    }

    /** The app's next connection on the call stream (32); others, such as its profile fetch, are closed. */
    private static LoopbackPeer.Packet callStream(LoopbackPeer bob) throws IOException {
        LoopbackPeer.Packet p = bob.accept(10000);
        while (p != null && p.type != 32) {
            p.socket.close();
            p = bob.accept(10000);
        }
        assertNotNull(p);
        return p;
    }

    /** The app's call request as the peer reads it: subtype 1, then the request short 2. */
    private static LoopbackPeer.Packet callRequest(LoopbackPeer bob) throws IOException {
        LoopbackPeer.Packet request = callStream(bob);
        assertEquals(1, request.in.readInt());
        assertEquals(2, request.in.readShort());
        return request;
    }

    /** Bob's call request, as the app's own HandshakeSession sends it. */
    private LoopbackPeer.Packet ring(LoopbackPeer bob) throws Exception {
        LoopbackPeer.Packet request = bob.connect(32);
        request.out.writeInt(1);
        request.out.writeShort(2);
        request.out.flush();
        awaitStatus(CallStatus.InRequest);
        return request;
    }

    /** The incoming call screen the app opened. */
    private static Activity incomingScreen() {
        idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(IncomingCallActivity.class.getName())) {
                return Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no incoming call screen");
    }

    /** A finger takes the tab's handle and slides it across the widget. */
    private static void slide(Activity screen, int tabIndex) {
        ViewGroup slide = screen.findViewById(ViewIds.slideToAnswer);
        View tab = slide.getChildAt(tabIndex);
        View handle = tab.findViewById(app.resources.ViewIds.handle);
        float x = tab.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = tab.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float to = tabIndex == 0 ? slide.getWidth() - 1 : 1;
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void awaitStatus(CallStatus expected) throws InterruptedException {
        await(() -> calls.findRecord(bobUser) == expected);
        assertEquals(expected, calls.findRecord(bobUser));
    }

    private static void assertToast(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits up to 5 s for the app's threads and main looper to bring the condition about. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Whether, once what was sent before has been read, a new voice frame arrives. */
    private static boolean voiceFlows(DatagramSocket voice) throws Exception {
        Thread.sleep(100);
        voice.setSoTimeout(5);
        try {
            while (true) voice.receive(new DatagramPacket(new byte[4096], 4096));
        } catch (SocketTimeoutException drained) {
        }
        try {
            return frame(voice).getLength() == VOICE.bufferSize * 2;
        } catch (SocketTimeoutException silent) {
            return false;
        }
    }

    private static DatagramPacket frame(DatagramSocket voice) throws IOException {
        voice.setSoTimeout(3000);
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        voice.receive(packet);
        return packet;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app as the played peer sees it, for the codec handshake. */
    private static Peer peer() {
        return new Peer() {
            public NetworkInfo2 getDevice() { return null; }
            public InetAddress getAddress() { return LoopbackPeer.LOOPBACK; }
            public int getId() { return 0; }
            public int getTcpPort() { return 0; }
            public DeviceInfo getUser() { return null; }
            public byte getMajor() { return 0; }
            public byte getMinor() { return 0; }
            public int getPort() { return 0; }
        };
    }
}
