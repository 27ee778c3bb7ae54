/*
 * Sorts chats so the one with the most recent last message comes first.
 */
package devicelist;

import java.util.Comparator;

import org.joda.time.DateTime;

import app.chat.store.Chat;

class DateComparator implements Comparator<Chat> {

    public int compare(Chat record1, Chat record2) {

        return compareByDate(record1, record2);
    }

    public int compareByDate(Chat record1, Chat record2) {

        DateTime t1 = record1.lastMessageTimestamp;
        DateTime t2 = record2.lastMessageTimestamp;

        // The reversed operands give descending order, so a chat last active at 12:00 sorts before
        // one last active at 09:00.
        return t2.compareTo(t1);
    }
}
