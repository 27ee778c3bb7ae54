package call.session;

import app.call.CallContext;
import app.call2.CallFacade;
import app.devices2.DeviceInfo;

/**
 * Handles lifecycle events of {@link ConnectionSession}s.
 *
 * <p>When a session completes or fails, the {@link CallContext} of the peer's device
 * is inspected under the device lock and finished if it is in the
 * {@code EndingCall} state.
 * </p>
 */
public class ConnectionStateHandler {
    private final CallFacade callManager;

    /**
     * Creates a new handler responsible for maintaining connection and call state consistency.
     *
     * @param callManager the manager that provides access to active calls and device locks
     */
    public ConnectionStateHandler(CallFacade callManager) {
        this.callManager = callManager;
    }

    /**
     * Locks the peer’s device, finishes its call if it is ending, then unlocks the device.
     *
     * @param session the current {@link ConnectionSession}
     */
    private void finishSession(ConnectionSession session) {
        DeviceInfo device = session.getPeer().getUser();
        // The state read and finishCall happen while this device is locked. Completion and failure
        // both come here, so an ending call is finished once either outcome is known.
        this.callManager.lockDevice(device);
        CallContext call = this.callManager.getCall(device);
        // A missing call, or a call in any other state, is left untouched.
        if (call != null && call.getState() == CallContext.State.EndingCall) {
            this.callManager.finishCall(device, CallContext.EndReason.FinishedWithOutgoingRequest, null, null);
        }

        this.callManager.unlockDevice(device);
    }

    /**
     * Called when a connection session fails.
     *
     * @param session the failed connection session
     */
    public void onSessionFailed(ConnectionSession session) {
        // Failure is handled exactly like completion.
        this.finishSession(session);
    }

    /**
     * Called when a new connection session is created.
     *
     * @param session the new connection session
     */
    public void onSessionOpened(ConnectionSession session) {
    }

    /**
     * Called after a connection session has sent its request.
     *
     * @param session the completed connection session
     */
    public void onSessionCompleted(ConnectionSession session) {
        this.finishSession(session);
    }
}
