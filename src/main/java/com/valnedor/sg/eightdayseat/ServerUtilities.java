/*
 * Keeps the backend's device record in step with the push id. registerInBackground, on a worker
 * thread, either starts a GCM registration or resends an id already held. register posts that id
 * along with the session fields built by getMandatoryParameters. Both register and unregister end
 * by writing the registered-on-server flag into GCMRegistrar. register is the only method that
 * calls the backend, and it reads MySession's session id, so the session should hold the current
 * login before it runs.
 */
package com.valnedor.sg.eightdayseat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.velneria.connection.ConnectionMgr;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.velneria.valnedor.common.MySession;

import org.json.JSONObject;

/**
 * Registers the device's push id with the backend, together with the member id ("" when no one is
 * logged on), and records in GCMRegistrar whether the backend has it.
 */
public final class ServerUtilities {

	/**
	 * The sender id GCMIntentService is built with.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * The private constructor stops other classes from creating instances; every member is static.
	 */
	private ServerUtilities() {
	}

	/**
	 * Returns at once. Without a push id yet, one is asked for and GCMIntentService.onRegistered
	 * sends it; otherwise the known id is sent again with this member id.
	 */
	public static void registerInBackground(final Context context, final String memberId) {
		// Each call starts a fresh thread, and the Runnable catches every exception, so a failure
		// ends only this thread and is logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regId = GCMRegistrar.getRegistrationId(context);
					if (regId.equals("")) {
						GCMRegistrar.register(context, SENDER_ID);
					} else {
						// Resends the stored id so that the backend record also carries the
						// current member id.
						register(context, regId, memberId);
					}
				} catch (Exception e) {
					AppLog.log("registerInBackground:exception:" + e);
				}
			}
		}).start();
	}

	/**
	 * Sends the push id and member id to the backend; blocks, so it runs off the main thread.
	 * Status 0 marks the device registered on the server, anything else or no answer unmarks it.
	 */
	public static void register(Context context, String regId, String memberId) {
		// Starts false, so any exception before the status is read leaves the device marked
		// unregistered, including a reply that is not JSON or has no "status".
		boolean registered = false;
		try {
			String parameters = getMandatoryParameters(context, memberId);
			// The shared fields end with member_id, so the id follows an ampersand, e.g.
			// ...&member_id=42&regid=abc.
			parameters += "&regid=" + regId;
			String response = ConnectionMgr.postData(Const.URL_REGISTERDEVICE, parameters);
			AppLog.log("response:" + response);
			JSONObject respObj = new JSONObject(response);
			registered = respObj.getInt("status") == 0;
		} catch (Exception e) {
			AppLog.log("register:exception:" + e);
		}
		// Written on every path, success or failure, so the stored flag always matches this latest
		// attempt.
		GCMRegistrar.setRegisteredOnServer(context, registered);
	}

	/**
	 * The backend has no call to drop a push id, so this only records that the device is no
	 * longer registered there.
	 */
	public static void unregister(Context context, String regId) {
		AppLog.log("unregister: regId = " + regId);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * The member calls' mandatory fields, in MemberAPIManager's order, with the given member id.
	 */
	private static String getMandatoryParameters(Context context, String memberId) {
		// The shared fields are platform 1, the Android id, app version 3 and brand/model as the
		// user agent, with each pair joined by an ampersand.
		String parameters = "device=1&deviceid=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
				+ "&appversion=3&useragent=" + Build.BRAND + "/" + Build.MODEL + "&";
		String requestdate = Tools.getAPICurrentDateTime();
		// requestid is derived from the session id and this same requestdate, so the two must be
		// sent together exactly as built here.
		String requestid = Tools.encryptPassword(MySession.getInstance().sessionid + requestdate + "SALT_PLACEHOLDER");
		parameters += "requestdate=" + requestdate + "&";
		parameters += "sessionid=" + MySession.getInstance().sessionid + "&";
		parameters += "requestid=" + requestid + "&";
		parameters += "member_id=" + memberId;
		return parameters;
	}
}
