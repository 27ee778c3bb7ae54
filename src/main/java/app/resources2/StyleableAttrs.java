/*
 * Holds fixed int arrays and, beside most of them, int constants that name positions in those
 * arrays, so code can read an element through a named constant instead of a bare number. The class
 * is abstract and has only static members, so it is reached through static access. Some arrays
 * share values, and the same value can sit at different positions in different arrays, so each
 * index constant is only meaningful for the array whose name it carries.
 */
package app.resources2;

/**
 * Attribute arrays and the indices into them.
 */
public abstract class StyleableAttrs {
    /**
     * Two values and no index constants, so readers address its elements by literal positions 0
     * and 1.
     */
    public static final int[] FIRST_ATTRS = {
            16843534, 2130969586 };

    /**
     * Six values; the constants below name positions 0 to 5, so SECOND_ATTRS[SECOND_ATTRS_INDEX_3]
     * yields 2130968983.
     */
    public static final int[] SECOND_ATTRS = {
            16843247, 16843248, 16843249, 2130968983, 2130969685, 2130969686 };
    public static final int SECOND_ATTRS_INDEX_0 = 0;
    public static final int SECOND_ATTRS_INDEX_1 = 1;
    public static final int SECOND_ATTRS_INDEX_2 = 2;
    public static final int SECOND_ATTRS_INDEX_3 = 3;
    public static final int SECOND_ATTRS_INDEX_4 = 4;
    public static final int SECOND_ATTRS_INDEX_5 = 5;

    /**
     * Twelve values addressed by THIRD_ATTRS_INDEX_0 to THIRD_ATTRS_INDEX_11; inserting a value in
     * the middle shifts every later element, so each constant after that point would then reach a
     * different value.
     */
    public static final int[] THIRD_ATTRS = {
            16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968976, 2130968977, 2130968978,
            2130968982, 2130969469, 2130969524 };
    public static final int THIRD_ATTRS_INDEX_0 = 0;
    public static final int THIRD_ATTRS_INDEX_1 = 1;
    public static final int THIRD_ATTRS_INDEX_2 = 2;
    public static final int THIRD_ATTRS_INDEX_3 = 3;
    public static final int THIRD_ATTRS_INDEX_4 = 4;
    public static final int THIRD_ATTRS_INDEX_5 = 5;
    public static final int THIRD_ATTRS_INDEX_6 = 6;
    public static final int THIRD_ATTRS_INDEX_7 = 7;
    public static final int THIRD_ATTRS_INDEX_8 = 8;
    public static final int THIRD_ATTRS_INDEX_9 = 9;
    public static final int THIRD_ATTRS_INDEX_10 = 10;
    public static final int THIRD_ATTRS_INDEX_11 = 11;

    /**
     * Its single value is also the last element of FIFTH_ATTRS, so FOURTH_ATTRS_INDEX_0 here and
     * FIFTH_ATTRS_INDEX_4 there reach the same value in different arrays.
     */
    public static final int[] FOURTH_ATTRS = {
            2130969875 };
    public static final int FOURTH_ATTRS_INDEX_0 = 0;

    public static final int[] FIFTH_ATTRS = {
            16842930, 16843256, 2130969038, 2130969039, 2130969875 };
    public static final int FIFTH_ATTRS_INDEX_0 = 0;
    public static final int FIFTH_ATTRS_INDEX_1 = 1;
    public static final int FIFTH_ATTRS_INDEX_2 = 2;
    public static final int FIFTH_ATTRS_INDEX_3 = 3;
    public static final int FIFTH_ATTRS_INDEX_4 = 4;

    /**
     * Matches the first four elements of FIFTH_ATTRS, so index constants 0 to 3 of both arrays
     * reach equal values, while position 4 exists only in FIFTH_ATTRS.
     */
    public static final int[] SIXTH_ATTRS = {
            16842930, 16843256, 2130969038, 2130969039 };
    public static final int SIXTH_ATTRS_INDEX_0 = 0;
    public static final int SIXTH_ATTRS_INDEX_1 = 1;
    public static final int SIXTH_ATTRS_INDEX_2 = 2;
    public static final int SIXTH_ATTRS_INDEX_3 = 3;

