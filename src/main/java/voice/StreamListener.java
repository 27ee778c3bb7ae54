package voice;

import java.net.InetAddress;

/**
 * A stream we receive: the peer's address and the format it sends in.
 */
public class StreamListener {
    public InetAddress address;
    public StreamEndpoint media;
}
