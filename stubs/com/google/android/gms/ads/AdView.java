// Stand-in for the Google Mobile Ads SDK: a banner that never gets an ad, as there is no ad network
// here. Only what AdMobUtils calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private final AdRequest.Loader loader = new AdRequest.Loader();

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		loader.adListener = adListener;
	}

	/**
	 * The request is ignored, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
		loader.load();
	}
}
