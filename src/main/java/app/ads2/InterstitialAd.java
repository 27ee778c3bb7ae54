/*
 * Starts an ad load for a unit id and request, reporting through a LoadCallback; the abstract
 * methods cover showing a loaded ad and reading its response. The load either runs inline or is
 * posted as an InterstitialLoadTask.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.av;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.v20;
import com.google.android.gms.internal.ads.vg0;

import l2.f_2;
import l2.j_2;
import l2.s_2;

import m3.n_2;

import t2.y_2;

public abstract class InterstitialAd {
    public static void load(Context context,
            String adUnitId, f_2 adRequest, LoadCallback callback) {
        n_2.k(context, "Context cannot be null.");
        n_2.k(adUnitId, "AdUnitId cannot be null.");
        n_2.k(adRequest, "AdRequest cannot be null.");
        n_2.k(callback, "LoadCallback cannot be null.");
        n_2.e("#008 Must be called on the main UI thread.");
        ht.a(context);
        // The load goes to vg0.b's executor only when both av.i.e() and the y_2 lookup of ht.ta
        // return true; otherwise the same v20 call runs on this thread.
        if ((Boolean) av.i.e()) {
            if ((Boolean) y_2.c().a(ht.ta)) {
                vg0.b.execute(new InterstitialLoadTask(context, adUnitId, adRequest, callback));
                return;
            }
        }
        new v20(context, adUnitId).f(adRequest.a(), callback);
    }

    public abstract void setFullScreenContentCallback(j_2 callback);

    public abstract void show(Activity activity);

    public abstract s_2 getResponseInfo();

    public abstract void setImmersiveMode(boolean immersive);
}
