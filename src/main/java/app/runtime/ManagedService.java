/*
 * Lifecycle contract for a runtime service: start, pause, stop and destroy, access to its
 * Dependencies, and a callback receiving a CoreService result.
 */
package app.runtime;

import app.service.CoreService;

public interface ManagedService {
    public static interface ResultCallback {
        public void onResult(CoreService result);
    }

    public void pause();

    public void stop();

    public void start();

    public void destroy();

    public Dependencies getComponents();

    public void setCallback(ResultCallback callback);
}
