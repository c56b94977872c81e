/*
 * Builds a multipart form body over several calls and then sends it as a single POST with Apache
 * HttpClient. Callers add string fields and an optional image part to the shared entity field
 * through the add methods, then call postForm, which hands the entity to doResponse and converts a
 * 200 reply into a String. A failed request or a non-200 status yields null, while an error when
 * getting the body leaves an empty string. Nothing removes parts, so they accumulate for the
 * lifetime of the instance.
 */
package com.velneria.connection;

import com.velneria.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UrlEncodedFormPost {
	/**
	 * Connect and socket timeouts that getHttpParams applies to every client doResponse creates.
	 */
	private static final int CONN_TIMEOUT = 10 * 1000; /* 10 seconds */
	private static final int SOCKET_TIMEOUT = 30 * 1000; /* 30 seconds */
	/**
	 * Accumulates every part added through this instance and becomes the body of the POST in
	 * doResponse.
	 */
	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
	public static final int POST_TASK = 1;

	/**
	 * Add the name-value pair for parameter.
	 * 
	 * @param name
	 *            The parameter name.
	 * @param value
	 *            The parameter value.
	 */
	public void addNameValuePair(String name, String value) {
		try {
			// The value is wrapped as a UTF-8 text part under the given name; an
			// UnsupportedEncodingException is only printed, so the field is then dropped without
			// notice.
			FormBodyPart bodyPart = new FormBodyPart(name,
                    new StringBody(value, Charset.forName("UTF-8")));
            entity.addPart(bodyPart);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one part per array element under the same name, so "tag" with {"a","b"} yields two
	 * "tag" parts; a null array adds nothing, and if encoding fails partway the parts already
	 * added stay in the entity.
	 */
	public void addNameValuePair(String name, String[] valueArr) {
		if (valueArr != null) {
			try {
				for (int i=0; i<valueArr.length; i++) {
					entity.addPart(name, new StringBody(valueArr[i], Charset.forName("UTF-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addByteArray(byte[] byteArray) {
		// The field name is fixed as displayimage and the file name is built from the current
		// millisecond time plus .png.
		entity.addPart("displayimage", new ByteArrayBody(byteArray, System.currentTimeMillis() + ".png"));
	}

	/**
	 * Posts the encoded request to the given URL and returns target response
	 * String.
	 * 
	 * @param url
	 *            The given URL. Can be HTTP or HTTPS.
	 * @return The response String.
	 */
	
	public String postForm(String url) {
		String result = "";
		HttpResponse response = doResponse(url);
		// A null response stands for any failure inside doResponse; both it and any status other
		// than 200 give null.
		if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			result = null;
		} else {
			try {
				result = inputStreamToString(response.getEntity().getContent());
			} catch (IllegalStateException e) {
				AppLog.log(e.getLocalizedMessage() + ":" + e);
			} catch (IOException e) {
				AppLog.log(e.getLocalizedMessage() + ":" + e);
			}
		}
		return result;
	}

	private HttpParams getHttpParams() {

		HttpParams htpp = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(htpp, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(htpp, SOCKET_TIMEOUT);

		return htpp;
	}

	/**
	 * Connect to target via HTTP/HTTPS Protocol.
	 * 
	 * @param url
	 *            The given URL. Can be HTTP or HTTPS.
	 * @return The response, or null on failure.
	 */
	
	private HttpResponse doResponse(String url) {
		// A new DefaultHttpClient is built on each call, so it takes the timeouts from
		// getHttpParams each time and shares no client between posts.
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());
		HttpResponse response = null;
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(entity);
			// Any exception from building or executing the request is logged and leaves response
			// null.
			response = httpclient.execute(httppost);
		} catch (Exception e) {
			AppLog.log(e.getLocalizedMessage() + ":" + e);
		}

		return response;
	}

	
	
	private String inputStreamToString(InputStream is) {

		String line = "";
		StringBuilder total = new StringBuilder();

		// InputStreamReader without a charset decodes with the platform default, and readLine
		// strips line terminators, so a body "a\nb" comes back as "ab".
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			AppLog.log(e.getLocalizedMessage() + ":" + e);
		}
		return total.toString();
	}
}
