/*
 * Turns port-binding status flags into one logged event: each set flag adds a labelled segment
 * with the message of its paired error, and the joined text is logged under "Binding ports error".
 */
package talridex;

import app.config.ScreenTracker;
import app.net.ClientStatus;
import app.net.ServerStatus;

public class BindingErrorReporter {

    private final ScreenTracker logger;

    public BindingErrorReporter(ScreenTracker logger) {
        this.logger = logger;
    }

    /**
     * Each set flag needs its paired error to be non-null. Segments end in "; " and appear in the
     * order checked, and with no flag set an empty text is still logged.
     */
    public void reportBindingErrors(ClientStatus udpState, ServerStatus tcpState) {
        String errorText = "";

        if (tcpState.running) {
            errorText += "TCP socket not created: " + tcpState.error.getMessage() + "; ";
        }

        if (udpState.connected) {
            errorText += "UDP socket not created: " + udpState.connectError.getMessage() + "; ";
        }

        if (udpState.authenticated) {
            errorText += "Can't bound any UDP port: " + udpState.authError.getMessage() + "; ";
        }

        if (udpState.code != null) {
            errorText += "Can't bound UDP port #" + udpState.code + ": " + udpState.writeError.getMessage() + "; ";
        }

        if (udpState.ready) {
            errorText += "Multicast group not created: " + udpState.readError.getMessage() + "; ";
        }

        logger.logEvent("Binding ports error", errorText);
    }
}
