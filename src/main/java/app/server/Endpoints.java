package app.server;

/**
 * The two local ports once both listeners are bound (multicast connector, then socket acceptor),
 * as ServerController records them; HandshakeThread sends them to the peer in its info packet.
 */
public class Endpoints {
    public final int minSize;
    public final int maxSize;

    public Endpoints(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }
}
