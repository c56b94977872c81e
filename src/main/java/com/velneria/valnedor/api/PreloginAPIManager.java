/*
 * Sends the app's pre-login requests (newsletter opt-in, email and Facebook login, forgotten
 * password, registration, optional registration details) and fetches the Facebook profile picture.
 * Each public method starts its own thread, builds a form body, posts it, parses the JSON status
 * and statusdesc, and reports back through a broadcast restricted to this package. Most requests
 * get their common fields from getPreloginMandatoryParameters: device, version, user agent,
 * request date, email and a hashed request id. Successful logins and some registrations copy
 * account fields into the shared MySession singleton and call its login before broadcasting. Any
 * exception on a worker thread becomes an EVENT_HTTP_EXCEPTION broadcast instead.
 */
package com.velneria.valnedor.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velneria.connection.ConnectionMgr;
import com.velneria.connection.UrlEncodedFormPost;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreloginAPIManager {
	/**
	 * The single shared instance, created by the first getInstance call; the constructor is
	 * private.
	 */
	private static PreloginAPIManager mgr = null;
	/**
	 * Context used for the content resolver, system services, package name and every broadcast
	 * these requests send.
	 */
	private ApplicationEx appEx = null;
	private Hashtable<String, Long> lastAccessMap = new Hashtable<String,Long>();

	private PreloginAPIManager(ApplicationEx appEx) {
		this.appEx = appEx;
	}

	/**
	 * Lazily creates the instance on the first call; the appEx passed on later calls is ignored,
	 * so the first caller fixes the context used by every request.
	 */
	public static PreloginAPIManager getInstance(ApplicationEx appEx) {
		if (mgr == null) {
			mgr = new PreloginAPIManager(appEx);
		}
		return mgr;
	}

	/**
	 * Tries Settings.Secure ANDROID_ID first and falls back to the telephony device id only when
	 * that yields null or throws. Both lookups swallow exceptions, for example a missing
	 * phone-state permission, so the result can still be null.
	 */
	String getDeviceID() {
		String deviceid = null;

		try {
			deviceid = Settings.Secure.getString(appEx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}

		if (deviceid == null) {
			try {
				TelephonyManager tm = (TelephonyManager) appEx
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceid = tm.getDeviceId();
			} catch (Exception e) {
			}
		}

		return deviceid;
	}

	/**
	 * Joins Build.BRAND and Build.MODEL with a slash; a brand "acme" with model "X 1" gives
	 * "acme/X 1", which encodeParam sends as "acme%2FX+1".
	 */
	String getUserAgent() {
		String useragent = new StringBuilder(String.valueOf(Build.BRAND)).append("/")
				.append(Build.MODEL).toString();
		return useragent;
	}

	private String getPreloginMandatoryParameters(String emailaddress) {
		String parameters = "device=" + "1"
				+ "&deviceid=" + encodeParam(getDeviceID()) + "&appversion="
				+ "3" + "&" + "useragent=" + encodeParam(getUserAgent())
				+ "&";

		// requestid is a hash of the email address, request date and app key
		String requestdate = Tools.getAPICurrentDateTime();
		// The key is the email, then the date, then the fixed suffix; a null email contributes the
		// text "null".
		String key = new StringBuilder(String.valueOf(emailaddress)).append(requestdate)
				.append("l3app").toString();
		// The same helper that hashes passwords turns the key into the request id.
		String requestid = Tools.encryptPassword(key);

		parameters += "requestdate=" + encodeParam(requestdate) + "&" + "emailaddress="
				+ encodeParam(emailaddress) + "&" + "requestid=" + encodeParam(requestid);
		return parameters;
	}

	/**
	 * URL-encodes as UTF-8 after String.valueOf, so a null value is sent as the text "null" rather
	 * than failing. UTF-8 is always supported in Java, so the fallback that returns the raw value
	 * is not normally reached.
	 */
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Posts the opt-in choice. The session's optin is updated only when the server returns status
	 * 0, so a rejected change leaves the local value as it was.
	 */
	public void sendNewsletterRequest(final String email, final byte optin) {
		AppLog.log("sendNewsletterRequest:" + email + ":" + optin);
		new Thread(new Runnable() {
			public void run() {
				try {
					String parameters = getPreloginMandatoryParameters(email);
					// Concatenating a byte yields its decimal text; optin 1 gives "&optin=1".
					parameters += "&optin=" + optin;
					String response = ConnectionMgr.postData(Const.URL_OPTIN,
							parameters);
					AppLog.log("response:" + response);

					// getInt and getString throw when status or statusdesc is missing, which sends
					// EVENT_HTTP_EXCEPTION instead of EVENT_OPTIN_STATUS.
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");

					Intent intent = new Intent("EVENT_OPTIN_STATUS");
					// setPackage limits delivery to receivers inside this app.
					intent.setPackage(appEx.getPackageName());
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					if(status == 0)
					{
						MySession.getInstance().optin = optin;
					}

					appEx.sendBroadcast(intent);
				} catch (Exception e) {
					AppLog.log("run:exception:" + e);
					// Carries no extras, so receivers cannot tell which request failed.
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}

	/**
	 * Logs in with email and password. On status 0 it copies the account fields into MySession.
	 * optString and optInt give "" or 0 for fields the response lacks, so a sparse success
	 * response still logs in with default values.
	 */
	public void sendLoginRequest(final String email, final String password) {
		AppLog.log("sendLoginRequest:" + email);
		new Thread(new Runnable() {
			public void run() {
				try {
					String parameters = getPreloginMandatoryParameters(email);
					// The password is hashed with Tools.encryptPassword before it is added to the
					// body.
					parameters += "&password="
							+ Tools.encryptPassword(password);
					String response = ConnectionMgr.postData(Const.URL_LOGIN,
							parameters);

					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");

					Intent intent = new Intent("EVENT_LOGIN_STATUS");
					intent.setPackage(appEx.getPackageName());
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					// Status 0 is treated as success by every handler in this class.
					if(status == 0)
					{
						//process account.
						MySession.getInstance().sessionid = respObj.optString("sessionid");
						MySession.getInstance().username = respObj.optString("username");
						MySession.getInstance().displayimage = respObj.optString("displayimage");
						MySession.getInstance().member_id = respObj.optInt("member_id");
																
						// membertype and optin are narrowed to byte, so server values outside
						// -128..127 wrap; 200 becomes -56.
						MySession.getInstance().membertype = (byte)respObj.optInt("membertype");
						MySession.getInstance().mydeals = respObj.optInt("mydeals");
						MySession.getInstance().myjfmdeals = respObj.optInt("myjfmdeals");
						MySession.getInstance().optin = (byte)respObj.optInt("optin");
						
						JSONArray myfavesarray = respObj.optJSONArray("myfaveslist");
						// An absent or empty array sets the list to null rather than an empty
						// list, so readers must null-check. A non-numeric element makes getLong
						// throw, which stops the session update partway and sends
						// EVENT_HTTP_EXCEPTION with some fields already overwritten.
						if(myfavesarray != null && myfavesarray.length() > 0)
						{
							MySession.getInstance().myfaveslist = new LinkedList<Long>();
							for(int i=0;i < myfavesarray.length();i++)
							{
								MySession.getInstance().myfaveslist.add(myfavesarray.getLong(i));
							}
						}
						else
						{
							MySession.getInstance().myfaveslist = null;
						}
						
						//buckets
						JSONArray mybucketsarray = respObj.optJSONArray("mybucketslist");
						if(mybucketsarray != null && mybucketsarray.length() > 0)
						{
							MySession.getInstance().mybucketslist = new LinkedList<Long>();
							for(int i=0;i < mybucketsarray.length();i++)
							{
								MySession.getInstance().mybucketslist.add(mybucketsarray.getLong(i));
							}
						}
						else
						{
							MySession.getInstance().mybucketslist = null;
						}
						
						//following list
						JSONArray myfollowerlistarray = respObj.optJSONArray("myfollowinglist");
						// Following ids are read as ints, unlike the long ids in the two lists
						// above.
						if(myfollowerlistarray != null && myfollowerlistarray.length() > 0)
						{
							MySession.getInstance().myfollowinglist = new LinkedList<Integer>();
							for(int i=0;i < myfollowerlistarray.length();i++)
							{
								MySession.getInstance().myfollowinglist.add(myfollowerlistarray.getInt(i));
							}
						}
						else
						{
							MySession.getInstance().myfollowinglist = null;
						}
						
						//save account.
						MySession.getInstance().login(appEx);
					}

					// Sent only after login(appEx) returns, so receivers of EVENT_LOGIN_STATUS
					// find the session already stored.
					appEx.sendBroadcast(intent);
				} catch (Exception e) {
					AppLog.log("run:exception:" + e);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}

	/**
	 * Logs in by Facebook id. The common fields are built with an empty email, so the request id
	 * is keyed on the date and suffix alone. The success handling repeats sendLoginRequest field
	 * for field, so a change to the session fields must be made in both places.
	 */
	public void sendFBLoginRequest(final String facebookid) {
		AppLog.log("sendFBLoginRequest:" + facebookid);
		new Thread(new Runnable() {
			public void run() {
				try {
					String parameters = getPreloginMandatoryParameters("");
					parameters += "&facebookid="+ facebookid;
					
					String response = ConnectionMgr.postData(Const.URL_FBLOGIN,
							parameters);

					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");

					Intent intent = new Intent("EVENT_FBLOGIN_STATUS");
					intent.setPackage(appEx.getPackageName());
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);					
					
					if(status == 0)
					{
						//process account.
						MySession.getInstance().sessionid = respObj.optString("sessionid");
						MySession.getInstance().username = respObj.optString("username");
						MySession.getInstance().displayimage = respObj.optString("displayimage");
						MySession.getInstance().member_id = respObj.optInt("member_id");
						
						MySession.getInstance().membertype = (byte)respObj.optInt("membertype");
						MySession.getInstance().mydeals = respObj.optInt("mydeals");
						MySession.getInstance().myjfmdeals = respObj.optInt("myjfmdeals");
						MySession.getInstance().optin = (byte)respObj.optInt("optin");
						
						JSONArray myfavesarray = respObj.optJSONArray("myfaveslist");
						if(myfavesarray != null && myfavesarray.length() > 0)
						{
							MySession.getInstance().myfaveslist = new LinkedList<Long>();
							for(int i=0;i < myfavesarray.length();i++)
							{
								MySession.getInstance().myfaveslist.add(myfavesarray.getLong(i));
							}
						}
						else
						{
							MySession.getInstance().myfaveslist = null;
						}
						
						//buckets
						JSONArray mybucketsarray = respObj.optJSONArray("mybucketslist");
						if(mybucketsarray != null && mybucketsarray.length() > 0)
						{
							MySession.getInstance().mybucketslist = new LinkedList<Long>();
							for(int i=0;i < mybucketsarray.length();i++)
							{
								MySession.getInstance().mybucketslist.add(mybucketsarray.getLong(i));
							}
						}
						else
						{
							MySession.getInstance().mybucketslist = null;
						}
						
						//following list
						JSONArray myfollowerlistarray = respObj.optJSONArray("myfollowinglist");
						if(myfollowerlistarray != null && myfollowerlistarray.length() > 0)
						{
							MySession.getInstance().myfollowinglist = new LinkedList<Integer>();
							for(int i=0;i < myfollowerlistarray.length();i++)
							{
								MySession.getInstance().myfollowinglist.add(myfollowerlistarray.getInt(i));
							}
						}
						else
						{
							MySession.getInstance().myfollowinglist = null;
						}
						
						//save account.
						MySession.getInstance().login(appEx);
					}
					
					// Sent after the session is saved, as in sendLoginRequest.
					appEx.sendBroadcast(intent);
				} catch (Exception e) {
					AppLog.log("run:exception:" + e);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * Sends only the common fields for the given email. The result is passed on as status and
	 * description, and the session is not touched.
	 */
	public void sendForgotPasswordRequest(final String email) {
		AppLog.log("sendForgotPasswordRequest:" + email);
		new Thread(new Runnable() {
			public void run() {
				try {
					String parameters = getPreloginMandatoryParameters(email);					
					String response = ConnectionMgr.postData(
							Const.URL_FORGOTPASSWORD, parameters);
					AppLog.log("response:" + response);

					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");

					Intent forgotPasswordIntent = new Intent("EVENT_FORGOTPWD_STATUS");
					forgotPasswordIntent.setPackage(appEx.getPackageName());
					forgotPasswordIntent.putExtra("DATA_STATUS", status);
					forgotPasswordIntent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(forgotPasswordIntent);
				} catch (Exception e) {
					AppLog.log("run:exception:" + e);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}

	/**
	 * Registers using UrlEncodedFormPost so that an image byte array can travel with the fields.
	 * It adds the common fields by hand, by the same names and request-id recipe as
	 * getPreloginMandatoryParameters, so changes to those fields must be mirrored here.
	 */
	public void sendRegisterRequestV2(final String username, final String password,
			final String emailaddress, final String firstname,
			final String lastname,final byte[] imageByte,final byte membertype,final String facebookid,final short auth) {
		AppLog.log("sendRegisterRequestV2:" + emailaddress);
		new Thread(new Runnable() {
			public void run() {
				try {
					final UrlEncodedFormPost formPost = new UrlEncodedFormPost();

					if(imageByte != null)
					{
						// The image is added before the name/value pairs, and only when present.
						formPost.addByteArray(imageByte);
					}
					
					formPost.addNameValuePair("device", "1");
					formPost.addNameValuePair("deviceid", getDeviceID());
					formPost.addNameValuePair("appversion",
							"3");
					formPost.addNameValuePair("useragent", getUserAgent());

					String requestdate = Tools.getAPICurrentDateTime();
					String key = new StringBuilder(String.valueOf(emailaddress))
							.append(requestdate).append("l3app")
							.toString();
					String requestid = Tools.encryptPassword(key);

					formPost.addNameValuePair("requestdate", requestdate);
					formPost.addNameValuePair("emailaddress", emailaddress);
					formPost.addNameValuePair("requestid", requestid);
					formPost.addNameValuePair("username", username);
					// Member type 0 sends a hashed password. Any other type sends the Facebook id
					// instead and no password.
					if(membertype == (byte)0)
					{
						formPost.addNameValuePair("password",Tools.encryptPassword(password));
					}
					else
					{
						formPost.addNameValuePair("facebookid",facebookid);
					}
					
					formPost.addNameValuePair("firstname", firstname);
					formPost.addNameValuePair("lastname", lastname);
					
					// Byte and short values are sent as decimal text, for example membertype 1
					// becomes "1".
					formPost.addNameValuePair("membertype", "" + membertype);
					formPost.addNameValuePair("auth", "" + auth);
					
					String response = formPost.postForm(Const.URL_REGISTER_V2);

					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");

					Intent registerIntent = new Intent(
							"EVENT_REGISTER_V2_STATUS");
					registerIntent.setPackage(appEx.getPackageName());
					registerIntent.putExtra("DATA_STATUS", status);
					registerIntent.putExtra("DATA_STATUSDESC", statusdesc);
					// auth is returned as a short extra so receivers can tell which registration
					// flow finished.
					registerIntent.putExtra("DATA_EMAILAUTH", auth);
					AppLog.log("membertype:"+membertype);
					if (status == 0) {
						// The email is stored on every successful registration, even when no login
						// follows.
						MySession.getInstance().emailaddress = emailaddress;
					
						// Only auth 0 with member type 1 logs in at once; other successful
						// registrations store just the email. This path does not read
						// myfollowinglist, and it sets membertype from the response last, just
						// before login.
						if (auth == 0 && membertype == 1)
						{
							AppLog.log("membertype==Const.MEMBERTYPE_FACEBOOK");
							//process account.
							MySession.getInstance().sessionid = respObj.optString("sessionid");
							MySession.getInstance().username = respObj.optString("username");
							MySession.getInstance().displayimage = respObj.optString("displayimage");
							MySession.getInstance().member_id = respObj.optInt("member_id");
														
							MySession.getInstance().mydeals = respObj.optInt("mydeals");
							MySession.getInstance().myjfmdeals = respObj.optInt("myjfmdeals");
							MySession.getInstance().optin = (byte)respObj.optInt("optin");
							
							JSONArray myfavesarray = respObj.optJSONArray("myfaveslist");
							if(myfavesarray != null && myfavesarray.length() > 0)
							{
								MySession.getInstance().myfaveslist = new LinkedList<Long>();
								for(int i=0;i < myfavesarray.length();i++)
								{
									MySession.getInstance().myfaveslist.add(myfavesarray.getLong(i));
								}
							}
							else
							{
								MySession.getInstance().myfaveslist = null;
							}
							
							//buckets
							JSONArray mybucketsarray = respObj.optJSONArray("mybucketslist");
							if(mybucketsarray != null && mybucketsarray.length() > 0)
							{
								MySession.getInstance().mybucketslist = new LinkedList<Long>();
								for(int i=0;i < mybucketsarray.length();i++)
								{
									MySession.getInstance().mybucketslist.add(mybucketsarray.getLong(i));
								}
							}
							else
							{
								MySession.getInstance().mybucketslist = null;
							}
							
							MySession.getInstance().membertype = (byte)respObj.optInt("membertype");
							
							//save account.
							MySession.getInstance().login(appEx);
						} 
					} else {
						// get error field.
						String errorfield = respObj.optString("errorfield");
						// optString returns an empty string when errorfield is absent, so this
						// extra is attached on every failure, possibly empty.
						if (errorfield != null) {
							registerIntent.putExtra("DATA_ERRORFIELD", errorfield);
						}
					}

					appEx.sendBroadcast(registerIntent);
				} catch (Exception e) {
					AppLog.log("run:exception:" + e);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}

	
	
	
	/**
	 * Posts optional profile preferences after the common fields. Only the status is reported
	 * back; nothing is stored locally.
	 */
	public void sendRegisterOptionalRequest(final String email,
			final String foodtypes, final String locations, final String budgets) {
		AppLog.log("sendRegisterCheckRequest:" + email);
		new Thread(new Runnable() {
			public void run() {
				try {
					String parameters = getPreloginMandatoryParameters(email);					
					// The three values are appended as foodtype, location and price in exactly the
					// form the caller supplied.
					parameters +="&foodtype="+foodtypes+"&location="+locations+"&price="+budgets;
					
					String response = ConnectionMgr.postData(Const.URL_REGISTEROPTIONAL,
							parameters);
					AppLog.log("response:" + response);

					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					

					Intent registerOptionalIntent = new Intent("EVENT_REGISTEROPT_STATUS");
					registerOptionalIntent.setPackage(appEx.getPackageName());
					registerOptionalIntent.putExtra("DATA_STATUS", status);
					registerOptionalIntent.putExtra("DATA_STATUSDESC", statusdesc);					
					
					appEx.sendBroadcast(registerOptionalIntent);
				} catch (Exception e) {
					AppLog.log("run:exception:" + e);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);					
				}
			}
		}).start();
	}
	
	/**
	 * Looks up the profile picture URL for a Facebook id. The base comes from the facebook.graph
	 * system property, with a default. The id replaces the placeholder, and redirect=false makes
	 * the response JSON carrying data.url instead of the image itself.
	 */
	public void getFBProfileImageURI(final String facebookid) {
		AppLog.log("getFBProfileImageURI:" + facebookid);
		new Thread(new Runnable() {
			public void run() {
				try {
					
					String strurl = System.getProperty("facebook.graph", "http://graph.facebook.com/") + "%FACEBOOKID%/picture?type=normal&redirect=false";
					strurl = strurl.replace("%FACEBOOKID%", facebookid);
					
					URL url = new URL(strurl);
					HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestMethod("GET");
		            httpConnection.connect();
		            
		            // Only HTTP 200 leads to a broadcast; other response codes end the thread with
		            // no event at all.
		            if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	                {
	                    InputStream is = httpConnection.getInputStream();
	                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	                    // Only the first line of the body is parsed, so the JSON must arrive on
	                    // one line. A body split across lines fails parsing and leads to
	                    // EVENT_HTTP_EXCEPTION.
	                    String json = reader.readLine();
			            AppLog.log("json string::"+json);
	                    
		                JSONObject respObj = new JSONObject(json);
		                String displayimage = respObj.getJSONObject("data").getString("url");
		                
		                Intent intent = new Intent("EVENT_FACEBOOK_PROFILEPIC");
						intent.setPackage(appEx.getPackageName());
						intent.putExtra("DATA_FACEBOOK_PROFILEPICURL", displayimage);
						appEx.sendBroadcast(intent);
		            }
		            
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.log("Exception e::"+e.toString());
					
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * Downloads an image, re-encodes it as PNG and stores the bytes in MySession.picture.
	 * EVENT_DOWNLOADIMG is sent on both success and failure with no extras, so receivers check
	 * picture for null.
	 */
	public void downloadFBProfileImage(final String imageURL) {		
		AppLog.log("downloadImage:" + imageURL);
		
		new Thread(new Runnable() {
			public void run() 
			{
				try
				{
					AppLog.log("1");
					
					URL Url = new URL(imageURL);
                    HttpURLConnection conn = (HttpURLConnection) Url.openConnection();                        
                    // Sends a fixed browser-style User-Agent header with the image request.
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");    
                    
                    InputStream is = conn.getInputStream();                        
                    // decodeStream returns null for data it cannot decode. compress then throws
                    // NullPointerException, which the catch turns into a null picture.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    
                    AppLog.log("2");
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();     
                    // PNG is lossless, so the quality argument 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    
                    MySession.getInstance().picture = byteArray;
                    
                    AppLog.log("3");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					MySession.getInstance().picture = null;
					AppLog.log("Exception e::"+e.toString());
				}
                
                
                AppLog.log("4");
				
                // Placed after the try/catch, so the event fires once on both paths.
                Intent intent = new Intent("EVENT_DOWNLOADIMG");								
				appEx.sendBroadcast(intent);
            }
		}).start();
	}
	
}
