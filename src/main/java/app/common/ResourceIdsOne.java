/*
 * Two int constants assigned literal values in static blocks, plus two theme attribute ids taken
 * from R.attr.
 */
package app.common;

public abstract class ResourceIdsOne {
    public static final int firstId;

    static {
        firstId = 2130968594;
    }

    public static final int secondId;

    static {
        secondId = 2130968871;
    }

    public static final int selectionHeaderColor = R.attr.selectionHeaderColor;
    public static final int defaultHeaderColor = R.attr.defaultHeaderColor;
}
