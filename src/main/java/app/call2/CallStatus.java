/*
 * Coarse call status, with a fixed integer code per value from 0 to 3.
 */
package app.call2;

public enum CallStatus {

    None(0),
    OutRequest(1),
    InRequest(2),
    Talking(3);

    private final int code;

    CallStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
