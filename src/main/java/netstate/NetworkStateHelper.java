package netstate;

import android.content.Context;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the network interfaces that are up. An interface that cannot be read is left out. The
 * context is not needed for that.
 */
public class NetworkStateHelper {
    public NetworkStateHelper(Context context) {
    }

    public List<NetworkInterface> getActiveInterfaces() {
        List<NetworkInterface> result = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                try {
                    if (ni.isUp()) {
                        result.add(ni);
                    }
                } catch (SocketException e) {
                }
            }
        } catch (SocketException | NullPointerException e) {
        }
        return result;
    }
}
