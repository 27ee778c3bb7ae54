/*
 * Holds one call's record behind the CallContext interface. The id, device and peer are fixed at
 * construction, while the direction, the state and the three end results can change. The starting
 * state follows the direction: StartingIncomingRequest for Incoming and OutgoingRequest for any
 * other value. Mutation happens only through setState, becomeIncoming and finish.
 */
package app.call2;

import app.call.CallContext;
import app.devices2.DeviceInfo;
import app.peer.Peer;

public class CallSession implements CallContext {

    private final int callId;
    private final DeviceInfo device;
    private final Peer link;

    private Direction direction;
    private State state;
    private EndReason result;
    /**
     * outcome and failure read as null until finish stores them.
     */
    private OutgoingResult outcome = null;
    private AnswerResult failure = null;

    @Override
    public CallContext.OutgoingResult getOutgoingResult() {
        return outcome;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public Peer getPeer() {
        return link;
    }

    @Override
    public DeviceInfo getContact() {
        return device;
    }

    @Override
    public AnswerResult getAnswerResult() {
        return failure;
    }

    public CallSession(
            int callId,
            DeviceInfo device,
            Peer peer,
            Direction direction) {
        this.callId = callId;
        this.device = device;
        this.link = peer;
        this.direction = direction;

        if (direction == Direction.Incoming) {
            state = State.StartingIncomingRequest;
        } else {
            state = State.OutgoingRequest;
        }
    }

    public int getCallId() {
        return callId;
    }

    public synchronized void becomeIncoming() {
        direction = Direction.Incoming;
        state = CallContext.State.StartingIncomingRequest;
    }

    /**
     * Sets Finished and stores all three results together; null arguments are stored as given.
     */
    public synchronized void finish(CallContext.EndReason result,
                                    CallContext.OutgoingResult outcome,
                                    CallContext.AnswerResult failure) {
        this.state = State.Finished;
        this.result = result;
        this.outcome = outcome;
        this.failure = failure;
    }

    public synchronized void setState(CallContext.State state) {
        this.state = state;
    }
}
