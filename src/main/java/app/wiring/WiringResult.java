/*
 * Carries what WiringFactory builds to the caller through getters: a profile store, a config and a
 * call session. getStore returns the field named database.
 */
package app.wiring;

import config.Config;
import app.profile2.ProfileStore;
import app.session3.CallSession;

public class WiringResult {
    private final ProfileStore database;
    private final Config repository;
    private final CallSession service;

    public WiringResult(ProfileStore database, Config repository, CallSession service) {
        this.database = database;
        this.repository = repository;
        this.service = service;
    }

    public Config getRepository() {
        return repository;
    }

    public CallSession getService() {
        return service;
    }

    public ProfileStore getStore() {
        return database;
    }

}
