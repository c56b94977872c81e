// Stand-in for Lotame's CrowdControl audience SDK (the service can't be had): it keeps the segments added and finds no audience.
package com.lotame.android;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CrowdControl {

	public static final String LOG_TAG = "CrowdControl";

	public enum Protocol {
		HTTP, HTTPS
	}

	private final String id = UUID.randomUUID().toString();
	private final List<String> segments = new ArrayList<String>();

	public CrowdControl(Context context, int clientId, Protocol protocol) {
	}

	public boolean isInitialized() {
		return true;
	}

	/**
	 * The id given to this device.
	 */
	public String getId() {
		return id;
	}

	public synchronized void add(String type, String value) {
		segments.add(type + "=" + value);
	}

	/**
	 * Sends the segments collected so far; with no service to take them they are dropped.
	 */
	public synchronized void bcp() throws IOException {
		segments.clear();
	}

	/**
	 * No audience: null, as when the lookup times out.
	 */
	public String getAudienceJSON(long timeout, TimeUnit unit) throws IOException {
		return null;
	}
}
