/*
 * Immutable result of a change: an integer code, an arbitrary payload, and a flag telling whether
 * something was updated.
 */
package app.profile2;

public class ChangeResult {
    public final int code;
    public final boolean flag;
    public final Object payload;

    /**
     * The argument order differs from the field order: data goes to payload and updated goes to
     * flag.
     */
    public ChangeResult(int code, Object data, boolean updated) {
        this.code = code;
        this.payload = data;
        this.flag = updated;
    }

    /**
     * flag defaults to false.
     */
    public ChangeResult(int code, Object data) {
        this.code = code;
        this.payload = data;
        this.flag = false;
    }

}
