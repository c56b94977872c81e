// Stand-in for the Facebook SDK's access token: it carries the test account it was issued for.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken current = null;

	final JSONObject profile;
	final JSONArray friends;
	final Set<String> permissions;

	public AccessToken(JSONObject profile, JSONArray friends, Collection<String> permissions) {
		this.profile = profile;
		this.friends = friends;
		this.permissions = new HashSet<String>(permissions);
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
