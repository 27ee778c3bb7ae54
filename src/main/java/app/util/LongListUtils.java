package app.util;

import java.util.List;

/** A list of Long sizes as the long[] an Intent extra carries. */
public final class LongListUtils {

    private LongListUtils() {
    }

    public static long[] toLongArray(List<Long> values) {
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
