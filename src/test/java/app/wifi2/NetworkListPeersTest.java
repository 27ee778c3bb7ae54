package app.wifi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import app.ui.holders.MediaViewHolder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.ViewIds;
import app.settings.persist.ConfigRecord;
import talkie.core.LoopbackPeer;
import talkie.core.activities.main.CoreActivity;

/** With loopback enabled by the app's setting, played peers show by name in the Networks list and leave when silent. */
@RunWith(RobolectricTestRunner.class)
public class NetworkListPeersTest {

    /** The titles of the list's peer rows, once there are as many as expected (or after 15 s). */
    static List<String> peerRows(RecyclerView list, int expected) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            names.clear();
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (adapter.getItemViewType(p) == 2) {
                    RecyclerView.ViewHolder row = adapter.createViewHolder(list, 2);
                    adapter.bindViewHolder(row, p);
                    names.add(((MediaViewHolder) row).title.getText().toString());
                }
            }
            if (names.size() == expected) break;
            Thread.sleep(100);
        }
        names.sort(null);
        return names;
    }

    @Test
    public void playedPeersShowByNameAndLeaveWhenSilent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        LoopbackPeer.enableLoopbackOnly();
        ActivityController<CoreActivity> screen = Robolectric.buildActivity(CoreActivity.class).setup();

        try (LoopbackPeer ann = new LoopbackPeer("Ann"); LoopbackPeer bob = new LoopbackPeer("Bob")) {
            for (LoopbackPeer peer : new LoopbackPeer[]{ann, bob}) {
                LoopbackPeer.Packet reply = null;
                for (int i = 0; i < 100 && reply == null; i++) {
                    peer.announce();
                    reply = peer.receive(200);
                }
                // The app answers in its own presence format, from its own port and handle.
                assertNotNull(reply);
                assertEquals(1, reply.type);
                assertEquals(LoopbackPeer.appPort, reply.udpPort);
                assertNotEquals(peer.handle, reply.handle);
                ConfigRecord presence = LoopbackPeer.presence(reply);
                assertEquals(1, presence.params.state);
            }

            RecyclerView list = screen.get().findViewById(ViewIds.peerList);
            assertEquals(List.of("Ann", "Bob"), peerRows(list, 2));

            // A minute of silence later the presence check drops them.
            DateTimeUtils.setCurrentMillisOffset(120_000);
            try {
                assertEquals(List.of(), peerRows(list, 0));
            } finally {
                DateTimeUtils.setCurrentMillisSystem();
            }
        }
        screen.get().onExit();
        screen.pause().stop().destroy();
    }
}
