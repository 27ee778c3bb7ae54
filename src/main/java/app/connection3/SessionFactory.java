/*
 * Builds a SessionController in three steps: the connection factory derives connection parameters
 * from the context and preferences, the service factory builds a managed service from those same
 * inputs plus the parameters, and a SessionManager wraps both together with the session builder.
 */
package app.connection3;

import android.content.Context;

import app.common.AppPreferences;
import app.runtime.ManagedService;
import app.runtime.ServiceFactory;
import connection.ConnectionFactory;
import connection.ConnectionParams;

public class SessionFactory {

	private ConnectionFactory connectionFactory;
	private ServiceFactory managerFactory;
	private app.session.SessionFactory sessionBuilder;

	public SessionFactory(ConnectionFactory connectionFactory, ServiceFactory managerFactory,
			app.session.SessionFactory sessionBuilder) {

		this.connectionFactory = connectionFactory;
		this.managerFactory = managerFactory;
		this.sessionBuilder = sessionBuilder;
	}

	public SessionController create(Context context, AppPreferences config) {
		ConnectionParams connectionParams = connectionFactory.create(context, config);

		ManagedService serviceManager = managerFactory.create(context, config, connectionParams);
		// The returned manager has paused the service and is not yet running; start3 starts it.
		return new SessionManager(connectionParams, serviceManager, sessionBuilder, context, config);
	}

}
