/*
 * Runs the app's launch screen. onCreate reads the notification target from the launching intent,
 * stores screen metrics in ApplicationEx statics and sends Lotame segment data. It then starts a
 * task that waits up to five seconds for audience data in the shared static bundle before building
 * the 320x480 AdMob request. onResumeEx registers the receiver and, until a version reply has been
 * handled, asks ListAPIManager for a version check; an EVENT_APP_UPDATE broadcast then either
 * shows an update dialog or starts run() on a new thread. The worker calls the launch APIs, cleans
 * up files once a day and waits on bannerState, which the ad listener also writes, before opening
 * the target screen.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.velneria.datastorage.FileStorage;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.ListAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.SystemDAO;
import com.velneria.util.AppLog;
import com.lotame.android.CrowdControl;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ServerUtilities;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that runThread can use the activity itself as the worker thread's body;
 * the launch work in run() only starts from the update receiver or the Cancel button of the update
 * prompt.
 */
public class SplashActivity extends BaseActivity
implements Runnable, View.OnClickListener {

	/**
	 * Splash ad view.
	 */
	private AdView adView;
	/**
	 * Ad load state shared between threads: 0 while pending, 1 once the ad listener reports a
	 * load, and -1 after a failure or once the worker's five-second wait runs out.
	 */
	private byte bannerState = 0;

	/**
	 * Maximum wait time for the splash ad and the audience request.
	 */
	private static final int TIMEOUT_MILLIS = 5000;

	/**
	 * push notification content data
	 */
	private int actiontype = -1;
	/**
	 * actiontype picks the screen in showMainActivity and actionid is the item passed to it; both
	 * stay -1 when the launching intent has no such extras, which leads to the default main
	 * screen.
	 */
	private long actionid = -1;

	/**
	 * Set once an EVENT_APP_UPDATE reply has been handled.
	 */
	private boolean versionChecked = false;

	/**
	 * Public tracker for channel and device segments, filled by callLotameCrowdControl; the second
	 * tracker is only read by the static audience lookup methods below.
	 */
	public static CrowdControl CCHTTPS ;
	private static CrowdControl CUSTOME_LTAME_CCHTTPS ;
	private static String addrValue = "";
	/**
	 * Shared static holder for the "lotameid" and "uid" audience values; initAd wraps this same
	 * object in the ad request's network extras, so only keys present at that moment reach the
	 * request.
	 */
	public static Bundle bundle = new Bundle();

	/*
	 * Lifecycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		actionid = getIntent().getLongExtra("actionid", -1);
		actiontype = getIntent().getIntExtra("actiontype", -1);
		AppLog.log("actionid::" + actionid);
		AppLog.log("actiontype::" + actiontype);

		//start GPS
		appEx.startGPS();

		/*
		 * Lotame - Start
		 */
		CCHTTPS = new CrowdControl(this, 7481, CrowdControl.Protocol.HTTPS);
		// Both trackers are created here before callLotameCrowdControl and LoadViewTask_Lotame
		// run, because their background threads poll these statics for an id.
		CUSTOME_LTAME_CCHTTPS = new CrowdControl(this, 5225, CrowdControl.Protocol.HTTPS);


		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			ApplicationEx.screenHeight = metrics.heightPixels;
			ApplicationEx.screenWidth = metrics.widthPixels;
			ApplicationEx.screenScale = metrics.density;
			ApplicationEx.fontScale = metrics.scaledDensity;
			// Scaled width in dp with a 10 percent margin, for example a width of 1080 px at
			// density 3.0 gives 1080 / 3.0 * 0.9 = 324.
			ApplicationEx.imageMaxWidth = (int)(ApplicationEx.screenWidth / ApplicationEx.screenScale * 0.9);

			/*
			 * Status bar height is estimated as 25dp
			 */

			int statusBarHeight = (int) ((double)metrics.densityDpi / 160 * 25);
			AppLog.log("statusBarHeight:" + statusBarHeight);
			// The estimate is 25 dp converted to pixels: at densityDpi 480 it is 480 / 160 * 25 =
			// 75, so a 1920 px tall screen is stored as 1845.
			ApplicationEx.screenHeight = ApplicationEx.screenHeight - statusBarHeight;


			AppLog.log("SCREENHEIGHT:" + ApplicationEx.screenHeight);
			AppLog.log("SCREENWIDTH:" + ApplicationEx.screenWidth);
		} catch (Exception e) {}

		ImageView imgClose = (ImageView)findViewById(R.id.img_close);
		imgClose.setOnClickListener(this);

		// The session is set up here, before the isUserLogon checks below and in run(), which read
		// it.
		MySession.getInstance().init(appEx);

		AppLog.log("MySession.getInstance().isUserLogon()::" + MySession.getInstance().isUserLogon());

		/*
		 * Register in background with the member id, if logged on
		 */
		ServerUtilities.registerInBackground(getApplicationContext(),
				MySession.getInstance().isUserLogon() ? 
						(MySession.getInstance().member_id + "") : "");

		callLotameCrowdControl("Home",getResources());

		new LoadViewTask_Lotame().execute(); 

	}

	/**
	 * Initialize AdMob.
	 */
	private void initAd() {
		// Create the adView.
		adView = new AdView(this);
		adView.setAdUnitId("/4654/8Days-EAT-android");
		adView.setAdSize(new AdSize(320, 480));
		// Set an AdListener.
		adView.setAdListener(new AdListener() {
			@Override

			public void onAdLoaded() {
				bannerState = 1;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				bannerState = -1;
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.mainpanel);
		layout.addView(adView);

		// Create an ad request with the Lotame audience extras.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addNetworkExtras(new AdMobExtras(bundle))
		.build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	}

	/**
	 * Each call starts a new thread; the update receiver and the update prompt's Cancel button are
	 * its only callers.
	 */
	private void runThread() {
		new Thread(this).start();
	}

	/*
	 * worker thread
	 */
	@Override
	public void run() {
		AppLog.log("SplashScreen>>RUN>>");
		try {
			// The worker first broadcasts EVENT_APPLAUNCH and then calls the launch APIs in
			// sequence on this thread, so an exception from any of them skips the later steps and
			// ends in the error broadcast.
			appEx.sendBroadcast(new Intent("EVENT_APPLAUNCH"));
			MemberAPIManager.getInstance(appEx).appRelaunch();
			ContentAPIManager.getInstance(appEx).appRelaunch();

			//call 8 days feed
			ContentAPIManager.getInstance(appEx).
			send8DaysFeedRequest(false);

			AppLog.log("SPLASHSCREEN::isUserLogon():" + MySession.getInstance().isUserLogon());
			// The profile request is sent only for a logged-on session.
			if(MySession.getInstance().isUserLogon()) {
				//call memeber profile
				MemberAPIManager.getInstance(appEx).
				sendMyProfileRequest(false, true, false);
			}

			//list version
			ListAPIManager listapimgr = ListAPIManager.getInstance(appEx);
			AppLog.log("SPLASHSCREEN::isSendListVersionRequest():" + listapimgr.isSendListVersionRequest());
			if(listapimgr.isSendListVersionRequest())
				listapimgr.sendListVersionRequest(false);

			//call system house keeping once a day
			try {
				// Housekeeping has its own catch, so a storage or parse failure here is ignored
				// and the ad wait below still runs.
				SystemDAO sysdao = (SystemDAO)
						DAOFactory.getInstance().
						getDAO(DAOFactory.DAOType.SYSTEM, appEx);

				String lasthousekeeping = sysdao.getValue(
						"KEY_LASTHOUSEKEEPING");

				AppLog.log("SystemDAO.KEY_LASTHOUSEKEEPING::" + lasthousekeeping);

				long lastchecktime = 0;
				if(lasthousekeeping != null &&
						!lasthousekeeping.equals("")) {
					// A missing or empty stored time leaves lastchecktime at 0, so the first
					// launch always runs the cleanup.
					lastchecktime = Long.parseLong(lasthousekeeping);
				}

				//housekkeeping once a day
				if(lastchecktime + 
						DateUtils.DAY_IN_MILLIS< 
						System.currentTimeMillis()) {

					FileStorage fstorage = new FileStorage(appEx);
					// The stored time is updated only after cleanup returns. For example, a value
					// of T means the next cleanup waits until the current time passes T +
					// 86,400,000 ms.
					fstorage.cleanup(7, 500);

					sysdao.setValue("KEY_LASTHOUSEKEEPING",
							System.currentTimeMillis() + "");
				}
			} catch(Exception e) {}

			//load advertisement
			long starttime = System.currentTimeMillis();

			//wait for the ad to load
			while(bannerState == 0) {
				//wait for 5 second
				if(System.currentTimeMillis() - starttime > TIMEOUT_MILLIS) {
					bannerState = -1;
					break;
				}

				Thread.sleep(100);
			}

			// Reaching this point means the loop has left bannerState nonzero, either set by the
			// ad listener or forced to -1 after polling every 100 ms for just over 5000 ms.
			AppLog.log("bannerState:" + bannerState);
			if(bannerState != 1) { //no banner to display, move on to main activity
				showMainActivity();
			} else {
				Intent intent_advshow = new Intent("EVENT_SPLASHSCREEN_SHOWADV");
				// showAdv cannot run on this worker thread, so the broadcast hands it to the
				// receiver; the sleep then keeps the ad on screen for about two seconds before
				// moving on.
				appEx.sendBroadcast(intent_advshow);
				//stay for another 2 second
				Thread.sleep(2000);
				showMainActivity();
			}
		}catch (Exception e) {
			AppLog.log("exception :: " + e);

			Intent intent_error = new Intent("EVENT_SPLASHSCREEN_ERROR");
			appEx.sendBroadcast(intent_error);
		}
	}

	private void showAdv() {
		AppLog.log("showAdv");
		// Shows the ad panel and close button over a white background and hides the splash image;
		// onClickEvent undoes exactly these changes when the close button is pressed.
		findViewById(R.id.mainpanel).setVisibility(View.VISIBLE);
		findViewById(R.id.img_close).setVisibility(View.VISIBLE);
		findViewById(R.id.splash).setVisibility(View.GONE);
		findViewById(R.id.activity).setBackgroundColor(getResources().getColor(R.color.white));
	}

	/*
	 * enter into main activity
	 */
	private void showMainActivity() {
		Intent intent;
		switch(actiontype) {
		case 0:
			intent = new Intent(this, UserProfileActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("btn_left", R.drawable.button_left_done_style);
			// The member id is narrowed from long to int for this screen; every other case passes
			// actionid as a long.
			intent.putExtra("member_id", (int)actionid);
			break;
		case 1:
			intent = new Intent(this, MyDealDetailActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("btn_left", R.drawable.button_left_done_style);
			intent.putExtra("DATA_COUPON_ID", actionid);
			break;
		case 2:
			intent = new Intent(this, ActivityDetail.class);
			intent.putExtra("notification", true);
			intent.putExtra("btn_left", R.drawable.button_left_done_style);
			intent.putExtra("DATA_ACTIVITY_ID", actionid);
			intent.putExtra("DATA_SHOWKEYBOARD", false);
			break;
		case 3:
			intent = new Intent(this, EightDaysSaysActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("btn_left", R.drawable.button_left_done_style);
			break;
		case 4:
			intent = new Intent(this, EightDaysSaysDetailActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("btn_left", R.drawable.button_left_done_style);
			intent.putExtra("DATA_8DAYSSAYS_ID", actionid);
			break;
		case 5:
			intent = new Intent(this, MyDealDetailActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("btn_left", R.drawable.button_left_done_style);
			intent.putExtra("DATA_DEAL_ID", actionid);
			break;
		default:
			// Reached for -1 and for any value outside 0 to 5, so an unknown notification type
			// still opens the main screen.
			intent = new Intent(this, MainFragmentActivity.class);
		}
		startActivity(intent);
		finish(); //destroy splash activity;
		overridePendingTransition(0,R.anim.hold);

		// Resetting after the launch means a later call from this instance falls through to the
		// default screen.
		actiontype = -1;
		actionid = -1;
	}

	/*
	 * Alert dialog - display no network error message
	 */
	public void showNoIntenetDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getText(R.string.dialog_title_error));
		alertDialog.setMessage(getText(R.string.dialog_networkerror));
		alertDialog.setButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK continues to the target screen even though the launch calls failed; the
				// dialog cannot be dismissed any other way.
				showMainActivity();
			} });
		alertDialog.show();
	}

	/*
	 * Alert dialog - display forced app update message
	 */
	public void showForceAppUpdate(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String appPackageName = getPackageName(); // package name of the app
				// The only button opens the store page for this package and closes the splash, so
				// a forced update never reaches the worker thread.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				finish();
			}
		});
		alertDialog.show();
	}

	public void showPromptAppUpdate(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String appPackageName = getPackageName(); // package name of the app
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				finish();
			}
		});
		alertDialog.setButton2("Cancel", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel skips the update and starts the same worker thread that the receiver
				// starts when there is no update message.
				runThread();
			}
		});
		alertDialog.show();
	}

	/*
	 * touch events
	 */
	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent::" + v.getId());
		switch(v.getId()) {
		// Undoes showAdv: hides the ad and close button and brings back the splash image on its
		// pink background.
		case R.id.img_close:
			findViewById(R.id.mainpanel).setVisibility(View.GONE);
			findViewById(R.id.img_close).setVisibility(View.GONE);
			findViewById(R.id.splash).setVisibility(View.VISIBLE);
			findViewById(R.id.activity).setBackgroundColor(getResources().getColor(R.color.background_pink_light));
			break;
		default:
			break;
		}
	}

	/*
	 * notification center events
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context,Intent intent){
			if(intent.getAction().equals("EVENT_SPLASHSCREEN_ERROR")) {
				showNoIntenetDialog();
			} else if(intent.getAction().equals("EVENT_SPLASHSCREEN_SHOWADV")) {
				showAdv();
			} else if(intent.getAction().equals("EVENT_APP_UPDATE")) {
				// The flag lets only the first EVENT_APP_UPDATE broadcast start a dialog or the
				// worker thread, so repeated replies cannot launch run() twice.
				if(versionChecked) return;
				versionChecked = true;
				String message = intent.getStringExtra("DATA_MESSAGE");
				String newversion = intent.getStringExtra("DATA_VERSION");
				boolean forceupgrade = intent.getBooleanExtra("DATA_FORCEUPGRADE", false);

				intent.putExtra("DATA_FORCEUPGRADE", forceupgrade);
				intent.putExtra("DATA_VERSION", newversion);
				intent.putExtra("DATA_MESSAGE", message);

				// An empty message means no update is offered; forceupgrade only matters when a
				// message is present.
				if(!message.equals("")) {
					if(forceupgrade) {
						showForceAppUpdate(message);
					} else {
						showPromptAppUpdate(message);
					}
				} else {
					//launch thread if no app update
					runThread();
				}
			}
		}
	};

	@Override
	public void onResumeEx() {
		// One receiver is registered under three filters; the single unregisterReceiver call in
		// onPauseEx removes all of them.
		registerReceiver(receiver, new IntentFilter("EVENT_SPLASHSCREEN_ERROR"));
		registerReceiver(receiver, new IntentFilter("EVENT_SPLASHSCREEN_SHOWADV"));
		registerReceiver(receiver, new IntentFilter("EVENT_APP_UPDATE"));

		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Once a reply has been handled, resuming again does not resend the version request.
			if(!versionChecked)
			ListAPIManager.getInstance(appEx).
			sendAppVersionRequest(versionName);
		} catch(Exception e) {
			AppLog.log("exception :: " + e);

			Intent intent_error = new Intent("EVENT_SPLASHSCREEN_ERROR");
			// A failure here, such as from getPackageInfo, goes through the same error broadcast
			// and no-network dialog as the worker thread's failures.
			appEx.sendBroadcast(intent_error);
		}
	}

	@Override
	public void onDestroyEx() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
		if (adView != null) {
			adView.pause();
		}
	}

	public void callLotameCrowdControl( String menuTitle , Resources _resource) {
		try {
			Log.i("Lotame" , menuTitle);

			CCHTTPS.add("seg", "Eightdays:Channel:" + menuTitle);

			// The shorter screen side in pixels is compared with 728 dp in pixels. For example, a
			// 1536 px side at density 2.0 beats 1456 and counts as a tablet, while 1080 px at
			// density 3.0 is under 2184 and counts as a phone.
			int mScreenWidth = Math.min(_resource.getDisplayMetrics().widthPixels,_resource.getDisplayMetrics().heightPixels);
			int tableWidth = (int) (728 * _resource.getDisplayMetrics().density);

			// android.os.Build.MANUFACTURER is used to get the device brand
			//mScreenWidth is the shorter side of the screen in pixels

			if(mScreenWidth > tableWidth)
				CCHTTPS.add("seg","device_type = mobileandroidtablet");
			else
				CCHTTPS.add("seg","device_type = mobileandroidphone");

			CCHTTPS.add("seg","device_os = android:"+ android.os.Build.VERSION.RELEASE);
			CCHTTPS.add("seg","device_brand =" + " " + Build.MANUFACTURER );

			/**
			 * This Thread waits for CCHTTPS.getId() to be filled.
			 * CCHTTPS.getId() is null at the first time it is run.
			 */
			Thread t = new Thread() {
				public void run() {
					// Polls every 500 ms with no time limit, so bcp is sent only after the tracker
					// has produced an id.
					while (CCHTTPS.getId() == null) {
						Log.d(CrowdControl.LOG_TAG, "Waiting for id to generate...");
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					try {
						/**
						 * The CCHTTPS.bcp() must be called in a separated thread
						 */	
						CCHTTPS.bcp();
						Log.e("Lotame Response", "Call Success");
					} catch (ClientProtocolException e) {
						Log.e("Lotame Response", "Call Fail");
					} catch (IOException e) {
						Log.e("Lotame Response", "Call Fail");
					}
				}
			};
			t.start();

		} catch (Exception e) {
			// Any exception while building segments is logged and ends the call; no segment thread
			// is started in that case.
			Log.i("LotameException", e.getMessage());
		}

	}

	private static String getAudienceInfo() throws IOException {
		String ret = "";
		if (CUSTOME_LTAME_CCHTTPS != null) {
			CUSTOME_LTAME_CCHTTPS.isInitialized();
			// Blocks for up to TIMEOUT_MILLIS; a null result is logged as "null" and returned, and
			// the two parsers below turn null into an empty string.
			ret = CUSTOME_LTAME_CCHTTPS.getAudienceJSON(TIMEOUT_MILLIS,
					TimeUnit.MILLISECONDS);
		}

		Log.i("AudienceInfo", ret == null ? "null" : ret);
		return ret;
	}

	/**
	 * Joins the "abbr" value of each entry in Profile.Audiences.Audience with commas: entries "a",
	 * "b", "c" give "a,b,c", and an empty array gives "". A parse error partway through returns
	 * whatever was joined so far.
	 */
	private static String getAbbrValue( String jasonValue ) {
		String ret ="";

		if (jasonValue != null) {
			try {

				JSONObject json_object = new JSONObject(jasonValue);

				JSONObject json_profile =  json_object.getJSONObject("Profile");

				JSONObject json_audiences = json_profile.getJSONObject("Audiences");

				JSONArray json_audience = json_audiences.getJSONArray( "Audience" );

				for( int i = 0 ;  i < json_audience.length() ; i++ ) {   

					JSONObject json_audience_array = json_audience.getJSONObject( i );
					if ( i != json_audience.length()-1 ) {
						ret += json_audience_array.getString( "abbr" ) + ",";
					} else {
						ret += json_audience_array.getString( "abbr" );
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.i("lotameid",ret);

		return ret;
	}

	/**
	 * Returns Profile.pid, or an empty string when the input is null or either key is missing.
	 */
	private static String getPID( String jasonValue ) {
		String ret ="";

		if (jasonValue != null) {
			try {

				JSONObject json_object = new JSONObject(jasonValue);
				String pid = json_object.getJSONObject("Profile").getString( "pid" );
				ret = pid;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.i("uid",ret);

		return ret;
	}

	/**
	 * Returns the shared bundle at once, before the thread fills it, so callers must poll for the
	 * keys, as LoadViewTask_Lotame does.
	 */
	public static Bundle getBundleForCustomeLomame( ) {

		/**
		 * This Thread waits for CUSTOME_LTAME_CCHTTPS.getId() to be filled.
		 * CUSTOME_LTAME_CCHTTPS.getId() is null at the first time it is run.
		 */
		Thread t = new Thread() {
			public void run() {
				// Waits without a time limit for the audience tracker's id before asking for the
				// audience JSON.
				while (CUSTOME_LTAME_CCHTTPS.getId() == null) {

					Log.d(CrowdControl.LOG_TAG,
							"Waiting for id to generate...");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					String json = getAudienceInfo();
					bundle.putString("lotameid", getAbbrValue( json ));
					// "uid" is written after "lotameid", so once "uid" is present both keys are in
					// the bundle.
					bundle.putString("uid", getPID( json ));
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		};
		t.start();

		return bundle;
	}

	private class LoadViewTask_Lotame extends AsyncTask<String, Integer, Void>
	{
		@Override
		protected void onPreExecute() {
			Log.d("onlick","LoadViewTask_Lotame onPreExecute...");
		}

		@Override
		protected Void doInBackground(String... params)
		{

			try {
				getBundleForCustomeLomame( );
				long starttime = System.currentTimeMillis();
				// Stops waiting as soon as "uid" appears or once 5000 ms have passed, so the ad
				// request is delayed by at most about five seconds.
				while (!bundle.containsKey("uid")
						&& System.currentTimeMillis() - starttime < TIMEOUT_MILLIS) {
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {

			// If the lookup thread from getBundleForCustomeLomame did not finish within
			// TIMEOUT_MILLIS, the ad request is built before "lotameid" and "uid" are in the bundle.
			initAd();
		}
	}
}
