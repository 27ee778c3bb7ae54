package engine;

/**
 * The listener's UDP port binding as last read from the engine.
 */
public class BindingStatus {
    public int bindingState;
    public int bindingStateErrorCode;
    public int boundPortNumber;
    public int portNumberWhileBinding;
    public int errorCodeWhileSettingSocketTimeout;
}
