/*
 * A closed integer range with step 1, built on IntProgression, which is empty when first exceeds
 * last. Equality treats every empty range as equal and otherwise compares both ends. hashCode
 * returns -1 for every empty range so that it stays consistent with equals. The shared EMPTY
 * instance, 1..0, is reached through emptyRange or the Companion.
 */
package app.range;

import jvm.ConstructorMarker;

public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public static final IntRange emptyRange() {
        return EMPTY;
    }

    public Integer getStart() {
        return Integer.valueOf(getFirst());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IntRange) {
            // Empty ranges with different ends, such as 1..0 and 5..2, still count as equal here.
            if (isEmpty() && ((IntRange) o).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) o;
            if (getFirst() == intRange.getFirst() && getLast() == intRange.getLast()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67; a large first value just wraps in int
        // arithmetic.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public boolean containsInt(int value) {
        return getFirst() <= value && value <= getLast();
    }

    public Integer getEndInclusive() {
        return Integer.valueOf(getLast());
    }

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.emptyRange();
        }

        private Companion() {
        }
    }
}
