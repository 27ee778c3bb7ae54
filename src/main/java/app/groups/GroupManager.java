package app.groups;

/**
 * The groups the list shows. GroupAdapter takes one and calls nothing on it (GroupListFragment passes none).
 */
public interface GroupManager {
}
