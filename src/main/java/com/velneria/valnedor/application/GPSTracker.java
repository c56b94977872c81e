/*
 * Registers with the platform location service for GPS fixes and copies each position into the
 * MySession singleton, where other code reads it. startGPS must run before any updates arrive; it
 * also seeds the session with the last known fix or clears it, and stopGPS unregisters the
 * listener. The LocationManager is fetched lazily on first use and then kept.
 */
package com.velneria.valnedor.application;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;

public class GPSTracker implements LocationListener {
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	/**
	 * 1000 * 60 * 1 = 60000 ms, the minimum gap between updates, paired with the 10 m minimum
	 * distance when the listener is registered.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
	private LocationManager locationManager = null;
	private Context context = null;

	public GPSTracker(Context context) {
		this.context = context;
	}

	public boolean isGPSEnabled() {
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void startGPS() {
		boolean isGPSEnabled = false;
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		// getting GPS status
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		AppLog.log("isGPSEnabled:" + isGPSEnabled);
		// With GPS off the session is marked as having no location, and no listener is registered,
		// so onLocationChanged will not be called.
		if (!isGPSEnabled) {
			MySession.getInstance().setLocation(false, 0, 0);
			return;
		}

		AppLog.log("gps provider is enable");

		// if GPS Enabled get lat/long using GPS Services
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		AppLog.log(".GPS Enabled");
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The cached fix can be null before the provider has produced any reading; the session
		// then stays without a location until onLocationChanged fires.
		if (location != null) {
			MySession.getInstance().setLocation(true, location.getLatitude(),
					location.getLongitude());

		} else {
			MySession.getInstance().setLocation(false, 0, 0);
		}
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopGPS() {
		// Does nothing if no manager has been fetched yet, that is before isGPSEnabled or startGPS
		// has run.
		if (locationManager != null) {
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		AppLog.log("onLocationChanged:" + location.getLatitude() + "."
				+ location.getLongitude());
		MySession.getInstance().setLocation(true, location.getLatitude(),
				location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
