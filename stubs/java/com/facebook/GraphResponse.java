// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

import org.json.JSONObject;

/**
 * getRawResponse reserializes the JSON here, unlike the SDK's stored server text.
 */
public class GraphResponse {

	private final JSONObject jsonObject;
	private final FacebookRequestError error;

	GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public final JSONObject getJSONObject() {
		return jsonObject;
	}

	public final FacebookRequestError getError() {
		return error;
	}

	public final String getRawResponse() {
		return jsonObject != null ? jsonObject.toString() : null;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
	}
}
