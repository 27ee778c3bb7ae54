package voice;

/**
 * RTP Opus stream format; frameSize is in samples.
 */
public class StreamConfig extends StreamEndpoint {
    public int frameSize;

    public StreamConfig(int frameSize, int sampleRate, int channels) {
        this.frameSize = frameSize;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
