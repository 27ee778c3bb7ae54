/*
 * Static clamping helpers for ints and longs, plus builders for a descending progression and a
 * range that excludes its end. The coerceIn forms reject a minimum above the maximum before
 * clamping.
 */
package app.range;

abstract class Ranges extends IntRangeBase {
    public static int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long coerceAtMostLong(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // With a valid range, coerceIn(7, 0, 5) returns 5, coerceIn(-1, 0, 5) returns 0 and
        // coerceIn(3, 0, 5) returns 3.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static long coerceInLong(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static IntProgression downTo(int from, int to) {
        // A step of -1 makes the progression count down from from to to.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange until(int from, int to) {
        // until leaves out to, so until(0, 3) is 0..2; to at Integer.MIN_VALUE has no value below
        // it, so the empty range is returned rather than letting to - 1 wrap to Integer.MAX_VALUE.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }
}
