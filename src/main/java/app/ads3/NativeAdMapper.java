/*
 * Holds the text, images, rating, price, store and media state of one native ad so a renderer can
 * read them through getters. Final setters fill the assets in, and subclasses supply view tracking
 * through the abstract trackViews. Subclasses may also override the non-final getters and the
 * no-op hooks trackView, untrackView and onDestroy. Nothing is checked on set, so any asset left
 * unset reads back as null, false or zero.
 */
package app.ads3;

import android.os.Bundle;
import android.view.View;

import ads.api.AdImage;

import adcore.VideoController;

import java.util.List;
import java.util.Map;

public abstract class NativeAdMapper {
	private String headline;
	private List images;
	private String body;
	private String callToAction;
	private AdImage icon;
	private String price;
	private boolean overrideImageClick;
	private boolean overrideClickHandling;
	private Double starRating;
	private String store;
	private String advertiser;
	private float mediaContentAspectRatio;
	private View mediaView;
	private VideoController videoController;
	private View adChoicesContent;
	private boolean hasVideoContent;
	/**
	 * Created eagerly and never reassigned, so getExtras never returns null; callers add entries
	 * to the returned Bundle itself.
	 */
	private Bundle extras = new Bundle();
	private Object trackingObject;

	public final View getMediaView() {
		return mediaView;
	}

	public final VideoController getVideoController() {
		return videoController;
	}

	public final Object getTrackingObject() {
		return trackingObject;
	}

	public final void setTrackingObject(Object object) {
		trackingObject = object;
	}

	public final void setVideoController(VideoController videoController) {
		this.videoController = videoController;
	}

	public View getAdChoicesContent() {
		return adChoicesContent;
	}

	public final String getAdvertiser() {
		return advertiser;
	}

	public final String getBody() {
		return body;
	}

	public final String getCallToAction() {
		return callToAction;
	}

	/**
	 * The base class reports no video, returning 0 for both duration and current time; a mapper
	 * with playback overrides these two getters.
	 */
	public float getVideoDuration() {
		return 0f;
	}

	public float getVideoCurrentTime() {
		return 0f;
	}

	public final Bundle getExtras() {
		return extras;
	}

	public final String getHeadline() {
		return headline;
	}

	public final AdImage getIcon() {
		return icon;
	}

	public final List getImages() {
		return images;
	}

	/**
	 * This class has no setter for the ratio, so it stays 0 unless a subclass overrides the
	 * getter.
	 */
	public float getMediaContentAspectRatio() {
		return mediaContentAspectRatio;
	}

	public final boolean hasVideoContentFlag() {
		return hasVideoContent;
	}

	public final boolean getOverrideClickHandling() {
		return overrideClickHandling;
	}

	public final String getPrice() {
		return price;
	}

	public final Double getStarRating() {
		return starRating;
	}

	public final String getStore() {
		return store;
	}

	/**
	 * These default hooks do nothing; subclasses override them to react when a view is tracked or
	 * untracked, or when the ad is destroyed.
	 */
	public void trackView(View view) {
	}

	public void untrackView(View view) {
	}

	public boolean getOverrideImageClick() {
		return overrideImageClick;
	}

	public void onDestroy() {
	}

	/**
	 * Each concrete mapper wires its own tracking here, given the ad container and maps of
	 * clickable and non-clickable views.
	 */
	public abstract void trackViews(View container, Map clickableViews, Map nonClickableViews);

	public final void setAdvertiser(String advertiser) {
		this.advertiser = advertiser;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public final void setHeadline(String headline) {
		this.headline = headline;
	}

	public final void setIcon(AdImage icon) {
		this.icon = icon;
	}

	public final void setImages(List images) {
		this.images = images;
	}

	public final void setHasVideoContent(boolean hasVideoContent) {
		this.hasVideoContent = hasVideoContent;
	}

	public final void setOverrideClickHandling(boolean overrideClickHandling) {
		this.overrideClickHandling = overrideClickHandling;
	}

	public final void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Null is accepted and reads back as null, because the rating is held as a boxed Double.
	 */
	public final void setStarRating(Double starRating) {
		this.starRating = starRating;
	}

	public final void setStore(String store) {
		this.store = store;
	}
}
