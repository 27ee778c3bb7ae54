/*
 * Holds a single integer resource ID constant for a dimension.
 */
package res.ids;

public abstract class DimenIds {
    public static final int DIMEN_ID = 2131165281;
}
