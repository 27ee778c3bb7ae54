/*
 * Static helpers give three-way results of -1, 0 or 1 for ints and longs, a null check that throws
 * with the caller's message, and one shared NaturalOrder comparator instance.
 */
package app.compare;

import ordering.ComparatorFunction;

public abstract class Comparisons {
    public static int compareInt(int i1, int i2) {
        // Comparing directly avoids i1 - i2, which overflows, for example for Integer.MIN_VALUE
        // and 1.
        return i1 < i2 ? -1 : i1 > i2 ? 1 : 0;
    }

    public static int compareLong(long l1, long l2) {
        return l1 < l2 ? -1 : l1 > l2 ? 1 : 0;
    }

    public static Object requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        } else {
            return obj;
        }
    }

    static final ComparatorFunction NATURAL_ORDER = new NaturalOrder();

    static final class NaturalOrder implements ComparatorFunction {
    }
}
