package connection;

import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import app.session3.Session;
import tasks.TaskRunner;

/**
 * What a session is built on: its transport and protocol sides, the task runner its services
 * wrap their executor tasks with, and the engine session. The session factory reads the two
 * sides as transport/protocol, the service factory as network/peers; both names hold the same
 * objects.
 */
public class ConnectionParams {

    public final ConnectionTransport transport;
    public final ConnectionTransport network;
    public final ConnectionProtocol protocol;
    public final ConnectionProtocol peers;
    public final TaskRunner transfers;
    public final Session session;

    public ConnectionParams(ConnectionTransport transport, ConnectionProtocol protocol, TaskRunner transfers,
            Session session) {
        this.transport = network = transport;
        this.protocol = peers = protocol;
        this.transfers = transfers;
        this.session = session;
    }
}
