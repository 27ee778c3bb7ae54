/*
 * Picks an audio sample rate and frame size by walking a preference order chosen by freqMin and
 * returning the first rate that is in the allowed tier list and has a nonzero frame size.
 */
package audio2;

import codec.RateTables;

import java.util.Arrays;
import java.util.List;

public class RateSelector {

    private final RateTables rates;

    public RateSelector(RateTables rates) {
        this.rates = rates;
    }

    public RateConfig select(int freqMin, boolean isNarrowband, boolean isWideband) {
        List tiers = isNarrowband ? Arrays.asList(RateTables.NARROWBAND_RATES) : Arrays.asList(RateTables.STANDARD_RATES);

        final int[] testRates;

        // freqMin 2 to 4 prefer 48000 first, 1 prefers 16000 and 0 prefers 8000; any other value
        // gives an empty order, so null is returned.
        if (freqMin == 4 || freqMin == 3 || freqMin == 2) {
            testRates = new int[]{48000, 16000, 8000, 24000, 12000};
        } else if (freqMin == 1) {
            testRates = new int[]{16000, 8000, 48000, 12000, 24000};
        } else if (freqMin == 0) {
            testRates = new int[]{8000, 16000, 48000, 12000, 24000};
        } else {
            testRates = new int[0];
        }

        for (int freq : testRates) {
            if (tiers.contains(freq)) {
                int frameSize = this.rates.getFrameSize(freq, isWideband);
                // A frame size of 0 rejects this rate, so the next candidate is tried.
                if (frameSize != 0) {
                    return new RateConfig(freq, frameSize);
                }
            }
        }

        return null;
    }
}
