/*
 * Supplies the event key for group creation, prefixed with this class's name.
 */
package app.group;

import event.Event;

public abstract class GroupEvents implements Event
{
	public static final String groupCreated = GroupEvents.class.getName() + ":GroupCreated";
}
