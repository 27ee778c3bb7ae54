/*
 * Carries an enabled flag and builds a default ad request with no extra options set.
 */
package app.share2;

import com.google.android.gms.ads.AdRequest;

public class ConfigOptions {

    private final boolean enabled;

    public ConfigOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isEnabled() {
        return enabled;
    }

}
