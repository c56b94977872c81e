package com.velneria.valnedor.application;

import android.provider.Settings;

import com.velneria.backend.Backend;

/**
 * The app as the tests run it (named in robolectric.properties): the device gets its id, and the backend
 * stand-in starts before ApplicationEx loads its lists from it.
 */
public class TestApplicationEx extends ApplicationEx {

	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
		Backend.start();
		super.onCreate();
	}
}
