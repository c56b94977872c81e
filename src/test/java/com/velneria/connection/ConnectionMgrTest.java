/*
 * Checks ConnectionMgr.postData and UrlEncodedFormPost.postForm against a JDK HttpServer on
 * loopback, which is started before each test and stopped after it. The handler records the
 * request method and raw body in received and the Content-Type header in contentType. It then
 * answers with the status and reply fields, which each test sets before it posts. Stopping the
 * server partway through a test turns the same call into a connection failure, and both methods
 * must report that as null too.
 */
package com.velneria.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two ways the app posts to its backend, against a server on this machine: a 200 reply's body, else null. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionMgrTest {

	private HttpServer server;
	private String base;
	/**
	 * These are volatile because the handler writes received and contentType on the server's
	 * thread, and the test reads them on its own thread once the call returns; status and reply
	 * are passed in the other direction.
	 */
	private volatile String received;
	private volatile String contentType;
	private volatile int status = 200;
	private volatile String reply = "";

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back after start to build base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The body is read to its end before any reply is sent, so received holds the
				// whole form even when it spans several reads.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				received = exchange.getRequestMethod() + " " + body.toString("UTF-8");
				contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] bytes = reply.getBytes("UTF-8");
				// The length given is the exact byte count; a length of 0, as for the default
				// empty reply, makes HttpServer send a body of unknown length instead.
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String repeat(String text, int times) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < times; i++) {
			result.append(text);
		}
		return result.toString();
	}

	@Test
	public void postDataSendsTheFormAndReturnsTheWholeReply() {
		// a reply longer than one read, with characters of several bytes
		reply = "{\"status\":0,\"name\":\"" + repeat("\u5feb\u4e50\u00e9", 120) + "\"}";
		// The three characters take 3, 3 and 2 bytes in UTF-8, so 120 repeats give 960 bytes of
		// name; to get back equal text, the reply must be decoded as UTF-8.
		assertEquals(reply, ConnectionMgr.postData(base + "optin", "emailaddress=a@b.c&optin=1"));
		assertEquals("POST emailaddress=a@b.c&optin=1", received);
		// startsWith leaves room for a charset parameter after the type.
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
	}

	@Test
	public void postDataGivesNullForAnotherStatusOrNoServer() {
		status = 500;
		reply = "error";
		assertNull(ConnectionMgr.postData(base + "optin", "a=1"));
		assertEquals("POST a=1", received);
		// Once the server is stopped the port refuses connections, so this second call covers the
		// failure path rather than a status.
		server.stop(0);
		assertNull(ConnectionMgr.postData(base + "optin", "a=1"));
	}

	@Test
	public void postFormSendsEveryPartAndReturnsTheReplyLinesJoined() {
		UrlEncodedFormPost form = new UrlEncodedFormPost();
		form.addNameValuePair("member_id", "1");
		form.addNameValuePair("friends", new String[] { "2", "3" });
		form.addByteArray(new byte[] { 1, 2, 3 });
		reply = "{\"status\":0,\n\"statusdesc\":\"ok\"}\n";
		// The reply's two lines come back joined with no separator: both the newline inside the
		// JSON and the trailing one are dropped.
		assertEquals("{\"status\":0,\"statusdesc\":\"ok\"}", form.postForm(base + "sharedeal"));

		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		assertTrue(received.startsWith("POST "));
		// Each value sits between the blank line that ends its part headers and a CRLF; a String[]
		// value gives one part per element under the same name, as the two friends checks show.
		assertTrue(received.contains("name=\"member_id\"\r\n\r\n1\r\n"));
		assertTrue(received.contains("name=\"friends\"\r\n\r\n2\r\n"));
		assertTrue(received.contains("name=\"friends\"\r\n\r\n3\r\n"));
		// The byte array goes out as a file part named displayimage whose filename is digits
		// followed by .png; its bytes are not checked.
		assertTrue(received.matches("(?s).*name=\"displayimage\"; filename=\"\\d+\\.png\".*"));
	}

	@Test
	public void postFormGivesNullForAnotherStatusOrNoServer() {
		UrlEncodedFormPost form = new UrlEncodedFormPost();
		form.addNameValuePair("member_id", "1");
		status = 404;
		reply = "error";
		assertNull(form.postForm(base + "sharedeal"));
		// The form reached the server even with the 404, so the null comes from the status and not
		// from a failed send.
		assertTrue(received.contains("name=\"member_id\""));
		server.stop(0);
		assertNull(form.postForm(base + "sharedeal"));
	}
}
