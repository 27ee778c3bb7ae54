/*
 * Builds one WifiDirectMonitor from the given dependencies at construction and returns that same
 * instance from every getMonitor call. The instance is typed as a CallSession, so callers drive it
 * through start, stop and requestPeers.
 */
package netmonitor;

import android.content.Context;

import app.network2.NetworkRegistry;
import app.network2.NetworkStateListener;
import app.peer.PeerStore;
import app.prefs.ValueContract;
import app.session3.CallSession;

public class WifiDirectMonitorFactory {
    private final WifiDirectMonitor monitor;

    public WifiDirectMonitorFactory(Context context,
                                    ValueContract config,
                                    NetworkStateListener listener,
                                    NetworkRegistry peerManager,
                                    PeerStore serviceStore) {
        this.monitor = new WifiDirectMonitor(context, config, listener, peerManager, serviceStore);
    }

    public CallSession getMonitor() {
        return monitor;
    }
}
