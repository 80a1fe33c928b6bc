// Stand-in for the Google Mobile Ads SDK: there is no ad network here. Only what AdMobUtils calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	/**
	 * What a banner and an interstitial share: the listener that is set when the main looper gets
	 * to a load hears a network error, the way the SDK answers without a network.
	 */
	static class Loader {

		AdListener adListener;

		void load() {
			// Every load fails here; the SDK would request an ad.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (adListener != null) {
						adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
					}
				}
			});
		}
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
