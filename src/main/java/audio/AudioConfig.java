package audio;

/**
 * Recording format for StreamsGenerator.configureStreams; outputChannels of 0 or less means no
 * Opus stream.
 */
public class AudioConfig {
    public final int sampleRate;
    public final int channelCount;
    public final int outputChannels;

    public AudioConfig(int sampleRate, int channelCount, int outputChannels) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.outputChannels = outputChannels;
    }
}
