package app.transactions.ui;

import app.messages.ChatMessage;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;

public abstract class TransactionGroups {
	/**
	 * Puts a LocalDate after each run of same-day messages, plus one after the last message, so
	 * every date follows its own messages. For example, a(d1), b(d1), c(d2) becomes a, b, d1, c,
	 * d2. An empty source gives an empty list.
	 */
	public static List withDateSeparators(Collection source) {
		List result = new LinkedList();
		// process messages in list
		ChatMessage prevMessage = null;
		for (ChatMessage message : (Collection<ChatMessage>) source) {
			if (prevMessage != null && !prevMessage.getTime().toLocalDate().equals(message.getTime().toLocalDate())) {
				// if previous item was created at a different date than current item
				LocalDate newDate = prevMessage.getTime().toLocalDate();
				result.add(newDate);
			}
			// add current message
			result.add(message);
			prevMessage = message;
		}
		// add the date of the last message
		if (prevMessage != null) {
			LocalDate newDate = prevMessage.getTime().toLocalDate();
			result.add(newDate);
		}
		return result;
	}
}
