/*
 * Mutable holder of the server's phase and ports, its endpoints and its port binding;
 * ServerController builds a new one for every transition. A fresh instance is Stopped with a
 * PortsNotBound binding over new statuses, and its endpoints stay null until assigned.
 */
package app.server;

import app.net.ClientStatus;
import app.net.ServerStatus;

public class ServerState {
    public Status status;
    public Endpoints endpoints;
    public PortBinding portBinding;

    public ServerState() {
        this.status = Status.stopped();
        this.portBinding = PortBinding.portsNotBound(
                new ClientStatus(), new ServerStatus());
    }

    /**
     * Only the restarting and starting statuses carry real ports; started, stopped and beginStop
     * use -1 for both.
     */
    public static class Status {
        public final ServerPhase phase;
        public final int port;
        public final int secondPort;

        private Status(ServerPhase phase, int port, int secondPort) {
            this.phase = phase;
            this.port = port;
            this.secondPort = secondPort;
        }

        public static Status restarting(int port, int secondPort) {
            return new Status(
                    ServerPhase.Restarting, port, secondPort);
        }

        public static Status started() {
            return new Status(
                    ServerPhase.Started, -1, -1);
        }

        public static Status starting(int port, int secondPort) {
            return new Status(
                    ServerPhase.Starting, port, secondPort);
        }

        public static Status stopped() {
            return new Status(
                    ServerPhase.Stopped, -1, -1);
        }

        public static Status beginStop() {
            return new Status(
                    ServerPhase.Stopping, -1, -1);
        }
    }

    /**
     * ServerController enters Starting only from onPortsRebound, Stopping only from stop, and
     * Started only on the host's restart event.
     */
    public enum ServerPhase {
        Stopped,
        Starting,
        Started,
        Stopping,
        Restarting
    }
}
