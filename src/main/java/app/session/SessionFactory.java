package app.session;

import android.content.Context;

import app.common.AppPreferences;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import app.runtime.ProviderBundle;

// Creates Session instances.
public interface SessionFactory {
    // Creates a new Session.
    Session createSession(Context context, ConnectionTransport transport,
            ConnectionProtocol connection, ProviderBundle providers, AppPreferences preferences);
}
