// Stand-in for the Google Mobile Ads SDK: an interstitial that never loads, as there is no ad
// network here, so show() has nothing to show. Only what AdMobUtils calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.AdListenerSource {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.fail(this);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
