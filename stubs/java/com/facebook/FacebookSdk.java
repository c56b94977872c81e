// Stand-in for the Facebook SDK's entry point (a sign-in service that can't be had here).
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

	private static String applicationId = null;

	/**
	 * Reads the app id from the manifest meta-data, as the SDK does.
	 */
	public static synchronized void sdkInitialize(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null)
				applicationId = String.valueOf(info.metaData.get("com.facebook.sdk.ApplicationId"));
		} catch (Exception e) {
		}
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}
}
