/*
 * Implements the chat DAO against a Room database. Writes go through insertion adapters or shared
 * prepared statements, each inside its own transaction bracket. The composite operations wrap the
 * inherited multi-step methods in an outer bracket, so their inner writes nest in one transaction.
 * Reads acquire a pooled RoomSQLiteQuery and run it outside any bracket. They map each cursor row
 * field by field into new entities, then close the cursor and release the query on every path.
 * Nullable boxed fields map to SQL NULL in both directions, while primitive fields are always
 * bound as numbers.
 */
package app.chat;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomSQLiteQuery;

import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each write runs between beginTransaction() and endTransaction(). setTransactionSuccessful() is
 * reached only when the body returns without throwing, while endTransaction runs on every path.
 */
public final class ChatMessageDaoImpl extends ChatMessageDao {
	/**
	 * Owns the connection. Every adapter and shared statement below is built on it, and all
	 * transaction calls go through it.
	 */
	private final RoomDatabase __db;

	/**
	 * Inserts one chats row per call. insertAndReturnId returns the new row id, which insertChat
	 * passes back to the caller.
	 */
	private final EntityInsertionAdapter<ChatEntity> __insertionAdapterOfChatEntity;

	/**
	 * Inserts one messages row per call and returns its row id through insertMessage.
	 */
	private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

