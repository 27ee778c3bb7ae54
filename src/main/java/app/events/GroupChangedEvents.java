/*
 * Abstract event handler base that defines the action string for group-change broadcasts.
 */
package app.events;

import app.common.EventHandler;

abstract public class GroupChangedEvents implements EventHandler {

	public static final String groupChangedAction =
		GroupChangedEvents.class.getName() + ":GroupChanged";

}
