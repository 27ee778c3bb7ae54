package settings;

import app.session3.Transport;

/**
 * The profile-sync protocol handler that ConnectivityComponent gives the session as its descriptor.
 */
public interface ConnectivitySettings extends Transport {
}
