/*
 * Entry point opened from a push notification: it reads the push ids, clears the shown
 * notification, sends a read request and forwards actionid and actiontype to SplashActivity. It
 * then finishes at once, so it never stays on screen; it also asks ContentAPIManager to reload the
 * feed.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class PushSplashActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		ContentAPIManager.getInstance(appEx).reload8DaysFeedRequest();
		
		// Each missing extra defaults to -1.
		long actionid = getIntent().getLongExtra("actionid", -1);
		int actiontype = getIntent().getIntExtra("actiontype", -1);
		int pushid = getIntent().getIntExtra("pushid", -1);
		// A positive notifid is used to clear the notification, otherwise pushid; e.g. notifid -1
		// with pushid 12 clears 12.
		long notifid = getIntent().getLongExtra("notifid", -1);

		// clear notification
		Tools.clearNotification(this, notifid>0 ? (int)notifid : pushid);
		
		// send read request, with the stored session when the app was not running
		MySession.getInstance().init(appEx);
		// Sent after the session is restored from storage, so it works when the app was not
		// running; notifid is -1 when the extra is absent.
		MemberAPIManager.getInstance(appEx).sendReadNotificationRequest(notifid);
		
		AppLog.log("actionid::" + actionid);
		AppLog.log("actiontype::" + actiontype);

		// launch splash activity
		Intent mainActivity = new Intent(PushSplashActivity.this, SplashActivity.class);
		mainActivity.putExtra("actionid", actionid);
		mainActivity.putExtra("actiontype", actiontype);
		
		startActivity(mainActivity);
		
		// Finishing here keeps this activity out of the back stack.
		finish();
    	overridePendingTransition(0, R.anim.hold);
	}

	/**
	 * The lifecycle hooks are empty because the activity finishes inside onCreate.
	 */
	@Override public void onClickEvent(View v) {}
	@Override public void onResumeEx() {}
	@Override public void onDestroyEx() {}
	@Override public void onPauseEx() {}
}
