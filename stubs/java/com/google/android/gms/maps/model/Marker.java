// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;

	/**
	 * Made by GoogleMap.addMarker.
	 */
	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Ignored, where a Maps marker hides or shows.
	 */
	public void setVisible(boolean visible) {
	}
}
