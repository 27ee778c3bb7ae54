package app.profile2;

public class ChangeResult {
    public final int code;
    public final boolean updated;
    public final Object data;

    /**
     * The parameter order is code, data, updated, which differs from the field order.
     */
    public ChangeResult(int code, Object data, boolean updated) {
        this.code = code;
        this.data = data;
        this.updated = updated;
    }

    /**
     * updated defaults to false.
     */
    public ChangeResult(int code, Object data) {
        this.code = code;
        this.data = data;
        this.updated = false;
    }

}
