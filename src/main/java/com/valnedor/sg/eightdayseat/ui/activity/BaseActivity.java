/*
 * Base for the app's screens, turning the Activity lifecycle into the onResumeEx, onPauseEx and
 * onDestroyEx hooks and routing every click to onClickEvent. onResume calls onResumeEx first and
 * only then records the login state, so a subclass's onResumeEx can compare the current state with
 * the one seen at creation or at the last resume. networkReceiver is registered on each resume and
 * removed on each pause, while appReceiver is registered once and removed on destroy. It also
 * provides shared helpers for the progress bar, alert dialogs and video playback.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	ApplicationEx appEx = null;
	ProgressBar progressBar = null;
	/**
	 * Set in onCreate and again after each onResumeEx.
	 */
	boolean isUserLogonWhenActivityCreated = false;
	/**
	 * True while a network error dialog is showing, so repeated EVENT_HTTP_EXCEPTION broadcasts
	 * open only one dialog.
	 */
	boolean isNetworkDialogShow = false;
	/**
	 * Stops appReceiver from being registered again on later resumes.
	 */
	boolean isAppReceiverRegistered = false;
	public abstract void onClickEvent(View v);
	public abstract void onPauseEx();
	public abstract void onResumeEx();
	public abstract void onDestroyEx();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("onCreate[" + getClass().getSimpleName() + "]");

		appEx = (ApplicationEx) getApplication();
		isUserLogonWhenActivityCreated = MySession.getInstance().isUserLogon();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.generic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			break;
		default:
			// Any other menu item falls through to Activity's default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * Empty by default. The menu refresh item and EVENT_APPLAUNCH broadcasts call it, so
	 * subclasses override it to reload their data.
	 */
	public void refresh() {
	}
	
	public void showMemberOnlyDialog() {
		// The email address is read before reset and written back afterwards, so it is the only
		// session value that survives.
		String emailaddress = MySession.getInstance().emailaddress;
		MySession.getInstance().reset();
		MySession.getInstance().emailaddress = emailaddress;
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_memberonly));
		alertDialog.setMessage(getText(R.string.dialog_memberonly));
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showWelcomeScreen();
			}
		});
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	public void showWelcomeScreen() {
		try {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
		} catch (Exception e) {
			AppLog.log("Ex: " + e);
		}
	}
	
	protected synchronized boolean isProgressBarShown() {
		return (progressBar!=null && progressBar.isShown());
	}
	
	public synchronized void startProgressBar() {
		// The bar is looked up lazily; when the layout has no R.id.progress view, start and stop
		// do nothing.
		if(progressBar == null)
			progressBar = ((ProgressBar) findViewById(R.id.progress));
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	public synchronized void stopProgressBar() {
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
		// Dropping the reference makes the next startProgressBar look the view up again.
		progressBar = null;
	}

	public void onClick(View v) {
		onClickEvent(v);
	}

	/** Held by this app alone (signature level), so no other app can send to the screens' receivers. */
	static final String APP_EVENT_PERMISSION = "com.valnedor.sg.eightdayseat.permission.APP_EVENT";

	/**
	 * The screens' receivers take only broadcasts from senders that hold APP_EVENT_PERMISSION.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Every registerReceiver call made through this activity passes the permission and a null
		// scheduler, so the receivers run on the main thread.
		return super.registerReceiver(receiver, filter, APP_EVENT_PERMISSION, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.log("onResume[" + getClass().getSimpleName() + "]");

		onResumeEx();
		// Recorded after onResumeEx, so during onResumeEx the field still holds the previous
		// state.
		isUserLogonWhenActivityCreated = MySession.getInstance().isUserLogon();
		try {
			registerReceiver(networkReceiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
			if (!isAppReceiverRegistered) {
				registerReceiver(appReceiver, new IntentFilter("EVENT_APPLAUNCH"));
				isAppReceiverRegistered = true;
			}
		} catch (Exception e) {}
		Tools.displayMemoryStatus("onResume[" + getClass().getSimpleName() + "]");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("onDestroy[" + getClass().getSimpleName() + "]");

		onDestroyEx();
		try {
			// Unregistering throws if appReceiver was never registered; that exception is
			// swallowed.
			unregisterReceiver(appReceiver);
		} catch (Exception e) {}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("onPause[" + getClass().getSimpleName() + "]");

		onPauseEx();
		try {
			// Swallows the exception thrown when networkReceiver was not registered, such as after
			// a failed registration in onResume.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {}
	}
	
	public boolean onKeyDownEx(int keyCode, KeyEvent event) {
		// Lets subclasses that override onKeyDown reach Activity's default key handling.
		return super.onKeyDown(keyCode, event);
	}

	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION") && !isNetworkDialogShow) {
				isNetworkDialogShow = true;
				showNetworkAlertDialog(getResources().getString(R.string.dialog_title_error), getResources().getString(R.string.dialog_networkerror));
			}

		}
	};
	
	public BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("EVENT_APPLAUNCH")) {
				refresh();
			}
		}
	};
	
	public void showAlertDialog(String message) {
		showAlertDialog(getString(R.string.dialog_title_error), message);
	}
	
	public void showAlertDialog(String title, String message) {
		showAlertDialog(title, message, false);
	}

	/**
	 * With closeScreen true, OK also runs onBackPressed, which finishes the screen.
	 */
	public void showAlertDialog(String title, String message, final boolean closeScreen) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(closeScreen)
					onBackPressed();
				
			}
		});
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		
		finish();
		// Screens launched with the notification extra set to true open MainFragmentActivity after
		// finishing. CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task
		// instead of stacking a new one.
		if (getIntent().getBooleanExtra("notification", false)) {
			Intent i = new Intent(this, MainFragmentActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	public void showNetworkAlertDialog(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Both OK and cancel clear isNetworkDialogShow so the next error can show a dialog. The
		// back key cancels the dialog; outside touches do not.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isNetworkDialogShow = false;
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isNetworkDialogShow = false;
			}
		});
		alertDialog.show();
	}
	
	public void openVideo(String video_id) {
		//open in native youtube viewer
		AppLog.log("android.os.Build.VERSION.SDK_INT::" + Build.VERSION.SDK_INT);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video_id));
			intent.putExtra("force_fullscreen", true);
			intent.putExtra("autoplay", 1);
			// If no app resolves the vnd.youtube URI, or if the lookup or launch throws, the video
			// opens in WebViewActivity at the mobile watch page instead.
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() == 0) {
				openVideoInWebView(video_id);
			} else {
				startActivity(intent); 
			}
		} catch (Exception e) {
			openVideoInWebView(video_id);
		}
	}

	private void openVideoInWebView(String video_id) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("URL", "http://m.youtube.com/watch?v=" + video_id);
		intent.putExtra("TITLE", "Video");
		startActivity(intent);
	}

}
