package app.groups;

/**
 * What GroupAdapter is built with (GroupListFragment passes null); the adapter keeps no reference
 * and calls no member of it.
 */
public interface GroupManager {
}
