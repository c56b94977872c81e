// Stand-in for the Facebook SDK's Graph requests: answers me, me/friends and a post to me/feed from the signed-in test account.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers me, me/friends and a me/feed post locally from the current AccessToken's test data
 * instead of calling the Graph API; execute builds the GraphResponse, complete passes it to the
 * callback, and executeAsync goes through GraphRequestBatch.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	/**
	 * Every object posted to me/feed, oldest first.
	 */
	public static final List<JSONObject> FEED = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final AccessToken accessToken;
	private final String graphPath;
	private final JSONObject graphObject;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.graphObject = graphObject;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "me/friends", null, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject obj = response.getJSONObject();
				callback.onCompleted(obj != null ? obj.optJSONArray("data") : null, response);
			}
		});
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		return new GraphRequest(accessToken, graphPath, graphObject, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers at once; the callback runs on the main thread, as the SDK's does.
	 */
	public void executeAsync() {
		new GraphRequestBatch(this).executeAsync();
	}

	GraphResponse execute() {
		try {
			// Unlike the real service, any token other than the exact current object fails here
			// with code 190.
			if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken())
				return error(190, "Error validating access token: The session has been invalidated.");
			if (graphObject == null && "me".equals(graphPath)) {
				String fields = parameters.getString("fields");
				JSONObject me = new JSONObject();
				for (String field : (fields != null ? fields : "id,name").split(",")) {
					if (accessToken.profile.has(field.trim()))
						me.put(field.trim(), accessToken.profile.get(field.trim()));
				}
				return new GraphResponse(me, null);
			}
			if (graphObject == null && "me/friends".equals(graphPath)) {
				if (!accessToken.permissions.contains("user_friends"))
					return new GraphResponse(new JSONObject().put("data", new JSONArray()).put("summary", new JSONObject().put("total_count", 0)), null);
				JSONArray friends = accessToken.friends != null ? accessToken.friends : new JSONArray();
				return new GraphResponse(new JSONObject().put("data", friends).put("summary", new JSONObject().put("total_count", friends.length())), null);
			}
			if (graphObject != null && "me/feed".equals(graphPath)) {
				if (!accessToken.permissions.contains("publish_actions"))
					return error(200, "(#200) The user hasn't authorized the application to perform this action");
				// Posts are kept in memory, never sent.
				FEED.add(new JSONObject(graphObject.toString()));
				return new GraphResponse(new JSONObject().put("id", accessToken.profile.optString("id") + "_" + FEED.size()), null);
			}
			return error(2500, "Unknown path components: /" + graphPath);
		} catch (Exception e) {
			return error(1, e.toString());
		}
	}

	void complete(GraphResponse response) {
		if (callback != null)
			callback.onCompleted(response);
	}

	private static GraphResponse error(int code, String message) {
		return new GraphResponse(null, new FacebookRequestError(code, message));
	}
}
