/*
 * Abstract accessors for the parts of a native ad: text fields, icon, images, store, star rating,
 * price, video controller and extras. Subclasses supply the values, and OnNativeAdLoadedListener
 * hands a finished NativeAd to its receiver.
 */
package ads.api;

import java.util.List;

import adsdk.AdVideoController;

public abstract class NativeAd {
  public abstract String getHeadline();

  public abstract String getBody();

  public abstract String getCallToAction();

  public abstract String getAdvertiser();

  public abstract AdImage getIcon();

  public abstract List getImages();

  public abstract String getStore();

  public abstract Double getStarRating();

  public abstract String getPrice();

  public abstract AdVideoController getVideoController();

  public abstract Object getExtras();

  /**
   * Callback for a loaded native ad.
   */
  public interface OnNativeAdLoadedListener {
    public void onNativeAdLoaded(NativeAd ad);
  }
}
