/*
 * Shows the "Food News" list of EightDaysSaysObj entries with a banner ad below it, and sends taps
 * on an entry, its like action or its comment action either to the detail screen or to the member
 * API. Data arrives asynchronously. onResumeEx registers one BroadcastReceiver for five app-wide
 * events and may start a content request, and the receiver then stops the progress bar and reloads
 * the adapter. onPauseEx unregisters that receiver, so events broadcast while the screen is paused
 * are not handled here. The ad listener reports load success or failure as a broadcast, which the
 * same receiver turns into showing or hiding the ad panel.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.velneria.valnedor.adapter.EightDaysSaysAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class EightDaysSaysActivity extends BaseActivity {

	private ListView listView = null;
	private EightDaysSaysAdapter adapter = null;

	private View footer = null;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_8days_says);
		// The caller can choose the back-button drawable through the "btn_left" extra, and the
		// feed style is used when the extra is absent. The detail screens opened from here are
		// passed the food style instead.
		int leftBtnId = this.getIntent().getIntExtra("btn_left", R.drawable.button_left_feed_style);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);
		
		TextView screenTitle = (TextView)findViewById(R.id.title_text);
		screenTitle.setText("Food News");
		
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		

		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);

		// Header and footer are added before setAdapter because older Android versions reject
		// addHeaderView and addFooterView once an adapter is set.
		listView.addHeaderView(View.inflate(this, R.layout.list_header, null));

		footer = View.inflate(this, R.layout.list_footer_loadmore, null);
		listView.addFooterView(footer);

		// The footer stays attached to the list, but its load-more panel starts hidden.
		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);

		adapter = new EightDaysSaysAdapter(appEx, this);
		listView.setAdapter(adapter);
		// Resets the request state in the content manager before the first onResumeEx runs,
		// because onResumeEx reads isSend8DaysSaysRequest from the same manager to decide whether
		// to fetch the list.
		ContentAPIManager.getInstance(appEx).resetSend8DaysSaysRequest();
		TrackingHelper.getInstance(appEx).track(0, "");
		
		initAd();
	}
	
	/**
	 * Builds the banner in code and adds it to the advpanel layout. Each outcome is broadcast with
	 * this class's name attached, so the receiver can tell this screen's ad events apart from
	 * those of other screens that send the same action.
	 */
	private void initAd() {
		// Initialize an AdView.
		adView = new AdView(EightDaysSaysActivity.this);
		adView.setAdUnitId("/4654/8Days-EAT-android");
		adView.setAdSize(AdSize.BANNER);
		
		// Set an AdListener.
		adView.setAdListener(new AdListener() {
		  @Override
		  public void onAdLoaded() {
			  Intent intent = new Intent("EVENT_ADBANNER_STATUS");
			  intent.putExtra("DATA_ADBANNER_STATUS", true);
			  intent.putExtra("DATA_FROM_ACTIVITY", EightDaysSaysActivity.this.getClass().getName());
			  appEx.sendBroadcast(intent);
		  }
		  
		  @Override
		  public void onAdFailedToLoad(int errorCode) {
			  Intent intent = new Intent("EVENT_ADBANNER_STATUS");
			  intent.putExtra("DATA_ADBANNER_STATUS", false);
			  intent.putExtra("DATA_FROM_ACTIVITY", EightDaysSaysActivity.this.getClass().getName());
			  appEx.sendBroadcast(intent);
		  }
		});
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.advpanel);
		layout.addView(adView);
		
		// The emulator is registered as a test device, so it receives test ads. The network extras
		// come from SplashActivity.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addNetworkExtras(new AdMobExtras(SplashActivity.getBundleForCustomeLomame())).build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onClickEvent(View v) {
		// Entry panels, like views and comment views carry their EightDaysSaysObj as the view tag,
		// and that tag is the only way each branch finds the entry it acts on.
		switch (v.getId()) {
		case R.layout.panel_8days_says: {
			EightDaysSaysObj eateryObj = (EightDaysSaysObj) v.getTag();
			Intent intent = new Intent(EightDaysSaysActivity.this, EightDaysSaysDetailActivity.class);
			intent.putExtra("DATA_EATERY_OBJ", eateryObj);
			intent.putExtra("btn_left", R.drawable.button_left_food_style);
			startActivity(intent);
		}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.action_like: {
				if (MySession.getInstance().isUserLogon()) {
					AppLog.log("action_like clicked");
					// Disables the like view before the asynchronous call so that repeated taps
					// send no extra requests. The colour is chosen from the liked state before the
					// toggle, and the request sends the opposite state: with liked true, 0 is sent
					// and the text turns pink; with liked false, 1 is sent and the text turns
					// grey.
					v.setClickable(false);
					EightDaysSaysObj eateryobj = (EightDaysSaysObj) v.getTag();
					TextView like_text = (TextView) v;
					like_text.setTextColor(getResources().getColor(eateryobj.liked ? R.color.text_pink_light : R.color.text_grey_light));
					MemberAPIManager.getInstance(appEx).send8DaysSaysLikedAction(eateryobj.says_id,eateryobj.liked ? (byte)0 : (byte)1);
				}else{
					// Guests get the members-only dialog instead of a like request.
					showMemberOnlyDialog();
				}
		}
			break;
		case R.id.action_comment: {
			// open the detail screen with the keyboard shown for commenting
				if (MySession.getInstance().isUserLogon()) {
					EightDaysSaysObj eateryObj = (EightDaysSaysObj) v.getTag();
					Intent intent = new Intent(EightDaysSaysActivity.this, EightDaysSaysDetailActivity.class);
					intent.putExtra("DATA_EATERY_OBJ", eateryObj);
					intent.putExtra("DATA_SHOWKEYBOARD", true);
					intent.putExtra("btn_left", R.drawable.button_left_food_style);
					startActivity(intent);
				}else{
					showMemberOnlyDialog();
				}
		}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When launched with the "notification" extra, MainFragmentActivity is started with
		// CLEAR_TOP|SINGLE_TOP before this screen finishes. An existing instance is reused and the
		// activities above it are cleared, so back leads to the main screen.
		if (getIntent().getBooleanExtra("notification", false)) {
			Intent mainActivity = new Intent(this, MainFragmentActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainActivity);

		}
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void refresh() {
		// Shows the progress bar through the broadcast and then forces a reload. The receiver
		// hides the bar again on EVENT_RELOAD_CONTENT or EVENT_HTTP_EXCEPTION.
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).send8DaysSaysRequest(true);
	}

	@Override
	public void onResumeEx() {
		// The same receiver is registered once per action, and the single unregisterReceiver call
		// in onPauseEx removes all five registrations.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_CONTENT"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_8DAYSSAYSLIKED_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_ADBANNER_STATUS"));
		
		// Fetches again when the manager reports a pending request or when the login state differs
		// from the stored one. The new state is stored first, so a later resume skips the fetch
		// unless the state changes again. Example: a guest logs in on another screen and returns,
		// true != false, so the list is fetched.
		if (ContentAPIManager.getInstance(appEx).isSend8DaysSaysRequest() || (MySession.getInstance().isUserLogon()!=isUserLogonWhenActivityCreated)) {
			isUserLogonWhenActivityCreated = MySession.getInstance().isUserLogon();
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			ContentAPIManager.getInstance(appEx).send8DaysSaysRequest(true);
		}
		// resume advertisement 
		if( adView != null ) 
			adView.resume();
		
		// Redraws the rows from the adapter's current data on every resume, even when no fetch was
		// started.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyEx() {
		// Detaches the adapter from the list and drops this screen's reference to it before the ad
		// is destroyed.
		listView.setAdapter(null);
		adapter = null;
		
		// Destroy advertisement
		if( adView != null )
			adView.destroy();
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
		
		// pause advertisement  
		if( adView != null ) 
			adView.pause();
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			// Both a finished reload and an HTTP failure stop the progress bar, but only the
			// reload refreshes the adapter.
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_RELOAD_CONTENT")) {
				stopProgressBar();
				adapter.setDataSet(true);
			}else if (intent.getAction().equals("EVENT_8DAYSSAYSLIKED_STATUS")) {
				//liked status returns to this event
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				// A missing DATA_STATUS reads as -1 and counts as a failure too, so any non-zero
				// value shows DATA_STATUSDESC in an alert. The list is reloaded in both cases.
				if (likedStatus != 0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}
				adapter.setDataSet(true);
			}
			else if (intent.getAction().equals("EVENT_ADBANNER_STATUS")) {
				//to show or close the advertisement banner
				boolean adStatus = intent.getBooleanExtra("DATA_ADBANNER_STATUS", false);
				String classname = intent.getStringExtra("DATA_FROM_ACTIVITY");
				String myclassname = EightDaysSaysActivity.this.getClass().getName();
				AppLog.log("classname:" + classname);
				AppLog.log("myclassname:" + myclassname);
				// Ignores ad events that carry no class name or the name of another activity, so a
				// banner loading on another screen never toggles this panel.
				if (classname != null && classname.equals(myclassname)) {
					AppLog.log("Show or hide ad banner:" + adStatus);
					findViewById(R.id.advpanel).setVisibility(adStatus ? View.VISIBLE : View.GONE); 
					
				}
				
			}
		}
	};
}
