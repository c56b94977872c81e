// Stand-in for Google Maps' GoogleMap: keeps the markers added and where the camera was moved.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = null;
	private float cameraZoom = 2;

	GoogleMap() {
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/**
	 * Not in the Maps API: lets a test see what the map shows.
	 */
	public final List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * Like getMarkers, this is not in the Maps API, which gives getCameraPosition instead.
	 */
	public final LatLng getCameraTarget() {
		return cameraTarget;
	}

	public final float getCameraZoom() {
		return cameraZoom;
	}
}