    /**
     * Thirty-six values, with each position from 0 to 35 named by one constant below; final fixes
     * only the array reference, so a write such as SEVENTH_ATTRS[0] = x would change the value
     * every reader sees.
     */
    public static final int[] SEVENTH_ATTRS = {
            16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242,
            16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968627, 2130968629,
            2130968970, 2130968973, 2130969024, 2130969026, 2130969135, 2130969163, 2130969168, 2130969196,
            2130969227, 2130969238, 2130969483, 2130969512, 2130969585, 2130969603, 2130969623, 2130969684,
            2130969820, 2130969893 };
    public static final int SEVENTH_ATTRS_INDEX_0 = 0;
    public static final int SEVENTH_ATTRS_INDEX_1 = 1;
    public static final int SEVENTH_ATTRS_INDEX_2 = 2;
    public static final int SEVENTH_ATTRS_INDEX_3 = 3;
    public static final int SEVENTH_ATTRS_INDEX_4 = 4;
    public static final int SEVENTH_ATTRS_INDEX_5 = 5;
    public static final int SEVENTH_ATTRS_INDEX_6 = 6;
    public static final int SEVENTH_ATTRS_INDEX_7 = 7;
    public static final int SEVENTH_ATTRS_INDEX_8 = 8;
    public static final int SEVENTH_ATTRS_INDEX_9 = 9;
    public static final int SEVENTH_ATTRS_INDEX_10 = 10;
    public static final int SEVENTH_ATTRS_INDEX_11 = 11;
    public static final int SEVENTH_ATTRS_INDEX_12 = 12;
    public static final int SEVENTH_ATTRS_INDEX_13 = 13;
    public static final int SEVENTH_ATTRS_INDEX_14 = 14;
    public static final int SEVENTH_ATTRS_INDEX_15 = 15;
    public static final int SEVENTH_ATTRS_INDEX_16 = 16;
    public static final int SEVENTH_ATTRS_INDEX_17 = 17;
    public static final int SEVENTH_ATTRS_INDEX_18 = 18;
    public static final int SEVENTH_ATTRS_INDEX_19 = 19;
    public static final int SEVENTH_ATTRS_INDEX_20 = 20;
    public static final int SEVENTH_ATTRS_INDEX_21 = 21;
    public static final int SEVENTH_ATTRS_INDEX_22 = 22;
    public static final int SEVENTH_ATTRS_INDEX_23 = 23;
    public static final int SEVENTH_ATTRS_INDEX_24 = 24;
    public static final int SEVENTH_ATTRS_INDEX_25 = 25;
    public static final int SEVENTH_ATTRS_INDEX_26 = 26;
    public static final int SEVENTH_ATTRS_INDEX_27 = 27;
    public static final int SEVENTH_ATTRS_INDEX_28 = 28;
    public static final int SEVENTH_ATTRS_INDEX_29 = 29;
    public static final int SEVENTH_ATTRS_INDEX_30 = 30;
    public static final int SEVENTH_ATTRS_INDEX_31 = 31;
    public static final int SEVENTH_ATTRS_INDEX_32 = 32;
    public static final int SEVENTH_ATTRS_INDEX_33 = 33;
    public static final int SEVENTH_ATTRS_INDEX_34 = 34;
    public static final int SEVENTH_ATTRS_INDEX_35 = 35;

    /**
     * Holds the same four values in the same order as NINTH_ATTRS but as a separate array, so ==
     * between the two is false while Arrays.equals is true.
     */
    public static final int[] EIGHTH_ATTRS = {
            16842994, 16843049, 16843050, 2130968628 };

    public static final int[] NINTH_ATTRS = {
            16842994, 16843049, 16843050, 2130968628 };

    /**
     * Only positions 1 and 2 have named constants; the element at position 0 is reached by literal
     * index.
     */
    public static final int[] TENTH_ATTRS = {
            16843239, 2130969190, 2130969484 };
    public static final int TENTH_ATTRS_INDEX_1 = 1;
    public static final int TENTH_ATTRS_INDEX_2 = 2;

