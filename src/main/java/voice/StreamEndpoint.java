package voice;

/**
 * One audio stream's format: StreamSource for RTP PCM, StreamConfig for RTP Opus.
 */
public abstract class StreamEndpoint {
    /** Engine id of the local stream; 0 for a peer's stream. */
    public int id;
    public int sampleRate;
    public int channels;
    public int bufferSize;
    /** UDP port the peer sends this stream from. */
    public int sourcePort;
}
