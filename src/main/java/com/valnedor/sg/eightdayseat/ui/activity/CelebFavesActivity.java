/*
 * Screen that lists eateries from ContentAPIManager's celeb faves list, with an ad banner, driven
 * by broadcasts. refresh broadcasts EVENT_START_PROGRESSBAR and sends the request. The receiver
 * then reacts to EVENT_RELOAD_CONTENT: it stops the progress bar, reads the list again from
 * ContentAPIManager and sorts it into the EateryAdapter. The ad listener reports load results as
 * EVENT_ADBANNER_STATUS broadcasts tagged with this class name, and the same receiver uses them to
 * show or hide the banner panel. The receiver is registered in onResumeEx and removed in
 * onPauseEx, so broadcasts sent while the screen is paused are missed; resume reads the list again
 * instead.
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
import com.velneria.valnedor.adapter.EateryAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.LinkedList;
import java.util.List;

public class CelebFavesActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView = null;
	private EateryAdapter adapter = null;
	private AdView adView;
	
	/**
	 * Filter ids, read from AppCache on each resume.
	 */
	private List<Integer> nameId = new LinkedList<Integer>();
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				// A missing extra counts as false, which hides the no-results text.
				findViewById(R.id.text_noresults).setVisibility(noresults ? View.VISIBLE : View.GONE);
			} else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {
				stopProgressBar();
			} else if(intent.getAction().equals("EVENT_RELOAD_CONTENT")) {
				stopProgressBar();
				List<EateryObj> list = ContentAPIManager.getInstance(appEx).getCelebFavesList(-1);
				adapter.sortDataSet(-1, list);
				
				// The no-results text shows for a null or empty list: a list of 0 items gives
				// VISIBLE, and a list of 3 gives GONE.
				findViewById(R.id.text_noresults).setVisibility(list != null && list.size() > 0 ? View.GONE : View.VISIBLE);
			} else if (intent.getAction().equals("EVENT_DESTROY_ACTIVITY")) {
				finish();
			} else if (intent.getAction().equals("EVENT_ADBANNER_STATUS")) {
				boolean adStatus = intent.getBooleanExtra("DATA_ADBANNER_STATUS", false);
				String classname = intent.getStringExtra("DATA_FROM_ACTIVITY");
				String myclassname = CelebFavesActivity.this.getClass().getName();
				AppLog.log("classname:" + classname);
				AppLog.log("myclassname:" + myclassname);
				// Banner status broadcasts tagged with another class name are ignored, so only
				// this screen's own ad result toggles its panel.
				if(classname != null && classname.equals(myclassname)) {
					AppLog.log("Show or hide ad banner:" + adStatus);
					findViewById(R.id.advpanel).setVisibility(adStatus ? View.VISIBLE : View.GONE);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celebfaves);
		
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_feed_style);
		btn_left.setOnClickListener(this);
		
		TextView txt = (TextView) findViewById(R.id.title_text);
		txt.setText("Celeb Faves");
		
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_filter_style);
		btn_right.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		// The same layout is added as footer and header; the header shifts ListView positions by
		// one relative to adapter positions.
		View footer = View.inflate(this, R.layout.list_footer_empty, null);
		listView.addFooterView(footer);
		
		View header = View.inflate(this, R.layout.list_footer_empty, null);
		listView.addHeaderView(header);
		listView.setDividerHeight(0);
		
		adapter = new EateryAdapter(appEx, this, true);
		listView.setAdapter(adapter);
		
		initAd();
	}
	
	private void initAd() {
		// Initialize adView
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Sent app-wide, and the receiver applies it only while registered, so a load that
				// finishes while the screen is paused leaves the panel as it was.
				Intent intent = new Intent("EVENT_ADBANNER_STATUS");
				intent.putExtra("DATA_ADBANNER_STATUS", true);
				intent.putExtra("DATA_FROM_ACTIVITY", CelebFavesActivity.this.getClass().getName());
				appEx.sendBroadcast(intent);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Intent intent = new Intent("EVENT_ADBANNER_STATUS");
				intent.putExtra("DATA_ADBANNER_STATUS", false);
				intent.putExtra("DATA_FROM_ACTIVITY", CelebFavesActivity.this.getClass().getName());
				appEx.sendBroadcast(intent);
			}
		});
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.advpanel);
		// The banner goes into advpanel, the view whose visibility the receiver toggles.
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addNetworkExtras(new AdMobExtras(SplashActivity.getBundleForCustomeLomame()))
				.build();
	    
		adView.loadAd(adRequest);
	}

	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent::" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, CelebFavesFilterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
			break;
			
		case R.id.panel_top_background:
			{
				// Requires the view's default tag to be a Long eatery id; a missing tag fails when
				// unboxed.
				long eatery_id = (Long)v.getTag();
				//show eatery detail
				Intent intent3 = new Intent(this, LocationDetail.class);
				intent3.putExtra("btn_left", R.drawable.button_left_celebfaves_style);
				intent3.putExtra("eatery_id", eatery_id);
				startActivity(intent3);
			}
			break;
		case R.id.celeb_avatar:
		{
			// Reads the keyed tag, not the default tag used by the other cases.
			CelebObj celebObj = (CelebObj)v.getTag(R.id.celeb_obj);
			Intent intent2 = new Intent(this, UserProfileActivity.class);
			intent2.putExtra("DATA_CELEB_OBJ", celebObj);
			startActivity(intent2);
		}
			break;
			
		case R.id.celeb_arrowdown:
			{
				EateryObj eateryobj = (EateryObj)v.getTag();
				// Expands the row by eatery id and records a tracking event with the eatery name.
				adapter.expandEatery(eateryobj.id);
				
				TrackingHelper.getInstance(appEx).track(8, eateryobj.eatery_name);
			}
			break;
			
		case R.id.celeb_arrowup:
		{
			EateryObj eateryobj = (EateryObj)v.getTag();
			adapter.collapseEatery(eateryobj.id);
		}
			break;
			
		default:
			break;
		}
	}
	
	public void refresh() {
		// The progress bar starts once this screen's own receiver gets the broadcast, and stops on
		// EVENT_RELOAD_CONTENT or EVENT_HTTP_EXCEPTION.
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		ContentAPIManager.getInstance(appEx).sendCelebFavesRequest();
	}

	@Override
	public void onResumeEx() {
		AppLog.log("onResumeEx");
		// The same receiver is registered seven times, once per action; the single
		// unregisterReceiver call in onPauseEx removes all of these registrations.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_CONTENT"));
		registerReceiver(receiver, new IntentFilter("EVENT_DESTROY_ACTIVITY"));
		registerReceiver(receiver, new IntentFilter("EVENT_LIST_NORESULTS"));
		registerReceiver(receiver, new IntentFilter("EVENT_ADBANNER_STATUS"));

		List<EateryObj> list = ContentAPIManager.getInstance(appEx).getCelebFavesList(-1);
		// When isSendCelebFavesRequest() is true, a new request is sent and the list waits for
		// EVENT_RELOAD_CONTENT. Otherwise the list already held is sorted into the adapter now.
		if(ContentAPIManager.getInstance(appEx).isSendCelebFavesRequest()){//refresh layout
			refresh();
		}else{
			//sort list
			adapter.sortDataSet(-1, list);
		}
		
		try{
			// Applies the id list stored under nameId in AppCache as the adapter filter; any
			// exception here, including a failed cast, is swallowed so the rest of resume still
			// runs.
			nameId =(List<Integer>)AppCache.getInstance().get("nameId");
			if(nameId != null || nameId.size() > 0){
				adapter.getFilter(nameId).filter("");
			}
		}catch(Exception e){}
		
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroyEx() {
		adapter = null;
		listView.setAdapter(null);
		// Clears the shared AppCache, which is also where the nameId filter read on resume is
		// stored.
		AppCache.getInstance().clear();
		
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onPauseEx() {
		// Once unregistered, progress, reload and banner broadcasts are not handled here until the
		// next resume.
		unregisterReceiver(receiver);
		
		if (adView != null) {
			adView.pause();
		}
	}
}
