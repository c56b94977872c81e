// Stand-in for Lotame's CrowdControl audience SDK (the service can't be had): it sends the segments added nowhere and finds no audience.
package com.lotame.android;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CrowdControl {

	public static final String LOG_TAG = "CrowdControl";

	public enum Protocol {
		HTTPS
	}

	private final String id = UUID.randomUUID().toString();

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

	public void add(String type, String value) {
	}

	/**
	 * Sends the segments added; with no service to take them they are dropped.
	 */
	public void bcp() throws IOException {
	}

	/**
	 * No audience: null, as when the lookup times out.
	 */
	public String getAudienceJSON(long timeout, TimeUnit unit) throws IOException {
		return null;
	}
}
