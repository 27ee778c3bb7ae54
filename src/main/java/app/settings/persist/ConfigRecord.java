/*
 * Holds one configuration entry: two flags and a nested PeerState.
 */
package app.settings.persist;

import app.peer.PeerState;

// used in ConfigSerializer
public class ConfigRecord {
	public boolean 		   enabled;
	public byte 		   mode;
	public PeerState params;
}
