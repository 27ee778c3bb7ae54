package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.audio.AudioRouterImpl;
import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.request.DefaultRequestHandler;
import app.session5.Handshake;
import engine.VoiceEngineStandIn;
import voice.AudioRouting;
import voice.StreamSource;

/**
 * A push-to-talk call through VoiceSession, the codec handshake and the request handler, with the
 * engine stand-in; the test plays the other device over loopback with the app's own handshake.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToTalkCallTest {
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = context.getSystemService(AudioManager.class);

    @Test
    public void talkSendsVoiceToThePortThePeerNamedUntilReleased() throws Exception {
        assertFalse(VoiceSession.nativeEngineLoaded);
        VoiceSession session = new VoiceSession(new VoiceEngineStandIn(context), new AudioRouter(audioManager));
        session.initialize();
        Peer peer = peer(loopback, 7400);

        try (DatagramSocket peerVoice = new DatagramSocket(0, loopback); ServerSocket server = new ServerSocket(0, 1, loopback)) {
            // The other device answers the handshake with its voice port as header and PCM only.
            FutureTask<Handshake.HandshakeResult> other = new FutureTask<>(() -> {
                try (Socket s = new Socket(loopback, server.getLocalPort())) {
                    return Handshake.negotiateSendFirst(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()),
                            peerVoice.getLocalPort(), true, false, peer(loopback, 7401), new StreamSource(320, 16000, 1, 0), null);
                }
            });
            new Thread(other).start();

            Handshake.HandshakeResult ours;
            try (Socket s = server.accept()) {
                // Pressing talk opens the recording slot the handshake offers.
                audio.AudioSessionController.Slot slot = session.acquireSlot(peer.getPort());
                ours = Handshake.negotiateReceiveFirst(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()),
                        slot.id, true, slot.options != null, peer, slot.stream, slot.options);
            }
            Handshake.HandshakeResult theirs = other.get(5, TimeUnit.SECONDS);
            assertNotNull(ours);
            assertNotNull(theirs);
            assertEquals(peerVoice.getLocalPort(), ours.session.sessionId);

            DefaultRequestHandler handler = new DefaultRequestHandler(session);
            assertTrue(handler.handle(peer, ours.config, ours.session));
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());

            // Voice reaches the port the other device named, from the port our header named, in
            // frames of the negotiated PCM buffer.
            peerVoice.setSoTimeout(2000);
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            peerVoice.receive(packet);
            assertEquals(theirs.session.sessionId, packet.getPort());
            assertEquals(((StreamSource) theirs.config.media).bufferSize * 2, packet.getLength());

            // Releasing ends the stream, stops sending and gives the audio mode back.
            handler.cancel(peer);
            assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
            peerVoice.setSoTimeout(300);
            int late = 0;
            try {
                while (late < 5) {
                    peerVoice.receive(packet);
                    late++;
                }
            } catch (SocketTimeoutException expected) {
            }
            assertTrue(late < 2);
        } finally {
            session.destroy();
        }
    }

    @Test
    public void routeChoice() {
        VoiceSession session = new VoiceSession(new VoiceEngineStandIn(context), new AudioRouter(audioManager));
        session.initialize();
        AudioRouterImpl router = new AudioRouterImpl(session, context);

        // No Bluetooth headset: the route is refused and stays as it was.
        router.setRoute(AudioRouting.AudioRoute.BluetoothHeadset);
        assertEquals(AudioRouting.AudioRoute.Default, router.getRoute());

        // During a call the speaker follows the chosen route.
        session.addStream(1, new voice.AudioFrame(), listener());
        router.setRoute(AudioRouting.AudioRoute.Speakerphone);
        assertEquals(AudioRouting.AudioRoute.Speakerphone, session.getRoute());
        assertTrue(audioManager.isSpeakerphoneOn());
        router.setRoute(AudioRouting.AudioRoute.Default);
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        session.destroy();
    }

    private voice.StreamListener listener() {
        voice.StreamListener listener = new voice.StreamListener();
        listener.address = loopback;
        listener.media = new StreamSource(320, 16000, 1, 0);
        return listener;
    }

    private static Peer peer(InetAddress address, int port) {
        return new Peer() {
            public NetworkInfo2 getDevice() { return null; }
            public InetAddress getAddress() { return address; }
            public int getPort() { return port; }
            public int getVersion() { return 0; }
            public DeviceInfo getUser() { return null; }
            public byte getMajor() { return 0; }
            public byte getMinor() { return 0; }
            public int getFlags() { return 0; }
        };
    }
}
