/*
 * Holds a single integer resource ID constant for a theme attribute.
 */
package res.ids;

public abstract class ThemeAttrs {
    public static final int ATTR_ID = 2130969008;
}
