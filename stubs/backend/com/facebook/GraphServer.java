// Stand-in for Facebook's public Graph picture endpoint (<id>/picture), on loopback: it knows only the signed-in test account.
package com.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velneria.backend.Backend;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class GraphServer {

	private static String url = null;

	private GraphServer() {
	}

	/**
	 * Starts once per JVM on a free loopback port and sets the System property "facebook.graph" to
	 * its base URL, "http://localhost:<port>/", which it returns.
	 */
	public static synchronized String start() throws Exception {
		if (url != null)
			return url;
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", GraphServer::handle);
		// a daemon thread starts it, so that its dispatcher thread is a daemon too and lets the JVM end
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		t.join();
		url = "http://localhost:" + server.getAddress().getPort() + "/";
		System.setProperty("facebook.graph", url);
		return url;
	}

	/**
	 * <id>/picture?redirect=false answers {data:{url,...}}; <id>/picture answers the picture, a plain
	 * square PNG. Any id but the signed-in account's is not found.
	 */
	private static void handle(HttpExchange exchange) throws IOException {
		byte[] out = null;
		String type = "application/json";
		try {
			AccessToken token = AccessToken.getCurrentAccessToken();
			String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
			if (token != null && path.equals("/" + token.profile.optString("id") + "/picture")) {
				if (query != null && query.contains("redirect=false")) {
					JSONObject data = new JSONObject().put("url", url + path.substring(1)).put("width", 100).put("height", 100).put("is_silhouette", false);
					out = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				} else {
					// This stub sends the picture itself with status 200, while Facebook's picture
					// edge answers a request without redirect=false with a redirect to the image.
					out = Backend.png(0x3B5998, 100);
					type = "image/png";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		}
		exchange.close();
	}
}
