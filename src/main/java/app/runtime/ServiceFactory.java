/*
 * Creates a ManagedService from an Android Context, app preferences and connection parameters.
 */
package app.runtime;

import android.content.Context;

import connection.ConnectionParams;

import app.common.AppPreferences;

public interface ServiceFactory {
    ManagedService create(Context context, AppPreferences preferences, ConnectionParams connectionParams);
}
