/*
 * Signs a user into Twitter with OAuth and posts tweets, reporting outcomes through broadcasts and
 * a status string. login first tries the stored session. If there is none, it fetches a request
 * token on a worker thread and then shows the authorization page in a WebView dialog on the UI
 * thread. It catches the redirect to CALLBACK_URL and trades the verifier for an access token on
 * another thread, then saves that token. postTweet relies on that session; its result is read
 * later through getStatus or shown by updateStatus.
 */
package com.velneria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velneria.twitter.Twitter;

import java.util.Properties;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.TwitterException;

/**
 * Posts tweets for the user through twitter4j. The session is kept by ShareTwitterSessionStore;
 * without one, login shows Twitter's authorization page in a dialog and keeps the tokens it gives.
 * The System property "twitter.api" (a base URL ending in "/") points twitter4j at another server
 * than Twitter's.
 */
public class ShareTwitter {

	public static final String STATUS_POSTED = "Successfully posted on Twitter.";
	public static final String STATUS_FAILED = "Failed to post on Twitter.";
	/**
	 * Where the authorization page sends the user back; the dialog catches it.
	 */
	public static final String CALLBACK_URL = "eightdayseat-twitter://callback";

	private final String consumerKey;
	private final String consumerSecret;
	private final Context context;
	private final Activity activity;
	private final int icon;
	private final Twitter session = new Twitter();
	/**
	 * The posting thread writes these and the main thread reads them, hence volatile. status is
	 * written before statusShown is cleared, so updateStatus never sees the flag without the new
	 * text.
	 */
	private volatile String status = "";
	private volatile boolean statusShown = true;

	public ShareTwitter(String consumerKey, String consumerSecret, Context context, Activity activity, int icon) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.context = context;
		this.activity = activity;
		this.icon = icon;
	}

	/**
	 * Restores the stored session, or else asks Twitter for a request token and shows its
	 * authorization page. EVENT_TW_UNAUTHENTICATED is broadcast when that fails or the user backs
	 * out.
	 */
	public void login() {
		if (ShareTwitterSessionStore.restore(session, context))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Android forbids network calls on the main thread, so the token request runs
					// here and hands the result back through runOnUiThread.
					final OAuthAuthorization oauth = OAuthAuthorization.newBuilder().oAuthConsumer(consumerKey, consumerSecret).load(apiProperties()).build();
					final RequestToken requestToken = oauth.getOAuthRequestToken(CALLBACK_URL);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAuthorization(oauth, requestToken);
						}
					});
				} catch (Exception e) {
					AppLog.log("ShareTwitter::login::" + e);
					unauthenticated();
				}
			}
		}).start();
	}

	private void showAuthorization(final OAuthAuthorization oauth, final RequestToken requestToken) {
		WebView webView = new WebView(activity);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(icon).setTitle("Twitter").setView(webView)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						unauthenticated();
					}
				}).create();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL, including Twitter's own pages, loads normally in the WebView.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				// A redirect without oauth_verifier takes the failure path below and broadcasts
				// EVENT_TW_UNAUTHENTICATED.
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (verifier == null)
								throw new IllegalStateException("authorization denied");
							AccessToken accessToken = oauth.getOAuthAccessToken(requestToken, verifier);
							session.setAccessToken(accessToken.getToken());
							session.setSecretToken(accessToken.getTokenSecret());
							ShareTwitterSessionStore.save(session, context);
						} catch (Exception e) {
							AppLog.log("ShareTwitter::authorize::" + e);
							unauthenticated();
						}
					}
				}).start();
				// Returning true stops the WebView from trying to load the custom scheme itself.
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.show();
	}

	/**
	 * Posts on a worker thread. When it is done, getStatus gives STATUS_POSTED or STATUS_FAILED and
	 * EVENT_STOP_PROGRESSBAR is broadcast. A token Twitter refuses is dropped from the store.
	 */
	public void postTweet(final String text) {
		// Cleared first so that getStatus reads empty while this post runs.
		status = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = STATUS_FAILED;
				try {
					// Without a valid session no request is made, and the result stays
					// STATUS_FAILED.
					if (session.isSessionValid()) {
						twitter4j.Twitter twitter = twitter4j.Twitter.newBuilder().oAuthConsumer(consumerKey, consumerSecret)
								.oAuthAccessToken(session.getAccessToken(), session.getSecretToken()).load(apiProperties()).build();
						twitter.v1().tweets().updateStatus(text);
						result = STATUS_POSTED;
					}
				} catch (Exception e) {
					AppLog.log("ShareTwitter::postTweet::" + e);
					// Only a 401 clears the store; other failures keep it. The in-memory session
					// is left unchanged either way.
					if (e instanceof TwitterException && ((TwitterException) e).getStatusCode() == 401)
						ShareTwitterSessionStore.clear(context);
				}
				status = result;
				statusShown = false;
				context.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
			}
		}).start();
	}

	/**
	 * Called on the main thread while a post may be under way; shows the outcome once it is known.
	 */
	public void updateStatus() {
		// statusShown makes each result toast only once, however often this method is polled.
		if (!statusShown) {
			statusShown = true;
			Toast.makeText(activity, status, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * "" until a post is done.
	 */
	public String getStatus() {
		return status;
	}

	private void unauthenticated() {
		context.sendBroadcast(new Intent("EVENT_TW_UNAUTHENTICATED"));
	}

	private static Properties apiProperties() {
		Properties properties = new Properties();
		// All four twitter4j endpoints move together; for a base ending in /, REST calls go to the
		// base followed by 1.1/.
		String api = System.getProperty("twitter.api");
		if (api != null) {
			properties.setProperty("oauth.requestTokenURL", api + "oauth/request_token");
			properties.setProperty("oauth.authorizationURL", api + "oauth/authorize");
			properties.setProperty("oauth.accessTokenURL", api + "oauth/access_token");
			properties.setProperty("restBaseURL", api + "1.1/");
		}
		return properties;
	}
}
