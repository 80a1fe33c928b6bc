package com.renlevo.photoanimatedallpapers.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.renlevo.photoanimatedallpapers.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobUtils {

	// object of interstitial ad
	private InterstitialAd mInterstitial;
	// //activity where the ads to show
	private Activity mActivity;
	// set once the interstitial has been loaded or has failed to load
	boolean adsFlag = false;
	Boolean interstitialVisible;
	private AdView adview;

	public AdMobUtils(Activity activity) {
		this.mActivity = activity;
	}

	public void loadBanner(int adViewID) {
		adview = mActivity.findViewById(adViewID);

		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		if (adview != null) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

			adview.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adview.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adview.setVisibility(View.GONE);
				}
			});
			// Start loading the ad in the background.
			adview.loadAd(adRequest);
		}
	}

	/**
	 * Loads the admob full screen ad and shows it as soon as it is loaded,
	 * unless the interstitial visibility flag is set
	 */
	public void loadInterstitial() {
		// Create the interstitial.
		mInterstitial = new InterstitialAd(mActivity);
		mInterstitial.setAdUnitId(mActivity.getResources().getString(
				R.string.admob_fullscreen_id));

		// Create ad request.
		AdRequest adRequestInter = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		mInterstitial.loadAd(adRequestInter);
		// Cleared before the listener is attached. The load callbacks set it again, so isLoadAds
		// stays false until the ad has loaded and been shown or has failed.
		adsFlag = false;
		// Set the AdMob Listener
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("loaded", "onAdLoaded");
				// A loaded interstitial is shown only while the visibility flag is false. The flag
				// is a Boolean that stays null until setInterstitialVisible is called, and
				// unboxing null here throws.
				if (mInterstitial.isLoaded()) {
					if (!interstitialVisible) {
						adsFlag = true;
						mInterstitial.show();
					}
				} else {
					Log.d("Not show",
							"Interstitial ad was not ready to be shown.");
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = String.format("onAdFailedToLoad (%s)",
						getErrorReason(errorCode));
				adsFlag = true;
				Log.d("Loaded", message);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();

			}
		});

	}

	/**
	 * Unknown codes give an empty string, so the log still prints "onAdFailedToLoad ()".
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	// when set, a loaded interstitial is not shown automatically
	public void setInterstitialVisible(boolean isInterstitialVisible) {
		interstitialVisible = isInterstitialVisible;
	}

	/**
	 * Reports true once an ad is ready, shown or failed, so callers waiting on the interstitial do
	 * not block when loading fails.
	 */
	public boolean isLoadAds() {
		if (mInterstitial != null) {
			if (mInterstitial.isLoaded()) {
				adsFlag = true;
			}
		}
		return adsFlag;
	}
}
