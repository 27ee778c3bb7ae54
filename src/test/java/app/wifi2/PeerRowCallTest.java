package app.wifi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.ViewIds;
import app.ui.holders.MediaViewHolder;
import talkie.core.LoopbackPeer;
import talkie.core.activities.main.CoreActivity;

/** A peer row shows the played peer's call request and its call action answers it, so the call starts. */
@RunWith(RobolectricTestRunner.class)
public class PeerRowCallTest {

    @Test
    public void rowCallActionStartsTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoopbackPeer.enableLoopbackOnly();
        CoreActivity main = Robolectric.buildActivity(CoreActivity.class).setup().get();

        try (LoopbackPeer ann = new LoopbackPeer("Ann")) {
            LoopbackPeer.Packet reply = null;
            for (int i = 0; i < 100 && reply == null; i++) {
                ann.announce();
                reply = ann.receive(200);
            }
            assertNotNull(reply);
            RecyclerView list = main.findViewById(ViewIds.peerList);
            assertEquals(List.of("Ann"), NetworkListPeersTest.peerRows(list, 1));

            // Ann asks for a call (stream 2, request 2) and waits for the answer.
            LoopbackPeer.Packet call = ann.connect(2);
            call.out.writeShort(2);
            call.out.flush();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView.Adapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (adapter.getItemViewType(p) == 2) {
                    MediaViewHolder row = (MediaViewHolder) adapter.createViewHolder(list, 2);
                    adapter.bindViewHolder(row, p);
                    // The loopback peer's row shows its waiting request: decline, no cancel.
                    assertEquals(View.VISIBLE, row.imageButton1.getVisibility());
                    assertEquals(View.GONE, row.imageButton2.getVisibility());
                    row.button.performClick();
                }
            }
            // The app accepts: byte 2, then the voice handshake.
            assertEquals(2, call.in.readByte());
            call.socket.close();
        }
        main.onExit();
    }
}
