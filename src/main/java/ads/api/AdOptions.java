/*
 * An immutable set of ad request options, built through the nested builder. The builder starts
 * from fixed defaults and its setters return the builder itself, so calls can be chained. build()
 * passes the builder to the package-private constructor, which copies each value through the
 * builder's static accessors. Primitive values are copied, so changing the builder after build()
 * leaves an existing AdOptions unchanged; for videoOptions only the reference is copied, not the
 * object.
 */
package ads.api;

import adsdk.AdVideoOptions;

public final class AdOptions {
    public static final class AdOptionsBuilder {
        private boolean returnUrlsForImageAssets;
        private int adChoicesPlacement;
        private int mediaAspectRatio;
        private boolean requestMultipleImages;
        private int imageOrientation;
        private AdVideoOptions videoOptions;
        private boolean startMuted;

        /**
         * Defaults are adChoicesPlacement -1, mediaAspectRatio 0 and imageOrientation 1, with
         * every boolean false; videoOptions stays null unless setVideoOptions is called.
         */
        public AdOptionsBuilder() {
          this.returnUrlsForImageAssets = false;
          this.adChoicesPlacement = -1;
          this.mediaAspectRatio = 0;
          this.requestMultipleImages = false;
          this.imageOrientation = 1;
          this.startMuted = false;
        }

        public AdOptionsBuilder setReturnUrlsForImageAssets(boolean value) {
          this.returnUrlsForImageAssets = value;
          return this;
        }

        public AdOptionsBuilder setAdChoicesPlacement(int value) {
          this.adChoicesPlacement = value;
          return this;
        }

        public AdOptionsBuilder setMediaAspectRatio(int value) {
          this.mediaAspectRatio = value;
          return this;
        }

        public AdOptionsBuilder setVideoOptions(AdVideoOptions value) {
          this.videoOptions = value;
          return this;
        }

        public AdOptionsBuilder setRequestMultipleImages(boolean value) {
          this.requestMultipleImages = value;
          return this;
        }

        public AdOptionsBuilder setImageOrientation(int value) {
          this.imageOrientation = value;
          return this;
        }

        public AdOptionsBuilder setStartMuted(boolean value) {
          this.startMuted = value;
          return this;
        }

        /**
         * Each call creates a new AdOptions from the builder's current values, so one builder can
         * produce several instances with different settings between calls.
         */
        public AdOptions build() {
          return new AdOptions(this);
        }

      /**
       * Package-private static accessors read the builder's private fields for the outer
       * constructor; it reads them all once, at build time.
       */
      static int getImageOrientation(AdOptionsBuilder builder) {
        return builder.imageOrientation;
      }

      static int getAdChoicesPlacement(AdOptionsBuilder builder) {
        return builder.adChoicesPlacement;
      }

      static int getMediaAspectRatio(AdOptionsBuilder builder) {
        return builder.mediaAspectRatio;
      }

      static AdVideoOptions getVideoOptions(AdOptionsBuilder builder) {
        return builder.videoOptions;
      }

      static boolean getRequestMultipleImages(AdOptionsBuilder builder) {
        return builder.requestMultipleImages;
      }

      static boolean getReturnUrlsForImageAssets(AdOptionsBuilder builder) {
        return builder.returnUrlsForImageAssets;
      }

      static boolean getStartMuted(AdOptionsBuilder builder) {
        return builder.startMuted;
      }
    }

  private final boolean returnUrlsForImageAssets;
  private final int adChoicesPlacement;
  private final int mediaAspectRatio;
  /**
   * Null when the builder's setVideoOptions was never called or was given null; getVideoOptions
   * returns it as stored.
   */
  private final AdVideoOptions videoOptions;
  private final boolean requestMultipleImages;
  private final int imageOrientation;
  private final boolean startMuted;



  /**
   * Reads all seven builder fields, so a field added to the builder must also be copied here and
   * given a getter.
   */
  AdOptions(AdOptionsBuilder builder) {
    this.returnUrlsForImageAssets = AdOptionsBuilder
        .getReturnUrlsForImageAssets(builder);
    this.adChoicesPlacement = AdOptionsBuilder.getAdChoicesPlacement(builder);
    this.mediaAspectRatio = AdOptionsBuilder.getMediaAspectRatio(builder);
    this.requestMultipleImages = AdOptionsBuilder
        .getRequestMultipleImages(builder);
    this.imageOrientation = AdOptionsBuilder.getImageOrientation(builder);
    this.videoOptions = AdOptionsBuilder.getVideoOptions(builder);
    this.startMuted = AdOptionsBuilder.getStartMuted(builder);
  }

  public int getImageOrientation() {
    return this.imageOrientation;
  }

  public int getAdChoicesPlacement() {
    return this.adChoicesPlacement;
  }

  public int getMediaAspectRatio() {
    return this.mediaAspectRatio;
  }

  public AdVideoOptions getVideoOptions() {
    return this.videoOptions;
  }

  public boolean getRequestMultipleImages() {
    return this.requestMultipleImages;
  }

  public boolean getReturnUrlsForImageAssets() {
    return this.returnUrlsForImageAssets;
  }

  public final boolean getStartMuted() {
    return this.startMuted;
  }
}
