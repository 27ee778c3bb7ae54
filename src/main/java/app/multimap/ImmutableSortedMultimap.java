/*
 * Builds an immutable multimap whose value sets are sorted by a value comparator, or are plain
 * sets when no comparator is given. copyOf walks a collection of entries and turns each entry's
 * value collection into a set. It drops keys whose set is empty and adds the kept set sizes into
 * the total passed to the constructor. The Builder first reorders its entries by key when a key
 * comparator is set, then hands them to copyOf with the value comparator. An empty input returns
 * the shared EmptyMultimap instance.
 */
package app.multimap;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public class ImmutableSortedMultimap extends ImmutableMultimap implements SortedMultimap {
    private final transient ImmutableSet values;

    ImmutableSortedMultimap(ImmutableMap map, int size, Comparator comparator) {
        super(map, size);
        // The kind of set held in values follows the comparator: a sorted set when one is given, a
        // plain set when it is null.
        this.values = sortedSetFor(comparator);
    }

    private static ImmutableSet sortedSetFor(Comparator comparator) {
        return comparator == null ? ImmutableSet.I() : ImmutableSortedSet.S(comparator);
    }

    static ImmutableSortedMultimap copyOf(Collection collection, Comparator comparator) {
        if (collection.isEmpty()) {
            return empty();
        }
        ImmutableMap.Builder immutableMapBuilder = new ImmutableMap.Builder(collection.size());
        int totalSize = 0;
        // Each element must be a Map.Entry whose value is a Collection, or the casts throw
        // ClassCastException.
        for (Map.Entry entry : (Collection<Map.Entry>) collection) {
            Object key = entry.getKey();
            ImmutableSet sortedValues = sortedValuesFor(comparator, (Collection) entry.getValue());
            // keys whose value set is empty are left out
            if (!sortedValues.isEmpty()) {
                immutableMapBuilder.put(key, sortedValues);
                // totalSize counts the elements of the built set, not of the input collection, so
                // it is the size of the values actually stored.
                totalSize += sortedValues.size();
            }
        }
        return new ImmutableSortedMultimap(immutableMapBuilder.b(), totalSize, comparator);
    }

    public static ImmutableSortedMultimap empty() {
        return EmptyMultimap.INSTANCE;
    }

    private static ImmutableSet sortedValuesFor(Comparator comparator, Collection collection) {
        return comparator == null ? ImmutableSet.copyOf(collection) : ImmutableSortedSet.copyOf(comparator, collection);
    }

    public static final class Builder extends ImmutableMultimap.Builder {
        public ImmutableSortedMultimap build() {
            Collection collectionEntrySet = a.entrySet();
            Comparator comparator = keyComparator;
            // entries are put in key order when a key comparator was set
            if (comparator != null) {
                collectionEntrySet = Ordering.from(comparator).d().b(collectionEntrySet);
            }
            return ImmutableSortedMultimap.copyOf(collectionEntrySet, valueComparator);
        }
    }
}
