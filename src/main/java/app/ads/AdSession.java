/*
 * Stands in for an ad session with fixed answers: it never reports an ad showing, always reports
 * one ready, showAd does nothing and grantTime returns false.
 */
package app.ads;

import android.content.Context;

import app.session.TransferListener;
import app.share2.ConfigOptions;

public class AdSession {
    public AdSession(Context context, ConfigOptions adConfig, TransferListener transferListener) {
        this.adConfig = adConfig;
    }

    public synchronized boolean isAdShowing() {
        return false;
    }

    public synchronized boolean isAdReady() {
        return true;
    }

    public synchronized void showAd(String screenName) {
    }

    public synchronized boolean grantTime(int i) {
        return false;
    }

    private final ConfigOptions adConfig;

}
