package app.share2;

import requests.RequestOptions;

public class ConfigOptions {

    private final boolean enabled;

    public ConfigOptions(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Always returns default options; enabled has no effect on the request.
     */
    public RequestOptions buildRequest() {
        return new RequestOptions.Builder().build();
    }

    public boolean isEnabled() {
        return enabled;
    }

}
