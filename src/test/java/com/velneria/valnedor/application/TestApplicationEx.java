package com.velneria.valnedor.application;

import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import com.velneria.backend.Backend;

/**
 * The app as the tests run it (named in robolectric.properties). Each test is a fresh process: the app's
 * singletons and caches, and the Facebook stand-in's account, token and posted feed, are dropped and the backend
 * stand-in is back at its seed data before ApplicationEx loads its lists from it; the device gets its id.
 */
public class TestApplicationEx extends ApplicationEx {

	/**
	 * Each entry has the form class#field; if a class or field does not exist, forName or
	 * getDeclaredField throws and onCreate rethrows it, so renaming one of these statics fails
	 * every test at start.
	 */
	private static final String[] SINGLETONS = {
		"com.velneria.valnedor.api.MemberAPIManager#mgr", "com.velneria.valnedor.api.ContentAPIManager#mgr",
		"com.velneria.valnedor.api.ListAPIManager#mgr", "com.velneria.valnedor.api.PreloginAPIManager#mgr",
		"com.velneria.valnedor.common.MyProfileUpdate#myprofileupdate", "com.velneria.valnedor.common.AppCache#_instance",
		"com.velneria.valnedor.common.Shared#sharedData", "com.velneria.valnedor.common.MySession#mysession",
		"com.velneria.valnedor.application.TrackingHelper#helper", "com.velneria.valnedor.dao.DAOFactory#_instance",
		"com.velneria.valnedor.application.ApplicationEx#gps", "com.velneria.image.ImageCache#errorURLMap",
		"com.facebook.login.LoginManager#instance", "com.facebook.AccessToken#current", "com.facebook.GraphRequest#FEED" };

	public void onCreate() {
		try {
			for (String singleton : SINGLETONS) {
				Field field = Class.forName(singleton.split("#")[0]).getDeclaredField(singleton.split("#")[1]);
				field.setAccessible(true);
				// Clearing in place means every holder of that same Map or Collection sees it
				// empty; a field that is already null falls through to set(null, null).
				if (field.get(null) instanceof Map) {
					((Map<?, ?>) field.get(null)).clear();
				} else if (field.get(null) instanceof Collection) {
					((Collection<?>) field.get(null)).clear();
				} else {
					field.set(null, null);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		newLaunch = true;
		// The id is written to Robolectric's settings store before super.onCreate, so anything
		// that reads ANDROID_ID from then on sees this fixed value.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
		Backend.start();
		Backend.reset();
		super.onCreate();
	}
}
