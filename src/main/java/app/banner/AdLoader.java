/*
 * Issues banner ad requests for one AdView at a time, using a requested flag so that repeated
 * calls on the same view call loadAd once. prepare binds a view and requests while nothing is
 * loaded, reload forces a fresh request, and the broadcast receiver retries through
 * reloadFirstTime while loaded is false. isCurrent tells callers whether a given view is the bound
 * one and reports its loaded flag.
 */
package app.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdView;

import app.session.TransferListener;
import app.share2.ConfigOptions;

public class AdLoader {
   private final Context context;
   private final ConfigOptions requestBuilder;
   private final TransferListener callback;
   private boolean started;
   private boolean loaded;
   private boolean requested;
   private AdView adView;
   private BroadcastReceiver refreshReceiver;

   // Loads an ad into the current view, at most once
   private void requestAd() {
      AdView adView = this.adView;
      if (adView == null) {
         return;
      }

      if (this.requested) {
         return;
      }

      // Set before loadAd, so any later call returns early until prepare, reload or
      // reloadFirstTime clears the flag.
      this.requested = true;
      adView.loadAd(this.requestBuilder.buildRequest());
   }

   private void log(String s) {
      Log.i("BannerView", s);
   }

   private synchronized void reloadFirstTime() {
      if (this.loaded) {
         return;
      }

      this.log("Loading ad first time again...");
      this.requested = false;
      this.requestAd();
   }

   public synchronized boolean isCurrent(AdView view) {
      AdView current = this.adView;
      // Identity comparison: any other AdView instance gets false, even one inflated from the same
      // layout.
      if (current != null && current == view) {
         return this.loaded;
      }

      return false;
   }

   public synchronized void prepare(AdView adView) {
      // A new view instance starts with cleared flags so it gets its own request; passing the same
      // view again keeps the flags and avoids a duplicate load.
      if (this.adView != adView) {
         this.loaded = false;
         this.requested = false;
      }

      this.adView = adView;
      if (!this.loaded) {
         this.log("Preparing ad...");
         this.requestAd();
      }

   }

   public void reload(AdView adView) {
      this.adView = adView;
      this.log("Reloading ad...");
      // Clearing the flag lets requestAd call loadAd again even after an earlier request on this
      // view.
      this.requested = false;
      this.requestAd();
   }

   public AdLoader(Context context, ConfigOptions requestBuilder, TransferListener callback) {
      this.context = context;
      this.requestBuilder = requestBuilder;
      this.callback = callback;
      this.started = false;
      this.loaded = false;
      this.requested = false;
      this.refreshReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            AdLoader.this.reloadFirstTime();
         }
      };
   }
}
