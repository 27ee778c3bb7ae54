package app.credentials;

import android.content.Context;

import app.wifi.SecurityType;
import app.wifi.WifiNetwork;
import wifi.WifiConnector;

/**
 * Saves the network entered in CredentialDialog as a Wi-Fi configuration through WifiConnector.
 */
public class CredentialWriter {

    /**
     * Type index 0 is an open network; any other type is the password one, whose password the
     * dialog requires to have at least 8 characters. Returns false when the system refuses it.
     */
    public static boolean write(Context context, String name, int securityIndex, String password) {
        WifiNetwork network = new WifiNetwork();
        network.ssid = name;
        network.securityType = securityIndex == 0 ? SecurityType.NONE : SecurityType.PSK;
        return new WifiConnector(context).saveOrAddConfig(network, password) != null;
    }
}