	/**
	 * Each shared statement is compiled once and reused. acquire hands it out and release gives it
	 * back for the next caller, so every acquire must be paired with a release.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesOfChat;

	private final SharedSQLiteStatement __preparedStmtOfDeleteChatRow;

	private final SharedSQLiteStatement __preparedStmtOfUpdateChatSummary;

	private final SharedSQLiteStatement __preparedStmtOfUpdateMessagesViewed;

	private final SharedSQLiteStatement __preparedStmtOfUpdateMessageStatus;

	private final SharedSQLiteStatement __preparedStmtOfUpdateTotalMessages;

	private final SharedSQLiteStatement __preparedStmtOfUpdateTotalAndViewed;

	public ChatMessageDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfChatEntity = new EntityInsertionAdapter<ChatEntity>(__db) {
			@Override
			public String createQuery() {
				// nullif turns a bound 0 into NULL, so a ChatEntity whose chatId is still 0 is
				// inserted without an explicit id. OR ABORT makes a constraint violation abort the
				// statement and surface as an exception. That exception skips
				// setTransactionSuccessful in insertChat.
				return "INSERT OR ABORT INTO `chats`(`id`,`key`,`totalMessages`,`messagesViewed`,`lastMessageText`,`lastMessageTimestamp`,`lastMessageSenderId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ChatEntity value) {
				// The bind indexes follow the column list in the query: 1 is id, 2 is key, and so
				// on up to 7. A mismatch would write values into the wrong columns.
				stmt.bindLong(1, value.chatId);
				// Null strings and null boxed Longs are bound as SQL NULL. Passing a null Long to
				// bindLong would throw on unboxing.
				if (value.chatKey == null) {
					stmt.bindNull(2);
				}
				else {
					stmt.bindString(2, value.chatKey);
				}
				stmt.bindLong(3, value.totalMessages);
				stmt.bindLong(4, value.messagesViewed);
				if (value.lastMessageText == null) {
					stmt.bindNull(5);
				}
				else {
					stmt.bindString(5, value.lastMessageText);
				}
				if (value.lastMessageTimestamp == null) {
					stmt.bindNull(6);
				}
				else {
					stmt.bindLong(6, value.lastMessageTimestamp);
				}
				if (value.lastMessageSenderId == null) {
					stmt.bindNull(7);
				}
				else {
					stmt.bindLong(7, value.lastMessageSenderId);
				}
			}
		};
		this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
			@Override
			public String createQuery() {
				// The same nullif handling applies to messageId: a MessageEntity with messageId 0
				// is inserted without an explicit id.
				return "INSERT OR ABORT INTO `messages`(`messageId`,`chatId`,`messageNumber`,`type`,`senderId`,`timestamp`,`text`,`status`,`data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
				stmt.bindLong(1, value.messageId);
				// chatId is bound as given. insertChatWithMessage sets it from the new chat row
				// before it calls insertMessage.
				stmt.bindLong(2, value.chatId);
				stmt.bindLong(3, value.messageNumber);
				stmt.bindLong(4, value.type);
				stmt.bindLong(5, value.senderId);
				stmt.bindLong(6, value.timestamp);
				if (value.text == null) {
					stmt.bindNull(7);
				}
				else {
					stmt.bindString(7, value.text);
				}
				stmt.bindLong(8, value.status);
				if (value.data == null) {
					stmt.bindNull(9);
				}
				else {
					// A null data array is stored as SQL NULL, and any other array is stored as a
					// blob.
					stmt.bindBlob(9, value.data);
				}
			}
		};
		this.__preparedStmtOfDeleteMessagesOfChat = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM messages WHERE chatId = ?";
			}
		};
		this.__preparedStmtOfDeleteChatRow = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM chats WHERE id = ?";
			}
		};
		this.__preparedStmtOfUpdateChatSummary = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// There are six placeholders: the five SET values, then the id in the WHERE
				// clause. updateChatSummary binds them in that order.
				return "UPDATE chats SET totalMessages = ?, messagesViewed = ?,lastMessageText = ?,lastMessageTimestamp = ?,lastMessageSenderId = ? WHERE id = ?";
			}
		};
		this.__preparedStmtOfUpdateMessagesViewed = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "UPDATE chats SET messagesViewed = ? WHERE id = ?";
			}
		};
		this.__preparedStmtOfUpdateMessageStatus = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "UPDATE messages SET status = ? WHERE messageId = ?";
			}
		};
		this.__preparedStmtOfUpdateTotalMessages = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "UPDATE chats SET totalMessages = ? WHERE id = ?";
			}
		};
		this.__preparedStmtOfUpdateTotalAndViewed = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "UPDATE chats SET totalMessages = ?, messagesViewed = ? WHERE id = ?";
			}
		};
	}

	@Override
	public long insertChatWithMessage(final ChatEntity chat, final MessageEntity message) {
		// insertChat, insertMessage and updateChatSummary each open their own bracket nested
		// inside this one. A rollback does not undo the field assignments the base method has
		// already made on chat and message.
		__db.beginTransaction();
		try {
			// The inherited steps run inside this method's bracket. If any of them throws,
			// setTransactionSuccessful is skipped here as well as in the nested call.
			long _result = ChatMessageDaoImpl.super.insertChatWithMessage(chat, message);
			__db.setTransactionSuccessful();
			return _result;
		}
		finally {
			__db.endTransaction();
		}
	}

	@Override
	public long insertMessageAndUpdateChat(final MessageEntity message,
			final long messagesViewed) {
		// The message insert and the summary update commit together. If either one throws, both
		// are rolled back.
		__db.beginTransaction();
		try {
			long _result = ChatMessageDaoImpl.super.insertMessageAndUpdateChat(message, messagesViewed);
			__db.setTransactionSuccessful();
			return _result;
		}
		finally {
			__db.endTransaction();
		}
	}

	@Override
	public void deleteChatRow(final long chatId) {
		// The shared statement is taken before the bracket opens. It is released in the finally
		// block after endTransaction, so it goes back even when execution throws.
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatRow.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			// chatId is matched against chats.id. An id with no row deletes nothing and raises no
			// error.
			_stmt.bindLong(_argIndex, chatId);
			// The affected-row count that executeUpdateDelete returns is not used.
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		}
		finally {
			__db.endTransaction();
			__preparedStmtOfDeleteChatRow.release(_stmt);
		}
	}

	@Override
	public void deleteMessagesOfChat(final long chatId) {
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesOfChat.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			// Removes every message whose chatId matches. When deleteChat calls this, it runs
			// first, inside that method's outer bracket.
			_stmt.bindLong(_argIndex, chatId);
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		}
		finally {
			__db.endTransaction();
			__preparedStmtOfDeleteMessagesOfChat.release(_stmt);
		}
	}

	@Override
	public long insertChat(final ChatEntity chat) {
		__db.beginTransaction();
		try {
			// This runs the INSERT OR ABORT defined above. The base class stores the returned row
			// id in chat.chatId.
			long _result = __insertionAdapterOfChatEntity.insertAndReturnId(chat);
			__db.setTransactionSuccessful();
			return _result;
		}
		finally {
			__db.endTransaction();
		}
	}

	@Override
	public long insertMessage(final MessageEntity message) {
		__db.beginTransaction();
		try {
			// The row id is only returned. The entity's messageId field is left as it was.
			long _result = __insertionAdapterOfMessageEntity.insertAndReturnId(message);
			__db.setTransactionSuccessful();
			return _result;
		}
		finally {
			__db.endTransaction();
		}
	}

	@Override
	public ChatEntity findChatByKey(final String key) {
		// The query object comes from RoomSQLiteQuery's pool, sized for one argument, and goes
		// back to the pool in the finally block.
		final String _sql = "SELECT * FROM chats WHERE `key` = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (key == null) {
			// A null key is bound as NULL, and `key` = NULL is never true in SQL, so a null key
			// always yields null.
			_statement.bindNull(_argIndex);
		}
		else {
			_statement.bindString(_argIndex, key);
		}
		final Cursor _cursor = __db.query(_statement);
		try {
			// Column indexes are looked up by name once, before any row is read. A missing column
			// throws at this point.
			final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("id");
			final int _cursorIndexOfChatKey = _cursor.getColumnIndexOrThrow("key");
			final int _cursorIndexOfTotalMessages = _cursor.getColumnIndexOrThrow("totalMessages");
			final int _cursorIndexOfMessagesViewed = _cursor.getColumnIndexOrThrow("messagesViewed");
			final int _cursorIndexOfLastMessageText = _cursor.getColumnIndexOrThrow("lastMessageText");
			final int _cursorIndexOfLastMessageTimestamp = _cursor.getColumnIndexOrThrow("lastMessageTimestamp");
			final int _cursorIndexOfLastMessageSenderId = _cursor.getColumnIndexOrThrow("lastMessageSenderId");
			final ChatEntity _result;
			// Only the first row is mapped, so if several chats share a key the rest are ignored.
			// An empty result gives null.
			if (_cursor.moveToFirst()) {
				_result = new ChatEntity();
				_result.chatId = _cursor.getLong(_cursorIndexOfChatId);
				_result.chatKey = _cursor.getString(_cursorIndexOfChatKey);
				_result.totalMessages = _cursor.getLong(_cursorIndexOfTotalMessages);
				_result.messagesViewed = _cursor.getLong(_cursorIndexOfMessagesViewed);
				_result.lastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
				// isNull is checked first, so a NULL column maps to a null Long rather than to a
				// number.
				if (_cursor.isNull(_cursorIndexOfLastMessageTimestamp)) {
					_result.lastMessageTimestamp = null;
				}
				else {
					_result.lastMessageTimestamp = _cursor.getLong(_cursorIndexOfLastMessageTimestamp);
				}
				if (_cursor.isNull(_cursorIndexOfLastMessageSenderId)) {
					_result.lastMessageSenderId = null;
				}
				else {
					_result.lastMessageSenderId = _cursor.getLong(_cursorIndexOfLastMessageSenderId);
				}
			}
			else {
				_result = null;
			}
			return _result;
		}
		finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public ChatEntity[] getAllChats() {
		final String _sql = "SELECT * FROM chats";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		final Cursor _cursor = __db.query(_statement);
		try {
			final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("id");
			final int _cursorIndexOfChatKey = _cursor.getColumnIndexOrThrow("key");
			final int _cursorIndexOfTotalMessages = _cursor.getColumnIndexOrThrow("totalMessages");
			final int _cursorIndexOfMessagesViewed = _cursor.getColumnIndexOrThrow("messagesViewed");
			final int _cursorIndexOfLastMessageText = _cursor.getColumnIndexOrThrow("lastMessageText");
			final int _cursorIndexOfLastMessageTimestamp = _cursor.getColumnIndexOrThrow("lastMessageTimestamp");
			final int _cursorIndexOfLastMessageSenderId = _cursor.getColumnIndexOrThrow("lastMessageSenderId");
			// The array is sized from the row count before iterating, and each moveToNext fills
			// the next slot. An empty table gives a zero-length array.
			final ChatEntity[] _result = new ChatEntity[_cursor.getCount()];
			int _index = 0;
			while (_cursor.moveToNext()) {
				final ChatEntity _item;
				_item = new ChatEntity();
				_item.chatId = _cursor.getLong(_cursorIndexOfChatId);
				_item.chatKey = _cursor.getString(_cursorIndexOfChatKey);
				_item.totalMessages = _cursor.getLong(_cursorIndexOfTotalMessages);
				_item.messagesViewed = _cursor.getLong(_cursorIndexOfMessagesViewed);
				_item.lastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
				if (_cursor.isNull(_cursorIndexOfLastMessageTimestamp)) {
					_item.lastMessageTimestamp = null;
				}
				else {
					_item.lastMessageTimestamp = _cursor.getLong(_cursorIndexOfLastMessageTimestamp);
				}
				if (_cursor.isNull(_cursorIndexOfLastMessageSenderId)) {
					_item.lastMessageSenderId = null;
				}
				else {
					_item.lastMessageSenderId = _cursor.getLong(_cursorIndexOfLastMessageSenderId);
				}
				_result[_index] = _item;
				_index++;
			}
			return _result;
		}
		finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public MessageEntity[] getMessagesInRange(final long chatId, final long fromNumber,
			final long toNumber) {
		// Both bounds are inclusive: fromNumber 10 and toNumber 19 match messageNumber 10 through
		// 19. Rows are ordered by descending messageId, not by messageNumber. If fromNumber is
		// greater than toNumber, nothing matches and the result is an empty array.
		final String _sql = "SELECT * FROM messages WHERE chatId = ? AND messageNumber >= ? AND messageNumber <= ? ORDER BY messageId DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, chatId);
		_argIndex = 2;
		_statement.bindLong(_argIndex, fromNumber);
		_argIndex = 3;
		_statement.bindLong(_argIndex, toNumber);
		final Cursor _cursor = __db.query(_statement);
		try {
			final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
			final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
			final int _cursorIndexOfMessageNumber = _cursor.getColumnIndexOrThrow("messageNumber");
			final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
			final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
			final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
			final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
			// The array length comes from the cursor's row count, so it matches the number of rows
			// the loop reads.
			final MessageEntity[] _result = new MessageEntity[_cursor.getCount()];
			int _index = 0;
			while (_cursor.moveToNext()) {
				final MessageEntity _item;
				_item = new MessageEntity();
				_item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
				_item.chatId = _cursor.getLong(_cursorIndexOfChatId);
				_item.messageNumber = _cursor.getLong(_cursorIndexOfMessageNumber);
				_item.type = _cursor.getInt(_cursorIndexOfType);
				_item.senderId = _cursor.getLong(_cursorIndexOfSenderId);
				_item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.text = _cursor.getString(_cursorIndexOfText);
				_item.status = _cursor.getInt(_cursorIndexOfStatus);
				_item.data = _cursor.getBlob(_cursorIndexOfData);
				_result[_index] = _item;
				_index++;
			}
			return _result;
		}
		finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public void deleteChat(final long chatId) {
		// The outer bracket makes the two deletes in the base method one transaction. If deleting
		// the chat row throws, the message deletions are rolled back as well.
		__db.beginTransaction();
		try {
			ChatMessageDaoImpl.super.deleteChat(chatId);
			__db.setTransactionSuccessful();
		}
		finally {
			__db.endTransaction();
		}
	}

	@Override
	public void updateChatSummary(final long chatId, final long totalMessages,
			final long messagesViewed, final String lastMessageText,
			final long lastMessageTimestamp, final long lastMessageSenderId) {
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChatSummary.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			_stmt.bindLong(_argIndex, totalMessages);
			_argIndex = 2;
			_stmt.bindLong(_argIndex, messagesViewed);
			_argIndex = 3;
			// Text may be null and is then stored as NULL. Timestamp and sender are primitive
			// here, so this path always writes numbers to those columns, whereas insertChat can
			// write NULL to them.
			if (lastMessageText == null) {
				_stmt.bindNull(_argIndex);
			}
			else {
				_stmt.bindString(_argIndex, lastMessageText);
			}
			_argIndex = 4;
			_stmt.bindLong(_argIndex, lastMessageTimestamp);
			_argIndex = 5;
			_stmt.bindLong(_argIndex, lastMessageSenderId);
			_argIndex = 6;
			_stmt.bindLong(_argIndex, chatId);
			// If no row has this chatId, nothing changes and no error is raised.
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		}
		finally {
			__db.endTransaction();
			__preparedStmtOfUpdateChatSummary.release(_stmt);
		}
	}

	@Override
	public void updateMessagesViewed(final long chatId, final long messagesViewed) {
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessagesViewed.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			// Only messagesViewed changes. totalMessages and the last-message fields keep their
			// stored values.
			_stmt.bindLong(_argIndex, messagesViewed);
			_argIndex = 2;
			_stmt.bindLong(_argIndex, chatId);
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		}
		finally {
			__db.endTransaction();
			__preparedStmtOfUpdateMessagesViewed.release(_stmt);
		}
	}

	@Override
	public void updateMessageStatus(final long messageId, final int status) {
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageStatus.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			// The int status widens to long for bindLong. The row is chosen by messageId alone,
			// not by chat.
			_stmt.bindLong(_argIndex, status);
			_argIndex = 2;
			_stmt.bindLong(_argIndex, messageId);
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		}
		finally {
			__db.endTransaction();
			__preparedStmtOfUpdateMessageStatus.release(_stmt);
		}
	}
}
