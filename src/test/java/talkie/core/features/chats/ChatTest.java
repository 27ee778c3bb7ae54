package talkie.core.features.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.ViewIds;
import app.peer.PeerState;
import app.peer.PeerStore;
import app.settings.persist.ConfigRecord;
import app.settings.persist.ConfigSerializer;
import talkie.core.LoopbackPeer;
import talkie.core.OnScreen;
import talkie.core._activities.people.DevicePickerActivity;
import talkie.core.activities.main.CoreActivity;
import talkie.core.activities.others.share.ShareActivity;
import talkie.core.features.chats.activities.chat.ChatActivity;

/**
 * Chatting with a peer played on 127.0.0.1, from the app's own screens. The peer answers
 * the app's profile fetches, takes chat texts (command byte, then the text in writeUTF form,
 * acknowledged with 1) and sends its own the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CoreActivity> main;
    private LoopbackPeer peer;
    private Thread peerThread;
    private volatile boolean online = true;
    private volatile int onlineChanges;
    /** What the app sent the peer on its chat stream: "command:text". */
    private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
    /** Holds the peer's acknowledgement of a chat text while open. */
    private volatile CountDownLatch ackHeld = new CountDownLatch(0);

    @Before
    public void startAppWithPeer() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        LoopbackPeer.enableLoopbackOnly();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onlineChanges++;
            }
        }, new IntentFilter(PeerStore.USER_ONLINE_CHANGED));
        main = Robolectric.buildActivity(CoreActivity.class).setup();
        peer = new LoopbackPeer("Bob");
        peerThread = new Thread(this::playPeer);
        peerThread.start();
    }

    @After
    public void stop() throws Exception {
        peerThread.interrupt();
        peerThread.join(5000);
        peer.close();
        main.get().onExit();
        main.pause().stop().destroy();
    }

    /** Announces itself while online and answers the app's connections. */
    private void playPeer() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (online) peer.announce();
                peer.receive(50);
                LoopbackPeer.Packet p = peer.accept(250);
                if (p == null) continue;
                if (p.type == 1) {
                    // The profile stream: version 1, no values.
                    p.out.writeInt(1);
                    p.out.writeInt(0);
                } else if (p.type == 0) {
                    byte command = p.in.readByte();
                    String text = p.in.readUTF();
                    texts.add(command + ":" + text);
                    ackHeld.await();
                    p.out.writeByte(1);
                }
                p.out.flush();
                p.socket.close();
            } catch (IOException e) {
                // A connection the app dropped; the next one is served.
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The peer sends a chat text on its own connection, as the app's ChallengeSession does. */
    private void peerSays(String text) throws IOException {
        peerSays(1, text);
    }

    /** Command 1 is a text to this device, 2 a text to everyone on the network. */
    private void peerSays(int command, String text) throws IOException {
        LoopbackPeer.Packet c = peer.connect(0);
        c.out.writeByte(command);
        c.out.writeUTF(text);
        c.out.flush();
        assertEquals(1, c.in.readByte());
        c.socket.close();
    }

    /** The peer announces that it went offline. */
    private void peerLeaves() throws Exception {
        online = false;
        ConfigRecord record = new ConfigRecord();
        record.mode = LoopbackPeer.VERSION;
        record.enabled = true;
        record.params = new PeerState();
        record.params.lastSeenId = (int) (peer.handle >>> 33);
        peer.send(1, ConfigSerializer.serialize(record));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(String what, Callable<T> probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static Intent started(Activity from, Class<?> screen) {
        idle();
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + screen.getName());
    }

    /** The rows a list shows, laid out at full height: the texts of each row's TextViews joined by '|'. */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            rows.add(row.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString().replace('\u00A0', ' ').trim();
            if (!text.isEmpty()) row.append(row.length() > 0 ? "|" : "").append(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), row);
        }
    }

    private static boolean anyRow(RecyclerView list, String... parts) {
        for (String row : rows(list)) {
            boolean all = true;
            for (String part : parts) all &= row.contains(part);
            if (all) return true;
        }
        return false;
    }

    private RecyclerView chatList() {
        main.get().findViewById(ViewIds.messagesItem).performClick();
        idle();
        return main.get().findViewById(ViewIds.recyclerView);
    }

    /** The chat list's add item, the device picker, the peer tapped there: the peer's chat opens. */
    private ActivityController<ChatActivity> openChatThroughAddItem() throws Exception {
        chatList();
        Toolbar toolbar = main.get().findViewById(ViewIds.toolbar);
        assertNotNull(await("add item", () -> toolbar.getMenu().findItem(ViewIds.actionAdd)));
        assertTrue(toolbar.getMenu().performIdentifierAction(ViewIds.actionAdd, 0));
        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(DevicePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        ActivityController<DevicePickerActivity> picker = Robolectric.buildActivity(DevicePickerActivity.class, pick.intent).setup();
        View screen = picker.get().getWindow().getDecorView();
        await("the peer in the picker", () -> OnScreen.find(screen, "Bob"));
        OnScreen.tap(screen, "Bob");
        assertTrue(picker.get().isFinishing());
        shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());

        return Robolectric.buildActivity(ChatActivity.class, started(main.get(), ChatActivity.class)).setup();
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(ViewIds.messageInput)).setText(text);
        chat.findViewById(ViewIds.sendButton).performClick();
    }

    private static RecyclerView messages(ChatActivity chat) {
        return chat.findViewById(ViewIds.messageList);
    }

    @Test
    public void addItemOpensThePickerAndThePickedPeersChat() throws Exception {
        ChatActivity chat = openChatThroughAddItem().get();
        assertEquals("Bob", chat.getSupportActionBar().getTitle().toString());
        assertTrue(chat.findViewById(ViewIds.messageInput).isEnabled());
    }

    @Test
    public void typedMessagesReachThePeerAndShowAsSent() throws Exception {
        ChatActivity chat = openChatThroughAddItem().get();
        ackHeld = new CountDownLatch(1);
        type(chat, "hello Bob");
        assertEquals("1:hello Bob", await("the peer gets 1:hello Bob", texts::poll));
        await("pending until acknowledged", () -> anyRow(messages(chat), "hello Bob|Status pending"));
        ackHeld.countDown();
        await("then sent", () -> anyRow(messages(chat), "hello Bob|Sent message title"));

        type(chat, "   ");
        type(chat, " second ");
        assertEquals("1:second", await("the peer gets 1:second", texts::poll));
        await("both shown as sent", () -> anyRow(messages(chat), "second|Sent message title"));
        assertEquals(2, rows(messages(chat)).stream().filter(r -> r.contains("Sent message title")).count());
        assertEquals(null, texts.poll(500, TimeUnit.MILLISECONDS));
    }


    @Test
    public void peerMessagesShowInTheChatListWithUnreadCountAndNotification() throws Exception {
        RecyclerView list = chatList();
        awaitPeerOnline();
        peerSays("hi there");
        peerSays("are you there?");

        // The row: unread count, time, name, last text.
        await("unread row", () -> anyRow(list, "Bob|are you there?"));
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("2|"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = await("notification", () -> chatNotification(notifications));
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[hi there, are you there?]",
                java.util.Arrays.toString(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        // Opening the row shows both, clears the count and the notification.
        ChatActivity chat = openRow(list);
        await("both in the chat", () -> anyRow(messages(chat), "hi there|Bob") && anyRow(messages(chat), "are you there?|Bob"));
        await("read", () -> !rows(list).get(0).startsWith("2|"));
        assertEquals(null, chatNotification(notifications));
    }

    @Test
    public void messagesAreThereAfterTheAppRestarts() throws Exception {
        ActivityController<ChatActivity> open = openChatThroughAddItem();
        type(open.get(), "before the restart");
        assertEquals("1:before the restart", await("the peer gets 1:before the restart", texts::poll));
        await("sent", () -> anyRow(messages(open.get()), "before the restart|Sent message title"));
        open.pause().stop().destroy();
        peerSays("a reply");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification old = await("notification", () -> chatNotification(notifications));

        main.get().onExit();
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(CoreActivity.class).setup();

        RecyclerView list = chatList();
        await("the chat listed", () -> anyRow(list, "Bob|a reply"));
        for (ChatActivity chat : new ChatActivity[]{openRow(list),
                Robolectric.buildActivity(ChatActivity.class, shadowOf(old.contentIntent).getSavedIntent()).setup().get()}) {
            await("both messages", () -> anyRow(messages(chat), "before the restart|Sent message title")
                    && anyRow(messages(chat), "a reply|Bob"));
        }
    }

    @Test
    public void sendToAPeerThatLeftIsMarkedFailedAndTold() throws Exception {
        ChatActivity chat = openChatThroughAddItem().get();
        int seen = onlineChanges;
        peerLeaves();
        await("peer gone", () -> onlineChanges > seen);

        type(chat, "anyone?");
        await("failed", () -> anyRow(messages(chat), "anyone?|Send failed notice"));
        assertEquals("Send failed notice", ShadowToast.getTextOfLatestToast());
        assertEquals(null, texts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void textSharedFromAnotherAppReachesTheChosenPeer() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, ShareActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertTrue(share.isFinishing());

        ActivityController<DevicePickerActivity> picker = Robolectric.buildActivity(DevicePickerActivity.class,
                started(share, DevicePickerActivity.class)).setup();
        View screen = picker.get().getWindow().getDecorView();
        await("the peer in the picker", () -> OnScreen.find(screen, "Bob"));
        OnScreen.tap(screen, "Bob");
        picker.get().findViewById(ViewIds.sortButton).performClick();
        assertTrue(picker.get().isFinishing());

        assertEquals("1:shared words", await("the peer gets 1:shared words", texts::poll));
        RecyclerView list = chatList();
        await("in the chat", () -> anyRow(list, "Bob|shared words"));
    }

    @Test
    public void aNetworkChatMenuHoldsOnlyNetworkChatItems() throws Exception {
        RecyclerView list = chatList();
        awaitPeerOnline();
        peerSays(2, "to everyone");
        await("the network chat", () -> anyRow(list, "lo|to everyone") && list.isShown());
        ChatActivity chat = openRow(list);
        Toolbar toolbar = chat.findViewById(ViewIds.toolbar);
        Menu menu = await("its menu", () -> toolbar.getMenu().size() > 0 ? toolbar.getMenu() : null);
        assertEquals("lo", chat.getSupportActionBar().getTitle().toString());
        // Delete and export; no contact items such as Take photo, which need a contact.
        assertEquals(2, menu.size());
        assertNull(menu.findItem(ViewIds.takePhotoItem));
        assertTrue(menu.performIdentifierAction(ViewIds.deleteChatItem, 0));
        // The chat list then shows its empty view.
        await("deleted", () -> rows(messages(chat)).isEmpty() && !list.isShown());
    }

    /** Taps the first row the list shows. */
    private static void tapRow(RecyclerView list) {
        rows(list);
        list.getChildAt(0).performClick();
        idle();
    }

    private static Notification chatNotification(NotificationManager notifications) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            Intent open = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (open != null && open.getComponent() != null
                    && ChatActivity.class.getName().equals(open.getComponent().getClassName())) return n;
        }
        return null;
    }

    private ChatActivity openRow(RecyclerView list) {
        tapRow(list);
        return Robolectric.buildActivity(ChatActivity.class, started(main.get(), ChatActivity.class)).setup().get();
    }

    private void awaitPeerOnline() throws Exception {
        await("peer online", () -> onlineChanges > 0);
    }
}
