/*
 * Equality that tolerates null: the same reference, including two nulls, is equal; a single null
 * is not; otherwise a.equals(b) decides.
 */
package app.files;

public abstract class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
}
