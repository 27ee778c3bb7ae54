/*
 * Keeps key/value nodes in a doubly linked list in insertion order and allows removal while
 * iterating. Every iterator it hands out is registered in a WeakHashMap. remove notifies each
 * registered iterator through supportRemove before unlinking the node, so iterators step past the
 * removed entry instead of reaching a detached node. Lookup is a linear scan from the oldest node
 * in findNode, which subclasses may override. Node keys and values are final, and put never
 * replaces an existing value.
 */
package util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap implements Iterable {
    /**
     * Weak keys let iterators that are no longer referenced be dropped after garbage collection,
     * so they stop receiving removal notices.
     */
    private final WeakHashMap mIterators = new WeakHashMap();
    Node mEnd;
    Node mStart;
    private int mSize = 0;

    public Iterator descendingIterator() {
        // Walks from newest to oldest and stops at the start node captured here, so nodes appended
        // later are not visited.
        DescendingIterator iterator = new DescendingIterator(mEnd, mStart);
        mIterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    public Map.Entry eldest() {
        return mStart;
    }

    /**
     * Compares entries pairwise in iteration order, so two maps holding the same entries in a
     * different order are not equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry> iterator1 = iterator();
        Iterator<Map.Entry> iterator = map.iterator();
        while (iterator1.hasNext() && iterator.hasNext()) {
            Map.Entry<?, ?> next = iterator1.next();
            Object next2 = iterator.next();
            if (next == null && next2 != null || next != null && !next.equals(next2)) {
                return false;
            }
        }
        if (iterator1.hasNext() || iterator.hasNext()) {
            return false;
        }
        return true;
    }

    protected Node findNode(Object key) {
        // Linear scan from the oldest node; returns null when no key matches.
        Node current = this.mStart;
        while (current != null && !current.key.equals(key)) {
            current = current.next;
        }
        return current;
    }

    /**
     * Sums each entry's key-hash XOR value-hash; an empty map gives 0.
     */
    public int hashCode() {
        int hash = 0;
        Iterator<Map.Entry> it = iterator();
        while (it.hasNext()) {
            hash += it.next().hashCode();
        }
        return hash;
    }

    @Override
    public Iterator iterator() {
        // Captures the current end, so entries appended after this call are not visited; on an
        // empty map hasNext is false at once.
        AscendingIterator ascending = new AscendingIterator(this.mStart, this.mEnd);
        this.mIterators.put(ascending, Boolean.valueOf(false));
        return ascending;
    }

    /**
     * Unlike the other iterators, this one follows next links live, so entries appended during
     * iteration are visited.
     */
    public IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions itr = new IteratorWithAdditions();
        this.mIterators.put(itr, Boolean.valueOf(false));
        return itr;
    }

    public Map.Entry newest() {
        return mEnd;
    }

    /**
     * Links a new node at the tail and increments size; on an empty list it becomes both start and
     * end. Example: appending C to A<->B sets B.next=C, C.prev=B and end=C.
     */
    Node appendNode(Object k, Object v) {
        Node node = new Node(k, v);
        mSize++;
        if (mEnd == null) {
            mStart = node;
            mEnd = node;
            return node;
        }
        mEnd.next = node;
        node.prev = this.mEnd;
        mEnd = node;
        return node;
    }

    public int size() {
        return mSize;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * If the key exists, its current value is returned and v is discarded; null means a new entry
     * was appended.
     */
    public Object put(Object k, Object v) {
        Node entry = findNode(k);
        if (entry != null) {
            return entry.value;
        }
        appendNode(k, v);
        return null;
    }

    public Object remove(Object key) {
        Node entry = findNode(key);
        if (entry == null) {
            return null;
        }
        mSize--;
        // Iterators are adjusted before the links change because they read the removed node's prev
        // and next.
        if (!mIterators.isEmpty()) {
            Iterator<SupportRemove> it = mIterators.keySet().iterator();
            while (it.hasNext()) {
                it.next().supportRemove(entry);
            }
        }
        // Unlinks the node and moves start or end when it sat at either edge. Example: removing B
        // from A<->B<->C sets A.next=C and C.prev=A.
        Node node = entry.prev;
        if (node != null) {
            node.next = entry.next;
        } else {
            mStart = entry.next;
        }
        Node node1 = entry.next;
        if (node1 != null) {
            node1.prev = entry.prev;
        } else {
            mEnd = entry.prev;
        }
        // Cleared links detach the node so it no longer points into the list.
        entry.next = null;
        entry.prev = null;
        return entry.value;
    }

    static class Node implements Map.Entry {
        final Object key;
        final Object value;
        Node next;
        Node prev;

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node other = (Node) obj;
            // Two nodes are equal when both key and value are equal by equals.
            if (!this.key.equals(other.key) || !this.value.equals(other.value)) {
                return false;
            }
            return true;
        }

        public Object getKey() {
            return this.key;
        }

        public Object getValue() {
            return this.value;
        }

        /**
         * Follows the Map.Entry rule of key hash XOR value hash.
         */
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public Object setValue(Object v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    public abstract static class SupportRemove {
        abstract void supportRemove(Node entry);
    }

    private static class DescendingIterator extends IteratorBase {
        DescendingIterator(Node end, Node start) {
            super(end, start);
        }

        /**
         * Backward and forward are swapped relative to AscendingIterator because this walk runs
         * from end to start.
         */
        Node backward(Node entry) {
            return entry.next;
        }

        Node forward(Node entry) {
            return entry.prev;
        }
    }

    public class IteratorWithAdditions extends SupportRemove implements Iterator {
        private boolean mBeforeStart = true;
        private Node mCurrent;

        IteratorWithAdditions() {
        }

        @Override
        void supportRemove(Node entry) {
            // Stepping back to the predecessor makes the next call to next() land on the removed
            // node's successor; removing the first node restores the before-start state, so next()
            // reads the updated start.
            if (entry == this.mCurrent) {
                this.mCurrent = this.mCurrent.prev;
                this.mBeforeStart = this.mCurrent == null;
            }
        }

        public boolean hasNext() {
            // Before the first next(), reports whether any node exists; afterwards, whether the
            // current node has a successor, read live.
            if (this.mBeforeStart) {
                if (SafeIterableMap.this.mStart != null) {
                    return true;
                }
                return false;
            } else if (this.mCurrent == null || this.mCurrent.next == null) {
                return false;
            } else {
                return true;
            }
        }

        public Map.Entry next() {
            if (this.mBeforeStart) {
                this.mBeforeStart = false;
                this.mCurrent = SafeIterableMap.this.mStart;
            } else {
                // Past the last node the current becomes null and null is returned.
                this.mCurrent = this.mCurrent != null ? this.mCurrent.next : null;
            }
            return this.mCurrent;
        }
    }

    static class AscendingIterator extends IteratorBase {
        AscendingIterator(Node start, Node end) {
            super(start, end);
        }

        Node backward(Node entry) {
            return entry.prev;
        }

        Node forward(Node entry) {
            return entry.next;
        }
    }

    private abstract static class IteratorBase extends SupportRemove implements Iterator {
        Node mExpectedEnd;
        Node mNext;

        IteratorBase(Node start, Node expectedEnd) {
            this.mExpectedEnd = expectedEnd;
            this.mNext = start;
        }

        abstract Node backward(Node entry);

        abstract Node forward(Node entry);

        private Node nextNode() {
            // Ends the walk at the captured end, or when the end was cleared because the only
            // remaining node to visit was removed.
            if (this.mNext == this.mExpectedEnd || this.mExpectedEnd == null) {
                return null;
            }
            return forward(this.mNext);
        }

        @Override
        public void supportRemove(Node entry) {
            // Example: in A,B,C with the next node and end both at C, removing C clears both, so
            // iteration ends.
            if (this.mExpectedEnd == entry && entry == this.mNext) {
                this.mNext = null;
                this.mExpectedEnd = null;
            }
            // If the end is removed, the end moves one step back toward this iterator's start, so
            // the walk stops at the new last node.
            if (this.mExpectedEnd == entry) {
                this.mExpectedEnd = backward(this.mExpectedEnd);
            }
            // Runs after the end update so nextNode sees the new end. Example: with the next node
            // at B in A,B,C, removing B moves it to C through B's links, which are still intact.
            if (this.mNext == entry) {
                this.mNext = nextNode();
            }
        }

        public boolean hasNext() {
            return this.mNext != null;
        }

        public Map.Entry next() {
            Node result = this.mNext;
            // Advances before returning, so the returned node may be removed without disturbing
            // the walk.
            this.mNext = nextNode();
            return result;
        }
    }
}
