package event;

/**
 * Marks a class that holds event names (the action strings of local broadcasts).
 */
public interface Event {
}
