/*
 * Mutable holder for a group id, a port and an enabled flag.
 */
package app.state;

public class SavedConfig {
    public int groupId;
    public int port;
    public boolean enabled;
}
