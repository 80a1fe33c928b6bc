// Stand-in for the Google Mobile Ads SDK: an interstitial that never loads, as there is no ad
// network here, so show() has nothing to show. Only what AdMobUtils calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private final AdRequest.Loader loader = new AdRequest.Loader();

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		loader.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loader.load();
	}

	/**
	 * Always false, unlike the SDK after a load.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
