/*
 * Listens on the app's local broadcasts for message status changes. When the changed message is a
 * Challenge whose sending failed, it adjusts the retry options according to the failure reason.
 * register and unregister must be paired around the period in which this listener should be
 * active.
 */
package app.messages.retry;

import app.messages.Challenge;
import app.messages.ChatMessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.chat.store.ChatBroadcasts;
import app.chat.store.ChatRepository;
import app.config.FeedbackSink;

import app.broadcast.LocalBroadcasts;

public class FailedMessageRetrier {

	private Context context;
	private ChatRepository messages;
	private RetrySettings retrySettings;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions return here, although the filter in register only admits this one.
			if (intent.getAction().equals(ChatBroadcasts.MESSAGE_STATUS_CHANGED) == false) {
				return;
			}

			long messageId = intent.getLongExtra("messageId", 0);
			ChatMessage message = messages.getChatById(messageId);
			// instanceof is false for null, so an id the repository does not resolve also returns
			// here.
			if (message instanceof Challenge == false) {
				return;
			}

			Challenge challenge = (Challenge) message;
			if (challenge.getStatus() != Challenge.SendStatus.SendingFailed) {
				return;
			}
			
			// Every listed reason calls disableAutoRetry; a network problem also disables the
			// option, an incompatible protocol enables it, and any other reason changes nothing.
			switch (challenge.getFailureReason()) {
			case NetworkProblem:
				retrySettings.disableOption();
				retrySettings.disableAutoRetry();
				break;

			case IncompatableProtocol:
				retrySettings.enableOption();
				retrySettings.disableAutoRetry();
				break;

			case IncorrectAnswer:
				retrySettings.disableAutoRetry();
				break;
			}
		}
	};

	public FailedMessageRetrier(Context context, ChatRepository messages, FeedbackSink settings) {
		this.context = context;
		this.messages = messages;
		this.retrySettings = new RetrySettings(settings);
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ChatBroadcasts.MESSAGE_STATUS_CHANGED);
		LocalBroadcasts.getInstance(context).register(receiver, filter);
	}

	public void unregister() {
		LocalBroadcasts.getInstance(context).unregister(receiver);
	}

}
