/*
 * Moves a call held in CallFacade through the incoming-request states. requestIncoming creates or
 * reuses a call as IncomingRequestWaitingAnswer, acceptIncoming and declineIncoming move it to the
 * accepting or declining state, and startTalking or cancelIncoming ends that phase. Each method
 * locks the device in the store, checks the current state and unlocks on every path, so a change
 * applies only from the expected state.
 */
package app.connection;

import app.call.CallContext;
import app.call2.CallFacade;
import app.devices2.DeviceInfo;
import app.peer.Peer;
import voice.AudioFrame;
import voice.StreamListener;

/**
 * Applies incoming-request state changes to the calls held by
 * {@link CallFacade}.
 */
public class RequestTracker {

    private final CallFacade store;
    private final DeviceInfo localId;

    public RequestTracker(CallFacade store1, DeviceInfo id1) {
        store = store1;
        localId = id1;
    }

    public int getActiveCount() {
        return store.getCallCount();
    }

    public boolean isLocal(DeviceInfo id) {
        // Compares by reference, not equals, so only the exact DeviceInfo instance given at
        // construction counts as local.
        return id == localId;
    }

    public void acceptIncoming(DeviceInfo id) {
        store.lockDevice(id);
        CallContext call = store.getCall(id);
        if (call != null && call.getState() == CallContext.State.IncomingRequestWaitingAnswer) {
            store.changeState(id, CallContext.State.AcceptingIncomingRequest);
        }
        store.unlockDevice(id);
    }

    public boolean cancelIncoming(DeviceInfo id, CallContext.OutgoingResult outgoingResult) {
        store.lockDevice(id);
        CallContext call = store.getCall(id);
        // Cancelling applies to any of the three pre-talk incoming states; with no call, or any
        // other state, the store is left untouched and false is returned.
        if (call == null || (call.getState() != CallContext.State.AcceptingIncomingRequest && call.getState() != CallContext.State.DecliningIncomingRequest && call.getState() != CallContext.State.IncomingRequestWaitingAnswer)) {
            store.unlockDevice(id);
            return false;
        }
        store.finishCall(id, CallContext.EndReason.IncomingRequestCancelled, outgoingResult, null);
        store.unlockDevice(id);
        return true;
    }

    public void declineIncoming(DeviceInfo id) {
        store.lockDevice(id);
        CallContext call = store.getCall(id);
        if (call != null && call.getState() == CallContext.State.IncomingRequestWaitingAnswer) {
            store.changeState(id, CallContext.State.DecliningIncomingRequest);
        }
        store.unlockDevice(id);
    }

    /**
     * The transport and remote info are not passed to the store here; only the state changes to
     * Talking, and only from AcceptingIncomingRequest.
     */
    public boolean startTalking(DeviceInfo id, StreamListener transportSession, AudioFrame remoteInfo) {
        store.lockDevice(id);
        CallContext call = store.getCall(id);
        if (call == null || call.getState() != CallContext.State.AcceptingIncomingRequest) {
            store.unlockDevice(id);
            return false;
        }
        store.changeState(id, CallContext.State.Talking);
        store.unlockDevice(id);
        return true;
    }

    public boolean requestIncoming(Peer peer) {
        DeviceInfo id = peer.getUser();
        store.lockDevice(id);
        boolean localId = id == this.localId;
        CallContext call = store.getCall(id);
        // An existing call blocks the request unless it is an OutgoingRequest on the local device:
        // that case goes on to markIncoming, while a remote device with any existing call returns
        // false.
        if (call != null && (call.getState() != CallContext.State.OutgoingRequest || !localId)) {
            store.unlockDevice(id);
            return false;
        }
        if (call == null) {
            store.addCall(peer, CallContext.Direction.Incoming);
        } else {
            store.markIncoming(id);
        }
        store.changeState(id, CallContext.State.IncomingRequestWaitingAnswer);
        store.unlockDevice(id);
        return true;
    }
}
