/*
 * A FrameLayout meant to hold a native ad; its setImageScaleType setter stores a scale type, and
 * the class adds no layout or drawing of its own.
 */
package ads.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import adsdk.AdMediaContent;

public class NativeAdView extends FrameLayout {
  private ImageView.ScaleType imageScaleType;

  public NativeAdView(Context context) {
    super(context);
  }

  public void setMediaContent(AdMediaContent mediaContent) {
  }

  /**
   * Stores the image scale type.
   */
  public void setImageScaleType(ImageView.ScaleType imageScaleType) {
    this.imageScaleType = imageScaleType;
  }
}
