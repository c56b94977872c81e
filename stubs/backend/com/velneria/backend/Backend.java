// Backend stand-in (stubs/backend): an in-process HTTP server on a free loopback port that answers the app's requests from Store.
package com.velneria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private static HttpServer server;
	private static String base;
	private static String seed;
	private static Store store;

	/** Starts the server once and points "eightdayseat.server" at it; returns its base URL. */
	public static synchronized String start() {
		if (server != null) return base;
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			HttpServer made = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			made.createContext("/", Backend::handle);
			// a daemon thread starts it, so that its dispatcher thread is a daemon too and lets the JVM end
			Thread t = new Thread(made::start);
			t.setDaemon(true);
			t.start();
			t.join();
			base = "http://localhost:" + made.getAddress().getPort() + "/";
			store = new Store(base, seed);
			server = made;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
		System.setProperty("eightdayseat.server", base);
		return base;
	}

	/** Puts every stored thing back to the seed data. */
	public static synchronized void reset() {
		start();
		try {
			store = new Store(base, seed);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The latest app version; an app whose version differs gets the message and forceupgrade flag. */
	public static synchronized void setAppVersion(String version, String message, boolean forceupgrade) throws Exception {
		start();
		store.db.put("appversion", new JSONObject().put("version", version).put("message", message).put("forceupgrade", forceupgrade));
	}

	/**
	 * A copy of one stored collection: members, sessions, follows, eateries, says, sayslikes, sayscomments, activities,
	 * activitylikes, activitycomments, faves, buckets, tell8days, devices, deals, coupons, redemptions, notifications.
	 */
	public static synchronized JSONArray table(String name) throws Exception {
		start();
		return new JSONArray(store.table(name).toString());
	}

	private static void handle(HttpExchange x) throws IOException {
		byte[] out = null;
		String type = "application/json";
		try {
			String path = x.getRequestURI().getPath().substring(1);
			byte[] body = x.getRequestBody().readAllBytes();
			synchronized (Backend.class) {
				if (path.startsWith("images/")) {
					out = store.files.get(path.substring(7));
					type = out != null && (out[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
				} else {
					JSONObject r = store.answer(path, parse(x.getRequestHeaders().getFirst("Content-Type"), body));
					if (r != null) out = ascii(r.toString()).getBytes(StandardCharsets.US_ASCII);
				}
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
			x.sendResponseHeaders(500, -1);
		}
		if (out != null) {
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		}
		x.close();
	}

	private static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char c : json.toCharArray()) {
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	private static Store.Req parse(String contentType, byte[] body) {
		Store.Req q = new Store.Req();
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start), head = indexOf(body, crlf2, start);
				if (next < 0 || head < 0 || head > next) break;
				String headers = new String(body, start, head - start, StandardCharsets.ISO_8859_1);
				byte[] value = Arrays.copyOfRange(body, head + 4, next - 2);
				Matcher m = NAME.matcher(headers);
				if (m.find()) {
					if (headers.contains("filename=")) q.file = value;
					else q.add(m.group(1), new String(value, StandardCharsets.UTF_8));
				}
				at = next;
			}
			return q;
		}
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				// left as sent
			}
			q.add(k, v);
		}
		return q;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) j++;
			if (j == part.length) return i;
		}
		return -1;
	}

	/** a plain square in the colour of its kind, for a picture of the seed */
	static byte[] picture(String kind, String name) throws IOException {
		int[] colours = { 0xE8A33D, 0x8E5BB5, 0x4CAF50, 0x3F7FBF, 0xC0504D };
		return png(colours[Arrays.asList("eatery", "celeb", "deal", "profile", "activity").indexOf(kind)] - ((kind + "/" + name).hashCode() & 3) * 0x0C0C0C, 32);
	}

	/** a square PNG of one colour (written here, not by ImageIO, which the app's image decoding uses at the same time) */
	public static byte[] png(int rgb, int size) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		new DataOutputStream(header).writeInt(size);
		new DataOutputStream(header).writeInt(size);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
