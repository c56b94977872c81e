/*
 * Plain holder for the two OAuth tokens, which are null until set, with a check that both are
 * present.
 */
package com.velneria.twitter;

/**
 * A Twitter session: the OAuth access token and its secret. ShareTwitterSessionStore saves and
 * restores it.
 */
public class Twitter {

	private String accessToken = null;
	private String secretToken = null;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSecretToken() {
		return secretToken;
	}

	public void setSecretToken(String secretToken) {
		this.secretToken = secretToken;
	}

	/**
	 * Valid once both tokens are known.
	 */
	public boolean isSessionValid() {
		// An empty string counts as missing, so a session with only one token is not valid.
		return accessToken != null && accessToken.length() > 0 && secretToken != null && secretToken.length() > 0;
	}
}
