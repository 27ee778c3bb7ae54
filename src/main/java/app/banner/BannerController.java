/*
 * Implements the ad slot by combining a BannerContainer for the view, an AdLoader for requests and
 * a VisibleTimer for on-screen time. attachAd moves the banner view to a new tag, either revealing
 * an ad the loader reports as loaded or asking the loader to prepare one. The container's show and
 * hide callbacks start and pause the timer, and a show after more than a minute of total visible
 * time asks for a reload. The slot methods and the callbacks all lock on the controller, which
 * keeps the tag fields and container calls consistent.
 */
package app.banner;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.session.TransferListener;

import java.util.HashSet;
import java.util.Set;

public class BannerController implements AdSlot {
   public static final String BANNER_FILLED_ACTION = BannerController.class.getName() + ":BannerFilledStateChanged";
   private final Context context;
   private final BannerContainer container;
   private final VisibleTimer timer;
   private final AdLoader loader;
   private final TransferListener callback;
   private final boolean disabled;
   private final Set shownTags;
   private Object currentTag;
   private boolean currentTagFilled;

   private void reset() {
      this.container.detach();
      this.currentTag = null;
      this.currentTagFilled = false;
   }

   @Override
   public synchronized View attachAd(Object tag) {
      if (this.disabled) {
         return null;
      } else {
         this.container.inflate2();
         if (this.currentTag != null) {
            // The previous tag's view is detached from its parent first, so the returned view can
            // be added to the new host.
            this.reset();
         }

         this.currentTag = tag;
         // A tag counts as filled when shownTags already holds it; only filled tags get show,
         // which resumes the AdView and starts the timer.
         this.currentTagFilled = this.shownTags.contains(tag);
         if (this.loader.isCurrent(this.container.getAdView())) {
            if (!this.container.isVisible()) {
               // Reveal the banner after a short delay
               (new Handler()).postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     synchronized (BannerController.this) {
                        BannerController.this.container.makeVisible();
                        if (BannerController.this.currentTagFilled) {
                           BannerController.this.container.show();
                        }
                     }
                  }
               }, 1500L);
            } else if (this.currentTagFilled) {
               this.container.show();
            }
         } else {
            // The bound view has no loaded ad, so the loader is asked to request one; the root
            // view is returned either way.
            this.loader.prepare(this.container.getAdView());
         }

         return this.container.getView();
      }
   }

   @Override
   public synchronized boolean isEnabled() {
      boolean enabled;
      if (!this.disabled) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   @Override
   public synchronized boolean isLoaded() {
      boolean loaded = false;
      if (this.disabled) {
         return loaded;
      } else {
         loaded = this.loader.isCurrent(this.container.getAdView());
         return loaded;
      }
   }

   @Override
   public synchronized void destroy() {
      if (!this.disabled) {
         // Hiding comes before reset and release because hide needs the AdView that release nulls,
         // and its onHidden callback pauses the timer before stop reports.
         if (this.currentTagFilled) {
            this.container.hide();
         }

         this.reset();
         this.timer.stop(false);
         this.container.release();
      }
   }

   public BannerController(Context context, boolean adsEnabled, BannerContainer container, VisibleTimer timer, AdLoader loader, TransferListener callback) {
      this.context = context;
      this.container = container;
      this.timer = timer;
      this.loader = loader;
      this.callback = callback;
      // Fixed at construction; when set, attachAd returns null, isLoaded returns false and destroy
      // does nothing.
      this.disabled = !adsEnabled;
      this.shownTags = new HashSet<>();
      container.setListener(new BannerContainer.Listener() {
         @Override
         public void onShown(BannerContainer shownContainer) {
            synchronized (BannerController.this) {
               BannerController.this.timer.start();
               // Load a fresh ad once the banner has been visible for over a minute in total
               if (BannerController.this.timer.getTotalTime() > 60000L) {
                  // Example: 40 s on one show plus 25 s on the next leaves 65000 ms, so the third
                  // show reloads; the total is not reset here, so every later show reloads too.
                  BannerController.this.loader.reload(BannerController.this.container.getAdView());
               }
            }
         }

         @Override
         public void onHidden(BannerContainer hiddenContainer) {
            synchronized (BannerController.this) {
               BannerController.this.timer.pause();
            }
         }
      });
   }
}
