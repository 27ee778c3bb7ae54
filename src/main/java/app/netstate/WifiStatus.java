package app.netstate;

/**
 * State of the Wi-Fi link that NetworkTypeClassifier reads.
 */
public class WifiStatus {

    /**
     * True while the Wi-Fi interface is up but its network is not known.
     */
    public boolean networkUnknown;
}