    /**
     * Constants exist for positions 2 and 3 only; positions 0 and 1 have none.
     */
    public static final int[] ELEVENTH_ATTRS = {
            16843039, 16843040, 2130969393, 2130969398 };
    public static final int ELEVENTH_ATTRS_INDEX_2 = 2;
    public static final int ELEVENTH_ATTRS_INDEX_3 = 3;

    /**
     * Seventeen values with no index constants.
     */
    public static final int[] TWELFTH_ATTRS = {
            2130968764, 2130968979, 2130969012, 2130969017, 2130969525, 2130969526, 2130969527, 2130969528,
            2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969583, 2130969690,
            2130969691 };

    /**
     * Seven values; constants name positions 1 through 6, and position 0 holds 16842994, the same
     * value as SEVENTH_ATTRS at index 3 and EIGHTH_ATTRS at index 0.
     */
    public static final int[] THIRTEENTH_ATTRS = {
            16842994, 16843062, 2130968622, 2130969404, 2130969582, 2130969611, 2130969871 };
    public static final int THIRTEENTH_ATTRS_INDEX_1 = 1;
    public static final int THIRTEENTH_ATTRS_INDEX_2 = 2;
    public static final int THIRTEENTH_ATTRS_INDEX_3 = 3;
    public static final int THIRTEENTH_ATTRS_INDEX_4 = 4;
    public static final int THIRTEENTH_ATTRS_INDEX_5 = 5;
    public static final int THIRTEENTH_ATTRS_INDEX_6 = 6;

    /**
     * Contains all six values of SECOND_ATTRS plus four more, so equal values sit at different
     * positions: 2130968983 is index 3 in SECOND_ATTRS but index 5 here, and SECOND_ATTRS_INDEX_3
     * applied to this array yields 16843627 instead.
     */
    public static final int[] FOURTEENTH_ATTRS = {
            16843247, 16843248, 16843249, 16843627, 16843628, 2130968983, 2130969685, 2130969686, 2130969694,
            2130969695 };
    public static final int FOURTEENTH_ATTRS_INDEX_0 = 0;
    public static final int FOURTEENTH_ATTRS_INDEX_1 = 1;
    public static final int FOURTEENTH_ATTRS_INDEX_2 = 2;
    public static final int FOURTEENTH_ATTRS_INDEX_3 = 3;
    public static final int FOURTEENTH_ATTRS_INDEX_4 = 4;
    public static final int FOURTEENTH_ATTRS_INDEX_5 = 5;
    public static final int FOURTEENTH_ATTRS_INDEX_6 = 6;
    public static final int FOURTEENTH_ATTRS_INDEX_7 = 7;
    public static final int FOURTEENTH_ATTRS_INDEX_8 = 8;
    public static final int FOURTEENTH_ATTRS_INDEX_9 = 9;

    /**
     * Same values in the same order as FOURTEENTH_ATTRS, so matching index constants of the two
     * arrays yield equal values.
     */
    public static final int[] FIFTEENTH_ATTRS = {
            16843247, 16843248, 16843249, 16843627, 16843628, 2130968983, 2130969685, 2130969686, 2130969694,
            2130969695 };
    public static final int FIFTEENTH_ATTRS_INDEX_0 = 0;
    public static final int FIFTEENTH_ATTRS_INDEX_1 = 1;
    public static final int FIFTEENTH_ATTRS_INDEX_2 = 2;
    public static final int FIFTEENTH_ATTRS_INDEX_3 = 3;
    public static final int FIFTEENTH_ATTRS_INDEX_4 = 4;
    public static final int FIFTEENTH_ATTRS_INDEX_5 = 5;
    public static final int FIFTEENTH_ATTRS_INDEX_6 = 6;
    public static final int FIFTEENTH_ATTRS_INDEX_7 = 7;
    public static final int FIFTEENTH_ATTRS_INDEX_8 = 8;
    public static final int FIFTEENTH_ATTRS_INDEX_9 = 9;

}
