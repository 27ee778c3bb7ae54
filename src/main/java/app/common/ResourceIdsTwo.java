/*
 * Two int constants assigned literal values in static blocks, plus a dimension id from R.dimen.
 */
package app.common;

public abstract class ResourceIdsTwo {
    public static final int firstId;

    static {
        firstId = 2131165266;
    }

    public static final int secondId;

    static {
        secondId = 2131165990;
    }

    public static final int drawerWidthUnit = R.dimen.drawerWidthUnit;
}
