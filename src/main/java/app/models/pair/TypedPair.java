/*
 * Plain holder that pairs a PeerRecord with a Chat in two public, mutable fields.
 */
package app.models.pair;

import app.chat.store.Chat;
import app.p2p.PeerRecord;

public class TypedPair {
	public PeerRecord account;
	public Chat entry;

	public TypedPair(PeerRecord account, Chat entry) {
		this.account = account;
		this.entry = entry;
	}
}
