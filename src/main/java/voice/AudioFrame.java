package voice;

import java.net.InetAddress;

/**
 * Where one of our streams is sent: the peer's address, the id the peer gave in its handshake
 * header (its engine port), and which of our streams (media).
 */
public class AudioFrame {
    public InetAddress address;
    public int sessionId;
    public StreamEndpoint media;
}
