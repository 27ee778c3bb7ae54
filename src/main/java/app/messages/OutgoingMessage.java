package app.messages;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;

/** A text message row (type 0); its status changes as the send ends. */
public class OutgoingMessage extends Challenge {

    public OutgoingMessage(long messageId, String text, DateTime time, SendStatus status, DeviceInfo sender) {
        super(messageId, text, time, status, sender);
    }

    public void markSent() {
        status = SendStatus.Sent;
        failureReason = null;
    }

    public void markFailed(ChallengeResult reason) {
        status = SendStatus.SendingFailed;
        failureReason = reason;
    }
}
