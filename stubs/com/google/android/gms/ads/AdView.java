package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner ad view of the ads service (not rebuilt): an empty view whose requests
 * never fill (each answer, "no fill", goes to the log), so no ad is shown and the listener is never called.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Ad request answered: no fill");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
