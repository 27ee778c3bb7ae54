/*
 * Owns the inflated banner layout and its AdView, whose visibility and pause or resume state the
 * controller drives. inflate2 builds the view once and starts the AdView invisible; show and hide
 * toggle a shown flag, resume or pause the AdView and notify the listener. release destroys the
 * AdView so a later inflate2 rebuilds it, and detach pulls the root view out of its parent so it
 * can be attached elsewhere.
 */
package app.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.LayoutIds;
import app.common.ViewIds;

public class BannerContainer {
   private final Context context;
   private View view;
   private AdView adView;
   private AdListener adListener;
   private BannerContainer.Listener listener;
   private boolean shown;

   void inflate2() {
      if (this.view != null) {
         return;
      }

      this.view = LayoutInflater.from(this.context).inflate(LayoutIds.banner_view, null);
      this.adView = this.view.findViewById(ViewIds.adView);
      AdView adView = this.adView;
      // 4 is View.INVISIBLE: the banner keeps its layout space but stays hidden until makeVisible
      // sets 0, View.VISIBLE.
      adView.setVisibility(4);
      adView.setAdListener(this.adListener);
   }

   void release() {
      View view = this.view;
      if (view != null) {
         // The AdView is destroyed before the references are dropped; afterwards inflate2 sees a
         // null view and inflates a new layout.
         this.adView.destroy();
         this.view = null;
         this.adView = null;
      }
   }

   void detach() {
      View view = this.view;
      if (view == null) {
         return;
      }

      ViewParent parent = view.getParent();
      // Android lets a view have only one parent, so it must be removed before another container
      // can add it; failures go to Crashlytics instead of propagating.
      if (parent != null && parent instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) parent;

         try {
            group.removeView(this.view);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }

      }
   }

   AdView getAdView() {
      return this.adView;
   }

   View getView() {
      return this.view;
   }

   boolean isVisible() {
      AdView adView = this.adView;
      if (adView == null) {
         return false;
      }

      return adView.getVisibility() == 0;
   }

   void hide() {
      AdView adView = this.adView;
      if (adView == null) {
         return;
      }

      // The shown flag makes hide and show idempotent, so pause, resume and the listener fire once
      // per change of state.
      if (!this.shown) {
         return;
      }

      this.shown = false;
      adView.pause();
      BannerContainer.Listener listener = this.listener;
      if (listener != null) {
         listener.onHidden(this);
      }

   }

   void makeVisible() {
      AdView adView = this.adView;
      if (adView == null) {
         return;
      }

      if (adView.getVisibility() != 0) {
         adView.setVisibility(0);
      }

   }

   void show() {
      AdView adView = this.adView;
      if (adView == null) {
         return;
      }

      if (this.shown) {
         return;
      }

      this.shown = true;
      adView.resume();
      BannerContainer.Listener listener = this.listener;
      if (listener != null) {
         listener.onShown(this);
      }

   }

   void setListener(Listener listener) {
      this.listener = listener;
   }

   public BannerContainer(Context context) {
      this.context = context;
   }

   interface Listener {
      void onShown(BannerContainer container);

      void onHidden(BannerContainer container);
   }
}
