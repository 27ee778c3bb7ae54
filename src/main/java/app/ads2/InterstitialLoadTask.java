/*
 * Runnable that carries the four load arguments to another thread and runs the same v20 load that
 * InterstitialAd.load runs inline.
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.internal.ads.fa0;
import com.google.android.gms.internal.ads.v20;

import l2.f_2;

public final class InterstitialLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final f_2 adRequest;
    public final LoadCallback callback;

    public InterstitialLoadTask(Context context, String adUnitId, f_2 adRequest,  LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        f_2 rc = this.adRequest;
        LoadCallback callback = this.callback;

        // Only IllegalStateException is caught, and it goes to fa0.c(context) under the tag
        // "InterstitialAd.load"; any other exception escapes run().
        try {
            (new v20(context, adUnitId)).f(rc.a(), callback);
        } catch (IllegalStateException illegalState) {
            fa0.c(context).a(illegalState, "InterstitialAd.load");
        }
    }
}
