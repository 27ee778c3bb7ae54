package voice;

/**
 * RTP PCM stream format.
 */
public class StreamSource extends StreamEndpoint {
    public int bitsPerSample;

    public StreamSource(int bufferSize, int sampleRate, int channels, int bitsPerSample) {
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }
}
