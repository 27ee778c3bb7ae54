/*
 * Two style ids held as int literals, each named after its own value.
 */
package app.common;

public abstract class StyleIds {
    public static final int styleId2132017475 = 2132017475;
    public static final int styleId2132017825 = 2132017825;
}
