// Stand-in for Google Mobile Ads' AdMob network extras.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	/**
	 * Drops the bundle, which the Mobile Ads class keeps.
	 */
	public AdMobExtras(Bundle extras) {
	}
}
