/*
 * Native-ad view of the metadata, adding extras, mute and reward flags, media content and a video
 * controller.
 */
package app.ads3;

import ads.api.AdOptions;

import admedia.VideoController;

import java.util.Map;

public interface NativeAdData extends AdMetadata {
	Map getExtras();
	boolean isMuted();
	boolean isRewarded();
	AdOptions getMediaContent();
	VideoController getVideoController();
}
