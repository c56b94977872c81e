// Stand-in for Google Mobile Ads' AdView: an empty view in which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

	/**
	 * The code the ad service gives when it has no ad to serve.
	 */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * No ad is served: the listener hears onAdFailedToLoad on the main thread.
	 */
	public void loadAd(AdRequest adRequest) {
		// There is no check that ad size and unit id were set, where the Mobile Ads AdView throws
		// IllegalStateException.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
