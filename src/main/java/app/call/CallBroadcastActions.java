/*
 * Defines the string keys that name call-related broadcast actions. Each key is this interface's
 * fully qualified name, a colon and an event name, so callStarted is
 * "app.call.CallBroadcastActions:CallStarted" and every key carries the interface's name as a
 * prefix.
 */
package app.call;

public interface CallBroadcastActions {

    public static final String callStatusChanged = CallBroadcastActions.class.getName() + ":" + "CallStatusChanged";

    public static final String waitingAnswerStarted = CallBroadcastActions.class.getName() + ":" + "WaitingAnswerStarted";
    public static final String waitingAnswerFinished = CallBroadcastActions.class.getName() + ":" + "WaitingAnswerFinished";

    public static final String topQueueRequestChanged = CallBroadcastActions.class.getName() + ":" + "TopQueueRequestChanged";

    public static final String callStarted = CallBroadcastActions.class.getName() + ":" + "CallStarted";

    public static final String callEnded = CallBroadcastActions.class.getName() + ":" + "CallEnded";

    public static final String talkCountChanged = CallBroadcastActions.class.getName() + ":" + "TalkCountChanged";
}
