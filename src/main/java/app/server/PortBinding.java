/*
 * Immutable record of where the server's port binding stands: a phase, the UDP client status and
 * the TCP server status. The two ports are set only while ports are being bound or unbound.
 * Instances come only from the static factories, and the bound and not-bound forms carry null
 * ports.
 */
package app.server;

import app.net.ClientStatus;
import app.net.ServerStatus;

public class PortBinding {

    public final BindingPhase phase;

    public final ClientStatus udpSettings;
    public final Integer firstPort;

    public final ServerStatus tcpSettings;
    public final Integer secondPort;

    private PortBinding(
        BindingPhase phase,
        Integer firstPort,
        ClientStatus udpSettings,
        Integer secondPort,
        ServerStatus tcpSettings) {

        this.phase = phase;
        this.firstPort = firstPort;
        this.udpSettings = udpSettings;
        this.secondPort = secondPort;
        this.tcpSettings = tcpSettings;
    }

    /**
     * Starts from fresh default statuses; the int ports are boxed into the Integer fields.
     */
    public static PortBinding bindingPorts(int port, int port2) {
        return new PortBinding(
                BindingPhase.BindingPorts,
                port, new ClientStatus(),
                port2,
                new ServerStatus());
    }

    public static PortBinding portsBound(
            ClientStatus settings,
            ServerStatus settings2) {

        return new PortBinding(
                BindingPhase.PortsBound,
                null, settings,
                null, settings2);
    }

    public static PortBinding portsNotBound(
            ClientStatus settings,
            ServerStatus settings2) {

        return new PortBinding(
                BindingPhase.PortsNotBound,
                null,
                settings,
                null,
                settings2);
    }

    /**
     * Produces the same PortsNotBound record as portsNotBound for the same arguments.
     * ServerController uses this form when the host reports onStart.
     */
    public static PortBinding portsReset(
            ClientStatus settings,
            ServerStatus settings2) {

        return new PortBinding(
                BindingPhase.PortsNotBound,
                null,
                settings,
                null,
                settings2);
    }

    /**
     * Keeps both ports and the statuses passed in, so the record shows what is being released.
     */
    public static PortBinding unbindingPorts(
        int port,
        ClientStatus settings,
        int port2,
        ServerStatus settings2) {

        return new PortBinding(
                BindingPhase.UnbindingPorts,
                port,
                settings,
                port2,
                settings2);
    }

    public enum BindingPhase {
        PortsNotBound,
        BindingPorts,
        PortsBound,
        UnbindingPorts
    }
}
