package codec;

import java.util.Arrays;

/**
 * Sample rates the voice engine takes, and its frame and buffer sizes per rate (20 ms frames,
 * 10 ms on wideband links).
 */
public class RateTables {
    public static final Integer[] NARROWBAND_RATES = {8000, 16000};
    public static final Integer[] STANDARD_RATES = {8000, 12000, 16000, 24000, 48000};

    /** Samples per frame, or 0 when the rate is not supported. */
    public int getFrameSize(int sampleRate, boolean wideband) {
        if (!Arrays.asList(STANDARD_RATES).contains(sampleRate))
            return 0;
        return sampleRate / (wideband ? 100 : 50);
    }

    /** Samples per player buffer, or 0 when the rate is not supported. */
    public int getBufferQueueBufferSize(int sampleRate, boolean opus) {
        return getFrameSize(sampleRate, false);
    }
}
