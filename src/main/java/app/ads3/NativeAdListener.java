/*
 * Callback contract for a native ad's lifecycle: load success or failure, open, failure to open,
 * close, click and impression. Each callback names the adapter it came from, and onMapperReady
 * hands over a NativeAdMapper.
 */
package app.ads3;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;

import ads.api.Identifiable;

import adcore.AdClick;

public interface NativeAdListener {
	void onAdLoaded(MediationNativeAdapter byCustomEventNative);
	void onAdFailedToLoad(MediationNativeAdapter byCustomEventNative, Identifiable errorCode);
	void onAdOpened(MediationNativeAdapter byCustomEventNative);
	void onAdClosed(MediationNativeAdapter byCustomEventNative);
	void onAdClicked(MediationNativeAdapter byCustomEventNative, AdClick click);

	void onMapperReady(MediationNativeAdapter byCustomEventNative, NativeAdMapper utilityAdMapper);

	void onAdFailedToOpen(MediationNativeAdapter mediationNativeAdapter, Identifiable adError, String s);

	void onAdImpression(MediationNativeAdapter adapterNative);
}
