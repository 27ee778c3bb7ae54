/*
 * Extends the option toggler with two call-outcome messages. It keeps its own reference to the
 * sink passed to the superclass and shows each message through it as a string resource.
 */
package app.callevents;

import app.common.StringIds;
import app.config.FeedbackSink;
import app.media.OptionToggler;

public class FeedbackToggler extends OptionToggler {

    private final FeedbackSink feedback;

    public FeedbackToggler(FeedbackSink feedback) {
        super(feedback);
        this.feedback = feedback;
    }

    public void showCallDeclined() {
        this.feedback.showResource(StringIds.callDeclinedMessage, false);
    }

    public void showNoAnswer() {
        this.feedback.showResource(StringIds.noAnswerMessage, false);
    }
}
