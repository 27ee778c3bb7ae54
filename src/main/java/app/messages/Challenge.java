package app.messages;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;

/**
 * A text message, sent or received; socket.protocol.ChallengeSession carries its text to a peer.
 */
public abstract class Challenge extends ChatMessage {

    public enum SendStatus { Received, Sending, Sent, SendingFailed }

    /** Why a send failed (ChallengeSession). */
    public enum ChallengeResult { NetworkProblem, IncompatableProtocol, IncorrectAnswer }

    private final String text;
    protected SendStatus status;
    protected ChallengeResult failureReason;

    protected Challenge(long messageId, String text, DateTime time, SendStatus status, DeviceInfo sender) {
        super(messageId, sender, time);
        this.text = text;
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public SendStatus getStatus() {
        return status;
    }

    /** Null unless the status is SendingFailed. */
    public ChallengeResult getFailureReason() {
        return failureReason;
    }
}
