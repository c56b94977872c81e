// Stand-in for Google Mobile Ads' AdListener (the ad service can't be had).
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
