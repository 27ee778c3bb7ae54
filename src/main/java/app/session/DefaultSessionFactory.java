package app.session;

import android.content.Context;

import app.common.AppPreferences;
import app.connection.ConnectionProtocol;
import app.connection.ConnectionTransport;
import app.runtime.ProviderBundle;

/**
 * Makes the screens' session over the connection's call manager, with ads on for the free edition.
 */
public class DefaultSessionFactory implements SessionFactory {
    private final boolean adsEnabled;

    public DefaultSessionFactory(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    @Override
    public Session createSession(Context context, ConnectionTransport transport, ConnectionProtocol connection,
                                 ProviderBundle providers, AppPreferences preferences) {
        return new DefaultSession(context, providers.coreProvider, connection.callManager, preferences, adsEnabled);
    }
}
