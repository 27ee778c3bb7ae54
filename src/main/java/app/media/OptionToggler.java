/*
 * Reports an option being turned on or off by showing the matching message resource through the
 * FeedbackSink; it changes no option state itself.
 */
package app.media;

import app.common.StringIds;

import app.config.FeedbackSink;

public abstract class OptionToggler {
    private final FeedbackSink config;

    public OptionToggler(FeedbackSink feedbackSink) {
        this.config = feedbackSink;
    }

    public void enableOption() {
        this.config.showResource(StringIds.optionEnabledMessage, false);
    }

    public void disableOption() {
        this.config.showResource(StringIds.optionDisabledMessage, false);
    }
}
