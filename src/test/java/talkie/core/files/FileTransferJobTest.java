package talkie.core.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import app.common.StringIds;
import app.common.ViewIds;
import talkie.core.LoopbackPeer;
import talkie.core.OnScreen;
import talkie.core.TalkieApplication;
import talkie.core.activities.main.CoreActivity;
import talkie.core.features.file_explorer.FileExplorerActivity;
import talkie.core.features.file_explorer.FileExplorerController;
import talkie.core.service_launcher.services.PrimaryService;
import talkie.core.service_launcher.services.SlaveService;

/**
 * Files between the app, started from its Application, and peers played on 127.0.0.1
 * in the app's own transfer wire format (offer, answer byte, then the files).
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferJobTest {
    private Application app;
    private CoreActivity main;
    private ActivityController<CoreActivity> screen;
    private ServiceController<PrimaryService> primary;

    @Before
    public void startTheApp() throws Exception {
        // Downloads inside external storage, as on a device; the FileProvider's roots of an
        // earlier test (its static cache) are dropped.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        LoopbackPeer.enableLoopbackOnly();
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TalkieApplication);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        screen = Robolectric.buildActivity(CoreActivity.class).setup();
        main = screen.get();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(SlaveService.class.getName())) {
                Robolectric.buildService(SlaveService.class, next).create().startCommand(0, 1);
            } else if (primary == null) {
                primary = Robolectric.buildService(PrimaryService.class, next).create().startCommand(0, 1);
            } else {
                primary.startCommand(0, 2);
            }
        }
    }

    /** The drawer's Exit ends the session, so no part of it hears the next test's transfers. */
    @After
    public void exit() {
        main.onExit();
        screen.pause().stop().destroy();
        primary.destroy();
        idle();
    }

    @Test
    public void twoFilesAndAFolderChosenInTheExplorerReachTwoDevicesWhole() throws Exception {
        File root = new File(FileExplorerController.EXTERNAL_STORAGE_PATH);
        byte[] a = write(new File(root, "a.txt"), 3000);
        byte[] b = write(new File(root, "b.bin"), 70000);
        byte[] c = write(new File(root, "album/c.jpg"), 20000);
        byte[] d = write(new File(root, "album/deep/d.txt"), 10);
        LoopbackPeer bob = online("bob");
        LoopbackPeer carol = online("carol");

        // The transfers list's "send to several devices" opens the explorer in its send mode.
        Fragment transfers = openTransfers();
        transfers.getView().findViewById(ViewIds.cancelAllButton).performClick();
        Activity explorer = Robolectric.buildActivity(FileExplorerActivity.class, nextActivity(main)).setup().get();
        row(explorer, "a.txt").performClick();
        row(explorer, "b.bin").performClick();
        row(explorer, "album").findViewById(ViewIds.itemCheckbox).performClick();
        waitFor(() -> explorer.findViewById(ViewIds.toolbarAction).getVisibility() == View.VISIBLE);
        explorer.findViewById(ViewIds.toolbarAction).performClick();
        idle();

        // The device picker lists both devices; both are chosen and the send confirmed.
        Activity picker = Robolectric.buildActivity(talkie.core._activities.people.DevicePickerActivity.class,
                nextActivity(main)).setup().get();
        View screen = picker.getWindow().getDecorView();
        waitFor(() -> OnScreen.find(screen, "bob") != null && OnScreen.find(screen, "carol") != null);
        OnScreen.tap(screen, "bob");
        OnScreen.tap(screen, "carol");
        OnScreen.tap(screen, "Send");

        for (LoopbackPeer peer : new LoopbackPeer[] {bob, carol}) {
            Map<String, byte[]> got = receiveOffer(peer, true);
            assertEquals(4, got.size());
            assertArrayEquals(a, got.get("a.txt"));
            assertArrayEquals(b, got.get("b.bin"));
            assertArrayEquals(c, got.get("album/c.jpg"));
            assertArrayEquals(d, got.get("album/deep/d.txt"));
        }
    }

    @Test
    public void anOfferFromThePeerOpensTheIncomingScreenWhereAcceptSavesAndDeclineAnswers() throws Exception {
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Talkie");
        byte[] kept = write(new File(saved, "note.txt"), 500);
        byte[] note = random(4000, 1);
        byte[] x = random(50000, 2);
        LoopbackPeer bob = online("bob");

        // A folder and a file offered: the incoming files screen opens; accept saves both, the
        // existing note.txt stays and the new one is saved beside it under a new name.
        LoopbackPeer.Packet offer = bob.connect(3);
        offer(offer.out, new String[] {"pics"}, new String[] {"note.txt"}, note.length + x.length);
        Activity incoming = incomingScreen();
        // Its row in the transfers list lists what is offered while it waits.
        RecyclerView rows = openTransfers().getView().findViewById(ViewIds.transfersList);
        transferRow(rows, 0).performClick();
        assertEquals(2, ((RecyclerView) shownDialog().findViewById(ViewIds.fileList)).getAdapter().getItemCount());
        incoming.findViewById(ViewIds.acceptButton).performClick();
        assertEquals(4, offer.in.readByte());
        offer.out.writeInt(4096);
        offer.out.writeLong(note.length + x.length);
        offer.out.writeByte(1);
        offer.out.writeInt(1);
        offer.out.writeUTF("pics");
        offer.out.writeByte(2);
        offer.out.writeInt(2);
        sendFile(offer, "pics/x.bin", x, 4096);
        sendFile(offer, "note.txt", note, 4096);
        waitFor(() -> saved.list().length == 3 && new File(saved, "pics/x.bin").length() == x.length);
        assertArrayEquals(kept, Files.readAllBytes(new File(saved, "note.txt").toPath()));
        assertArrayEquals(x, Files.readAllBytes(new File(saved, "pics/x.bin").toPath()));
        File beside = null;
        for (File f : saved.listFiles()) if (f.isFile() && !f.getName().equals("note.txt")) beside = f;
        assertArrayEquals(note, Files.readAllBytes(beside.toPath()));

        // One file offered and declined: the peer reads the decline answer.
        LoopbackPeer.Packet declined = bob.connect(3);
        declined.out.writeUTF("song.mp3");
        declined.out.writeLong(123);
        declined.out.writeShort(1);
        declined.out.flush();
        incomingScreen().findViewById(ViewIds.declineButton).performClick();
        assertEquals(5, declined.in.readByte());
    }

    @Test
    public void theScreenThatSavesAnOfferListsItsFolderAndFile() throws Exception {
        LoopbackPeer.Packet offer = online("bob").connect(3);
        offer(offer.out, new String[] {"pics"}, new String[] {"note.txt"}, 4500);
        // The save screen of the explorer (mode 1) for the offer the incoming screen shows.
        Intent offered = incomingScreen().getIntent();
        Activity save = Robolectric.buildActivity(FileExplorerActivity.class, new Intent(offered)
                .setClass(app, FileExplorerActivity.class).putExtra("mode", 1)
                .putExtra("requestId", offered.getIntExtra("transferId", -1))).setup().get();
        idle();
        RecyclerView items = save.findViewById(ViewIds.transferFileList);
        assertEquals(2, items.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(row, 1);
        assertEquals("note.txt", ((TextView) row.itemView.findViewById(ViewIds.itemTitle)).getText().toString());
    }

    @Test
    public void theTransfersListShowsProgressCancelsAndAFinishedRowOpensItsFile() throws Exception {
        LoopbackPeer bob = online("bob");
        Fragment transfers = openTransfers();
        RecyclerView rows = transfers.getView().findViewById(ViewIds.transfersList);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A file accepted from its row: the row shows the progress, its cancel button stops it.
        byte[] big = random(40000, 3);
        LoopbackPeer.Packet first = offerOne(bob, "big.bin", big.length);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        transferRow(rows, 0).findViewById(ViewIds.acceptButton).performClick();
        assertEquals(4, first.in.readByte());
        first.out.writeInt(1000);
        first.out.writeLong(big.length);
        chunk(first, big, 0, 1000);
        Thread.sleep(2100);
        chunk(first, big, 1000, 1000);
        waitFor(() -> "5%".equals(((TextView) transferRow(rows, 0).findViewById(ViewIds.transferPercent)).getText().toString()));
        transferRow(rows, 0).findViewById(ViewIds.cancelButton).performClick();
        first.out.write(big, 2000, 1000);
        first.out.flush();
        assertEquals(3, first.in.readByte());
        first.out.writeByte(4);
        first.out.flush();
        waitFor(() -> transferRow(rows, 0).findViewById(ViewIds.cancelButton).getVisibility() == View.GONE);

        // A file that arrives whole: its row opens the file in a viewer, and it is announced.
        byte[] small = random(300, 4);
        LoopbackPeer.Packet second = offerOne(bob, "small.txt", small.length);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Both rows show on the screen, one under the other.
        waitFor(() -> rows.getChildCount() == 2);
        transferRow(rows, 0).findViewById(ViewIds.acceptButton).performClick();
        assertEquals(4, second.in.readByte());
        second.out.writeInt(1000);
        second.out.writeLong(small.length);
        chunk(second, small, 0, small.length);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Talkie/small.txt");
        waitFor(() -> saved.length() == small.length
                && transferRow(rows, 0).findViewById(ViewIds.cancelButton).getVisibility() == View.GONE);
        assertArrayEquals(small, Files.readAllBytes(saved.toPath()));
        transferRow(rows, 0).performClick();
        RecyclerView files = shownDialog().findViewById(ViewIds.fileList);
        RecyclerView.ViewHolder file = files.getAdapter().createViewHolder(files, files.getAdapter().getItemViewType(0));
        files.getAdapter().bindViewHolder(file, 0);
        file.itemView.performClick();
        Intent view;
        // The incoming files screens the offers opened come first.
        do view = nextActivity(main); while (view.getComponent() != null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("small.txt"));

        // The finished and the stopped download each show their own notification, on a channel.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() >= 2);
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
            titles.add(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.toString(), titles.contains(app.getString(StringIds.openFileNotificationText)));
        assertTrue(titles.toString(), titles.contains(app.getString(StringIds.pendingNotificationText)));
    }

    // ---- the played peer: the other copy's side of the app's transfer format ----

    /**
     * Answers the app's next offer (stream 3) with 4 (accept) or 5 (decline); when accepted, reads
     * the folders and files the app sends (app.transfer3.FolderSender and FileTransfer) and
     * returns them by relative path. The offer's names are returned under "offer:" keys.
     */
    private static Map<String, byte[]> receiveOffer(LoopbackPeer peer, boolean accept) throws IOException {
        LoopbackPeer.Packet p;
        // Other streams the app opens (its profile fetch) are turned away.
        while ((p = peer.accept(20000)) != null && p.type != 3) p.socket.close();
        assertNotNull("no offer", p);
        // The info record follows the acknowledged header; the offer follows the record.
        DataInputStream in = p.in;
        DataOutputStream out = p.out;
        Map<String, byte[]> got = new TreeMap<>();
        String single = in.readUTF();
        long total = in.readLong();
        short kind = in.readShort();
        if (kind == 1) {
            got.put("offer:" + single, new byte[0]);
        } else {
            for (int n = in.readInt(), i = 0; i < n; i++, in.readLong()) got.put("offer:" + in.readUTF() + "/", new byte[0]);
            for (int n = in.readInt(), i = 0; i < n; i++, in.readLong()) got.put("offer:" + in.readUTF(), new byte[0]);
        }
        out.writeByte(accept ? 4 : 5);
        out.flush();
        int bufferSize = in.readInt();
        if (!accept) {
            p.socket.close();
            return got;
        }
        got.clear();
        if (kind == 1) {
            got.put(single, readFile(in, out, bufferSize));
        } else {
            in.readLong();
            int files = -1;
            int done = 0;
            while (files < 0 || done < files) {
                int op = in.readByte();
                if (op == 1) {
                    for (int n = in.readInt(), i = 0; i < n; i++) in.readUTF();
                } else if (op == 2) {
                    files = in.readInt();
                } else if (op == 4) {
                    out.writeByte(6);
                    out.flush();
                    String path = in.readUTF();
                    got.put(path, readFile(in, out, bufferSize));
                    done++;
                } else {
                    break;
                }
            }
        }
        p.socket.close();
        return got;
    }

    /** An offer of folders and files as app.transfer5.TransferTask writes it (sizes 0 but the total). */
    private static void offer(DataOutputStream out, String[] folders, String[] files, long total) throws IOException {
        out.writeUTF("");
        out.writeLong(total);
        out.writeShort(2);
        out.writeInt(folders.length);
        for (String folder : folders) {
            out.writeUTF(folder);
            out.writeLong(0);
        }
        out.writeInt(files.length);
        for (String file : files) {
            out.writeUTF(file);
            out.writeLong(0);
        }
        out.flush();
    }

    /** One file of a folder stream as app.transfer3.FolderSender and FileTransfer send it. */
    private static void sendFile(LoopbackPeer.Packet p, String path, byte[] data, int bufferSize) throws IOException {
        p.out.writeByte(4);
        p.out.flush();
        assertEquals(6, p.in.readByte());
        p.out.writeUTF(path);
        p.out.writeLong(data.length);
        for (int off = 0; off < data.length; off += bufferSize) {
            p.out.write(data, off, Math.min(bufferSize, data.length - off));
            p.out.flush();
            assertEquals(1, p.in.readByte());
            p.out.writeByte(5);
            p.out.flush();
        }
    }

    /** The incoming files screen the app opens for the offer now waiting. */
    private Activity incomingScreen() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().endsWith("IncomingFilesActivity"));
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** A one-file offer as app.transfer5.TransferTask writes it. */
    private static LoopbackPeer.Packet offerOne(LoopbackPeer peer, String name, long size) throws IOException {
        LoopbackPeer.Packet p = peer.connect(3);
        p.out.writeUTF(name);
        p.out.writeLong(size);
        p.out.writeShort(1);
        p.out.flush();
        return p;
    }

    /** One chunk of a file as app.transfer3.FileTransfer sends it, answered with 1 and followed by 5. */
    private static void chunk(LoopbackPeer.Packet p, byte[] data, int off, int len) throws IOException {
        p.out.write(data, off, len);
        p.out.flush();
        assertEquals(1, p.in.readByte());
        p.out.writeByte(5);
        p.out.flush();
    }

    /** The dialog the main screen shows last. */
    private android.app.Dialog shownDialog() {
        idle();
        DialogFragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        return shown.getDialog();
    }

    private static View transferRow(RecyclerView rows, int position) {
        idle();
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(position));
        rows.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One file as app.sync.FileTransfer reads it: length, then chunks each answered with 1. */
    private static byte[] readFile(DataInputStream in, DataOutputStream out, int bufferSize) throws IOException {
        byte[] data = new byte[(int) in.readLong()];
        for (int off = 0; off < data.length; ) {
            int len = Math.min(bufferSize, data.length - off);
            in.readFully(data, off, len);
            off += len;
            out.writeByte(1);
            out.flush();
            in.readByte();
        }
        return data;
    }

    // ---- the app's screens ----

    /** A peer that announced itself and got the app's answer. */
    private LoopbackPeer online(String name) throws Exception {
        LoopbackPeer peer = new LoopbackPeer(name);
        for (int i = 0; i < 20 && peer.appTcpPort == 0; i++) {
            peer.announce();
            peer.receive(500);
            idle();
        }
        assertTrue(peer.appTcpPort > 0);
        return peer;
    }

    private Fragment openTransfers() {
        main.findViewById(ViewIds.historyItem).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("Transfers");
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(ViewIds.fileList);
    }

    /** The row showing the given text, as the list's adapter binds it. */
    private static View row(Activity screen, String text) {
        idle();
        RecyclerView list = list(screen);
        RecyclerView.Adapter rows = list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(holder, i);
            if (shows(holder.itemView, text)) return holder.itemView;
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static Intent nextActivity(Activity from) {
        idle();
        Intent next;
        // The first start's EULA screen is left aside.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(next);
        } while (next.getComponent() != null && next.getComponent().getClassName().endsWith("EulaActivity"));
        return next;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.holds()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] random(int size, int seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    private static byte[] write(File file, int size) throws IOException {
        byte[] data = random(size, size);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }
}
