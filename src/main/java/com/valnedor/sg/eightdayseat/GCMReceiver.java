/*
 * Tells the GCM broadcast receiver which service class, by fully qualified name, handles its
 * intents.
 */
package com.valnedor.sg.eightdayseat;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.valnedor.sg.eightdayseat.GCMIntentService";
	}
}
