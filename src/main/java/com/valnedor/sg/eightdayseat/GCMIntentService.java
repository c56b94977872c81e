/*
 * Handles Google Cloud Messaging callbacks and turns each pushed message into a status-bar
 * notification. On registration, it sends the registration id to the server, together with the
 * member id when a user is logged on. On unregistration, it calls the server only if the GCM
 * library records the device as registered there. Each incoming message has its string extras
 * parsed into numbers, and the resulting notification opens PushSplashActivity with those numbers
 * as extras.
 */
package com.valnedor.sg.eightdayseat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.ui.activity.PushSplashActivity;

public class GCMIntentService extends GCMBaseIntentService {
	
	static int menu_id = 0;
	static int submenu_id = 0;

	public GCMIntentService() {
		// Passes the sender id string to the GCM base service, which uses it when it registers the
		// device.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppLog.log("Device registered: regId = " + registrationId);
		// The member id goes with the registration id only while a user is logged on; otherwise an
		// empty string is sent in its place.
		ServerUtilities.register(context, registrationId, MySession.getInstance().isUserLogon()?"" + MySession.getInstance().member_id:"");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		AppLog.log("Device unregistered");
		// The server is called only when the GCM library records this device as registered there;
		// otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			AppLog.log("Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		AppLog.log("Registration::Got a message!");
		String message = intent.getStringExtra("message");
		
		// Each value stays -1 unless it is parsed. The parses share one try, so a failure stops
		// the rest: if actionid is missing or not a number, actiontype and notifid also stay -1
		// and the exception is dropped.
		long actionid = -1, notifid = -1;
		int actiontype = -1;
		try {
			actionid = Long.parseLong(intent.getStringExtra("actionid"));
			actiontype = Integer.parseInt(intent.getStringExtra("actiontype"));
			String strnotifid = intent.getStringExtra("notifid");
			// An absent or empty notifid maps to -1 instead of throwing, so it does not abort the
			// try block.
			if (strnotifid == null || strnotifid.equals(""))
				notifid = -1;
			else
				notifid = Long.parseLong(strnotifid);
		} catch (Exception e) {}
		AppLog.log("Registration::notifid=" + notifid + "::actiontype=" + actiontype + "::actionid=" + actionid + "::message=" + message);
		generateNotification(context, message, notifid, actiontype, actionid);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		AppLog.log("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		AppLog.log("Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, long notifid, int actiontype, long actionid) {
		final int icon = R.drawable.app_icon;
		final long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		Intent notificationIntent = new Intent(context, PushSplashActivity.class);
		notificationIntent.putExtra("actionid", actionid);
		notificationIntent.putExtra("actiontype", actiontype);
		// pushid is the post time cast to int, which keeps only the low 32 bits of the
		// milliseconds value.
		notificationIntent.putExtra("pushid", (int)when);
		notificationIntent.putExtra("notifid", notifid);
		// The data URI carries the current time so that each notification intent differs. With
		// request code 0 and no flags, PendingIntent.getActivity would otherwise return one shared
		// PendingIntent still holding the first notification's extras.
		notificationIntent.setData(Uri.parse("eightdays://" + System.currentTimeMillis()));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, "8 DAYS Eat", message, contentIntent);
		
		notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
		// A positive notifid becomes the notification id, so a later push with the same notifid
		// replaces the shown entry. Otherwise the post time cast to int is used, giving the push
		// its own entry. Example: notifid 42 posts as id 42, while notifid -1 posts under the
		// truncated time.
		notificationManager.notify(notifid>0?(int)notifid:(int)when, notification);
	}

}
