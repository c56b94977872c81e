/*
 * Application subclass that creates the shared image cache when the process starts, refreshes
 * reference lists from the server on a background thread, and owns the single GPS tracker held in
 * a static field. Callers start and stop location updates through startGPS and exitApplication,
 * and other code reaches the cache through getImageCache.
 */
package com.velneria.valnedor.application;

import android.app.Application;
import android.provider.Settings;

import com.velneria.image.ImageCache;
import com.velneria.valnedor.adapter.CelebFavesFilterAdapter;
import com.velneria.valnedor.api.ListAPIManager;
import com.velneria.valnedor.api.PreloginAPIManager;

public class ApplicationEx extends Application {

	public static boolean newLaunch = true;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int imageMaxWidth = 0;
	public static float screenScale = (float) 0;
	public static float fontScale = (float) 0;
	public static long lastUpdateTime = 0;

	ImageCache imageCache = null;
	PreloginAPIManager apimgr;

	private static GPSTracker gps = null;

	CelebFavesFilterAdapter cffAdapter = null;

	public void onCreate() {
		super.onCreate();

		imageCache = new ImageCache(this);
		loadList();
	}

	/**
	 * Stops and drops any running tracker first, so at most one listener stays registered through
	 * the shared static field.
	 */
	public void startGPS() {
		if (gps != null) {
			gps.stopGPS();
			gps = null;
		}
		gps = new GPSTracker(this);
		gps.startGPS();
	}

	public void loadList() {
		// preload the list
		final ListAPIManager listapimgr = ListAPIManager.getInstance(this);
		// No thread is started when the manager reports that no version request is due.
		if (!listapimgr.isSendListVersionRequest()) {
			return;
		}
		try {
			new Thread(new Runnable() {
				public void run() {
					// Runs before the seven version checks on the same thread, so each check runs
					// only after this call returns; each list is then fetched only when its check
					// returns true.
					listapimgr.sendListVersionRequest(false);

					if (listapimgr.checkListVersion("location")) {
						listapimgr.sendLocationListRequest(false);
					}

					if (listapimgr.checkListVersion("foodtype")) {
						listapimgr.sendFoodtypeListRequest(false);
					}

					if (listapimgr.checkListVersion("price")) {
						listapimgr.sendPriceGuideListRequest(false);
					}

					if (listapimgr.checkListVersion("mood")) {
						listapimgr.sendEmoStateListRequest(false);
					}

					if (listapimgr.checkListVersion("celeb")) {
						listapimgr.sendCelebRequest(false);
					}
					if (listapimgr.checkListVersion("keyword")) {
						listapimgr.sendSearchKeywordListRequest(false);
					}
					if (listapimgr.checkListVersion("partner")) {
						listapimgr.sendPartnerListRequest(false);
					}

				}
			}).start();
		} catch (Exception e) {
		}
	}

	public void reset() {
		lastUpdateTime = 0;
	}

	public void exitApplication() {

		if (gps != null) {
			gps.stopGPS();
			gps = null;
		}
	}

	public synchronized ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Reads the global setting with a default of 0, so a device without the setting counts as
	 * airplane mode off.
	 */
	public boolean isAirplaneModeOn() {
		return Settings.System.getInt(getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

}
