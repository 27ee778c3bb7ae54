package socket.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.store.ChatComponentFactory;
import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.messages.Challenge;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.peer.link.NetworkMessageLogger;
import talkie.kernel.database_room.ExtRoomDatabase;

/** A chat text goes from one device's store over a loopback socket into the other device's store. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendLoopbackTest {
    private static DeviceInfo device(long id, String name) {
        return new DeviceInfo() {
            public long getId() { return id; }
            public String getName() { return name; }
            public long getHandle() { return id * 11; }
        };
    }


    private static ChatRepository store(Context context, DeviceInfo... devices) {
        ExtRoomDatabase db = Room.inMemoryDatabaseBuilder(context, ExtRoomDatabase.class)
                .allowMainThreadQueries().build();
        DeviceRegistry registry = new DeviceRegistry() {
            public DeviceInfo findOrCreate(long handle, String name) { return null; }
            public DeviceInfo find(long id) {
                for (DeviceInfo d : devices) if (d.getId() == id) return d;
                return null;
            }
        };
        return ChatComponentFactory.create(context, db, registry).getRepository();
    }

    private static Peer peer(DeviceInfo user) {
        return new Peer() {
            public NetworkInfo2 getDevice() { return null; }
            public InetAddress getAddress() { return InetAddress.getLoopbackAddress(); }
            public int getPort() { return 0; }
            public int getVersion() { return 0; }
            public DeviceInfo getUser() { return user; }
            public byte getMajor() { return 0; }
            public byte getMinor() { return 0; }
            public int getFlags() { return 0; }
        };
    }

    @Test
    public void textSentToPeerIsStoredInItsChatWithTheSender() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo alice = device(1, "alice");
        DeviceInfo bob = device(2, "bob");
        ChatRepository aliceStore = store(context, alice, bob);
        ChatRepository bobStore = store(context, alice, bob);

        String aliceChat = aliceStore.resolveId("users:2");
        Challenge sent = aliceStore.addMessage(aliceChat, "hello bob", DateTime.now(), Challenge.SendStatus.Sending, alice);

        AtomicReference<Throwable> serverError = new AtomicReference<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread bobSide = new Thread(() -> {
                try (Socket s = server.accept()) {
                    new CommandProtocolReader(new NetworkMessageLogger(bobStore))
                            .handshake(s, new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()), peer(alice));
                } catch (Throwable e) {
                    serverError.set(e);
                }
            });
            bobSide.start();

            AtomicReference<String> outcome = new AtomicReference<>();
            ChallengeSession session = new ChallengeSession(peer(bob), sent, (byte) 1);
            session.setListener(new ChallengeSession.ChallengeListener() {
                public void onChallengeResult(ChallengeSession s, Challenge.ChallengeResult result) { outcome.set(result.name()); }
                public void onChallengeAccepted(ChallengeSession s) { outcome.set("accepted"); }
            });
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                session.perform(socket, new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
            }
            bobSide.join(5000);
            assertNull(serverError.get());
            assertEquals("accepted", outcome.get());
        }

        String bobChat = bobStore.resolveId("users:1");
        assertEquals(1, bobStore.getChatState(bobChat).totalMessages);
        List messages = bobStore.getMessages(bobChat, 0, 0);
        assertEquals(1, messages.size());
        Challenge received = (Challenge) messages.get(0);
        assertEquals("hello bob", received.getText());
        assertEquals(Challenge.SendStatus.Received, received.getStatus());
        assertEquals(1, received.getSender().getId());
        assertTrue(received.getMessageId() > 0);

        // The sender keeps its own copy, under the peer's chat.
        assertEquals("hello bob", ((Challenge) aliceStore.getMessages(aliceChat, 0, 0).get(0)).getText());
    }
}
