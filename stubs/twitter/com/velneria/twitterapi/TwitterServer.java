// Stand-in for Twitter's API (which can't be had): the OAuth 1.0a token calls and statuses/update, on loopback.
package com.velneria.twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Request tokens are approved at once: the authorization page redirects straight to the
 * callback with a verifier, which the access token call checks. statuses/update takes only
 * access tokens it issued, and keeps the texts posted.
 */
public final class TwitterServer {

	/**
	 * The status texts posted, oldest first.
	 */
	public static final List<String> TWEETS = Collections.synchronizedList(new ArrayList<String>());

	private static String url = null;
	/** request token -> {secret, callback, verifier} */
	private static final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token -> secret */
	private static final Map<String, String> accessTokens = new HashMap<String, String>();

	private TwitterServer() {
	}

	/**
	 * Starts once per JVM on a free loopback port and sets the System property "twitter.api" to
	 * its base URL, "http://localhost:<port>/", which it returns.
	 */
	public static synchronized String start() throws IOException {
		if (url != null)
			return url;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", TwitterServer::handle);
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/";
		System.setProperty("twitter.api", url);
		return url;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), "&");
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&"));
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// The OAuth header's signature, nonce, timestamp and consumer key are parsed but never
			// checked, where Twitter rejects a bad signature.
			if (auth != null && auth.startsWith("OAuth "))
				params.putAll(parse(auth.substring(6).replace("\"", ""), ","));
			synchronized (TwitterServer.class) {
				if (path.equals("/oauth/request_token")) {
					String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
					requestTokens.put(token, new String[] { secret, params.get("oauth_callback"), UUID.randomUUID().toString() });
					reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
				} else if (path.equals("/oauth/authorize") && requestTokens.containsKey(params.get("oauth_token"))) {
					String[] request = requestTokens.get(params.get("oauth_token"));
					exchange.getResponseHeaders().set("Location", request[1] + "?oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + request[2]);
					reply(exchange, 302, "");
				} else if (path.equals("/oauth/access_token") && requestTokens.containsKey(params.get("oauth_token"))
						&& requestTokens.get(params.get("oauth_token"))[2].equals(params.get("oauth_verifier"))) {
					requestTokens.remove(params.get("oauth_token"));
					String token = "1-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
					accessTokens.put(token, secret);
					reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=eightdaysuser");
				} else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey(params.get("oauth_token"))) {
					// Keeps any text, even a repeat or an empty one, where Twitter rejects
					// duplicates and over-long statuses.
					TWEETS.add(params.get("status"));
					// The id is the count of texts posted so far (the third post gets 3) and
					// created_at never changes, unlike Twitter's real ids and times.
					reply(exchange, 200, "{\"created_at\":\"Mon Jan 05 10:00:00 +0000 2015\",\"id\":" + TWEETS.size() + ",\"id_str\":\"" + TWEETS.size()
							+ "\",\"text\":" + JSONObject.quote(params.get("status")) + ",\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":\"8 Days user\",\"screen_name\":\"eightdaysuser\",\"created_at\":\"Mon Jan 05 10:00:00 +0000 2015\"}}");
				} else {
					// Any other path or token gets 401 with code 89, where Twitter gives 404 for
					// an unknown path.
					reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
				}
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, "{\"errors\":[{\"code\":0,\"message\":\"" + e + "\"}]}");
		}
	}

	private static Map<String, String> parse(String text, String separator) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (text == null || text.isEmpty())
			return params;
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1).trim(), "UTF-8"));
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
