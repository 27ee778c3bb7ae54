package audio2;

/**
 * Decoder output frame chosen by RateSelector.
 */
public class RateConfig {
    public final int sampleRate;
    public final int frameSizeSamples;
    public final int frameDurationMilliseconds;

    public RateConfig(int sampleRate, int frameSizeSamples) {
        this.sampleRate = sampleRate;
        this.frameSizeSamples = frameSizeSamples;
        this.frameDurationMilliseconds = frameSizeSamples * 1000 / sampleRate;
    }
}
