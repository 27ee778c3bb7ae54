/*
 * Tracks at most one call per device, each a CallSession with an increasing id, and mirrors state
 * changes into two side collections: a FIFO queue of devices waiting for an answer and a list of
 * devices that are talking. Every public method holds the manager's monitor, and each change is
 * announced through LocalBroadcastManager intents. A call starts with addCall, moves through
 * changeState or markIncoming, and ends with finishCall, which drops it from the device map.
 */
package app.call2;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.call.CallBroadcastActions;
import app.call.CallContext;
import app.devices2.DeviceInfo;
import app.peer.Peer;

public class CallManager {

    /**
     * Ids start at 1, since nextId increments before returning.
     */
    private int nextId = 0;

    /**
     * Devices in IncomingRequestWaitingAnswer, oldest first; peekIncoming reads the head.
     */
    private final Queue<DeviceInfo> incomingQueue;
    /**
     * Devices in Talking, in the order they entered that state.
     */
    private final List<DeviceInfo> activeCalls;
    private final Map<Integer, CallSession> callsById = new HashMap<>();
    /**
     * Keyed by DeviceInfo equality. finishCall removes the entry, so the device can then start
     * another call.
     */
    private final Map<DeviceInfo, CallSession> callsByDevice = new HashMap<>();

    private final Context context;

    public CallManager(Context context) {
        this.context = context;
        this.incomingQueue = new LinkedBlockingQueue<>();
        this.activeCalls = new LinkedList<>();
    }

    /**
     * Must run before the session's state changes, because it reads the old state to take the
     * device out of the queue or the active list, then adds it to whichever one matches the new
     * state. Example: IncomingRequestWaitingAnswer to Talking removes the device from the queue
     * with waitingAnswerFinished and queue broadcasts, then appends it to activeCalls with
     * talkCountChanged. Talking to Talking moves the device to the list's end.
     */
    private void updateState(CallSession call, CallContext.State state) {
        CallContext.State prevState = call.getState();
        CallContext.State waitingIncomingState =
                CallContext.State.IncomingRequestWaitingAnswer;

        if ((prevState == waitingIncomingState)) {
            incomingQueue.remove(call.getContact());
            broadcastIncomingRemoved(call.getContact());
            broadcastQueueChanged();

        } else if (call.getState() == CallContext.State.Talking) {
            activeCalls.remove(call.getContact());
            broadcastCallActive();
        }

        if (state == waitingIncomingState) {
            incomingQueue.offer(call.getContact());
            broadcastIncomingAdded(call.getContact());
            broadcastQueueChanged();

        } else if (state == CallContext.State.Talking) {
            activeCalls.add(call.getContact());
            broadcastCallActive();
        }
    }

    private synchronized int nextId() {
        nextId += 1;
        return nextId;
    }

    private void broadcastCallActive() {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.talkCountChanged);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastCallEnded(int callId, long deviceId) {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.callEnded);
        intent.putExtra("callId", callId);
        intent.putExtra("deviceId", deviceId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastCallStarted(int callId, long deviceId) {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.callStarted);
        intent.putExtra("callId", callId);
        intent.putExtra("deviceId", deviceId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastDeviceUpdate(DeviceInfo device) {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.callStatusChanged);
        intent.putExtra("deviceId", device.getId());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastQueueChanged() {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.topQueueRequestChanged);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastIncomingRemoved(DeviceInfo device) {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.waitingAnswerFinished);
        intent.putExtra("deviceId", device.getId());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastIncomingAdded(DeviceInfo device) {
        Intent intent = new Intent();
        intent.setAction(CallBroadcastActions.waitingAnswerStarted);
        intent.putExtra("deviceId", device.getId());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public synchronized CallContext getCall(DeviceInfo peer) {
        return callsByDevice.get(peer);
    }

    public synchronized CallContext getCallById(int callId) {
        return callsById.get(callId);
    }

    public synchronized int getCallCount() {
        return callsByDevice.size();
    }

    /**
     * Collapses the detailed states into four values. Cancelling an outgoing request still counts
     * as OutRequest, and every incoming stage up to accepting or declining counts as InRequest.
     * Finished, an unlisted state or no call gives None.
     */
    public synchronized CallStatus getCallStatus(DeviceInfo peer) {
        CallContext call = callsByDevice.get(peer);

        if (call == null) return CallStatus.None;

        switch (call.getState()) {
            case OutgoingRequest:
            case CancellingOutgoingRequest:
                return CallStatus.OutRequest;

            case StartingIncomingRequest:
            case IncomingRequestWaitingAnswer:
            case AcceptingIncomingRequest:
            case DecliningIncomingRequest:
                return CallStatus.InRequest;

            case Talking:
                return CallStatus.Talking;

            case Finished:
            default:
                return CallStatus.None;
        }
    }

    public synchronized int getActiveCount() {
        return activeCalls.size();
    }

    /**
     * Returns a copy, so callers can iterate without the lock.
     */
    public synchronized List<DeviceInfo> getActiveDevices() {
        return new ArrayList<>(activeCalls);
    }

    public synchronized DeviceInfo peekIncoming() {
        return incomingQueue.peek();
    }

    public synchronized boolean isWaitingAnswer(DeviceInfo peer) {
        CallSession call = callsByDevice.get(peer);
        return call != null
            && call.getState() == CallContext.State.IncomingRequestWaitingAnswer;
    }

    /**
     * Resets the session through becomeIncoming without calling updateState, so the queue and the
     * active list stay as they are. Only a device update is broadcast.
     */
    public synchronized void markIncoming(DeviceInfo device) {
        CallSession call = callsByDevice.get(device);

        if (call == null) return;

        call.becomeIncoming();
        broadcastDeviceUpdate(device);
    }

    public synchronized void finishCall(
            DeviceInfo device,
            CallContext.EndReason result,
            CallContext.OutgoingResult outcome,
            CallContext.AnswerResult failure) {

        CallSession call = callsByDevice.get(device);

        if (call == null) return;

        // Runs before finish overwrites the state with Finished, so a waiting or talking device is
        // still found and removed from its collection.
        updateState(call, CallContext.State.Finished);
        call.finish(result, outcome, failure);
        // The session stays in callsById, so getCallById still returns it along with its results.
        callsByDevice.remove(device);

        broadcastDeviceUpdate(device);
        broadcastCallEnded(call.getCallId(), device.getId());
    }

    public synchronized Peer changeState(
            DeviceInfo device,
            CallContext.State state) {

        // Finished is refused with null, and so is a device without a call. Ending a call must go
        // through finishCall, which records the results and frees the device.
        if (state == CallContext.State.Finished)
            return null;

        CallSession call = callsByDevice.get(device);

        if (call == null) return null;

        updateState(call, state);
        call.setState(state);
        broadcastDeviceUpdate(device);

        return call.getPeer();
    }

    public synchronized boolean addCall(
            Peer peer, CallContext.Direction direction) {

        // Calls are keyed by the peer's user device. While that device has an open call, any
        // further addCall fails, whatever its direction.
        DeviceInfo device = peer.getUser();

        if (callsByDevice.containsKey(device)) return false;

        // The new call is in neither the waiting queue nor the active list until changeState moves
        // it there.
        CallSession call = new CallSession(nextId(), device, peer, direction);

        callsById.put(call.getCallId(), call);
        callsByDevice.put(device, call);

        broadcastDeviceUpdate(device);
        broadcastCallStarted(call.getCallId(), call.getContact().getId());

        return true;
    }
}
