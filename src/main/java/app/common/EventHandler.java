package app.common;

/**
 * Marks a holder of local broadcast action names (GroupChangedEvents); it declares no members.
 */
public interface EventHandler {
}
