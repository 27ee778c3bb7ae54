/*
 * Extends the option toggler with one extra call, which passes the send-failed string resource and
 * false to the feedback sink.
 */
package app.messages.retry;

import app.common.StringIds;
import app.config.FeedbackSink;
import app.media.OptionToggler;

public class RetrySettings extends OptionToggler {

	private final FeedbackSink settings;

	public RetrySettings(FeedbackSink settings) {
		super(settings);
		this.settings = settings;
	}

	public void disableAutoRetry() {
		settings.showResource(StringIds.sendFailedNotice, false);
	}

}
