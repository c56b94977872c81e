/*
 * Shows the paged list of 8 DAYS reviews, with a load-more footer and an ad banner; the structure
 * matches the New + Noted screen. Fetches run through the shared ContentAPIManager. Results arrive
 * only as broadcasts to the receiver, which updates the spinner, the footer and the adapter. The
 * receiver lives only from onResumeEx to onPauseEx. Because of that, onResumeEx sends the reviews
 * request whenever the manager marks one as due. A row tap passes the whole EateryForFeedObj to
 * the review detail screen.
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
import com.velneria.valnedor.adapter.EightDaysReviewAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class EightDaysReviewActivity  extends BaseActivity{
	private ListView listView = null;
	private View footer = null;
	private EightDaysReviewAdapter adapter = null;
	private AdView adView;
	
	/**
	 * Handles the spinner, reload and banner actions for this screen; any other action does
	 * nothing.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();
			}else if(intent.getAction().equals("EVENT_RELOAD_CONTENT")){
				stopProgressBar();
				ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
				// The footer's visibility follows is8DaysReviewHasMore, so load more is offered
				// only while more pages remain.
				if(cm.is8DaysReviewHasMore()){
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				}else{
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				}
				// The adapter is refreshed after the footer state is set.
				adapter.setDataSet(true);
			}else if(intent.getAction().equals("EVENT_ADBANNER_STATUS")){
				boolean adStatus = intent.getBooleanExtra("DATA_ADBANNER_STATUS", false);
				String classname = intent.getStringExtra("DATA_FROM_ACTIVITY");
				String myclassname = EightDaysReviewActivity.this.getClass().getName();
				AppLog.log("classname:" + classname);
				AppLog.log("myclassname:" + myclassname);
				// Ad events from every screen share one action, so only those tagged with this
				// class name change this screen's advpanel.
				if(classname != null && classname.equals(myclassname)){
					AppLog.log("Show or hide ad banner:" + adStatus);
					findViewById(R.id.advpanel).setVisibility(adStatus ? View.VISIBLE : View.GONE);
				}
			}
		}		
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_8days_review);
		
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_feed_style);
		btn_left.setOnClickListener(this);
	    TextView tvtitle = (TextView)findViewById(R.id.title_text);
	    tvtitle.setText("8 DAYS Reviews");
	    
	    ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
	    btn_right.setVisibility(View.GONE);
	    
	    listView = (ListView) findViewById(R.id.list);
	    
	    listView.setDividerHeight(0);

	    // Header and footer are both added before setAdapter, because older ListView versions
	    // reject them afterwards.
	    listView.addHeaderView(View.inflate(this, R.layout.list_header, null));
	    	      
	    //add footer for load more
      	footer = View.inflate(this, R.layout.list_footer_loadmore, null);
      	listView.addFooterView(footer);
      	// The load-more panel stays hidden until the first reload reports more pages.
      	footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);	    
      	footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
	    // init adapter
	    adapter = new EightDaysReviewAdapter(appEx, this);
	    listView.setAdapter(adapter);
	    ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
	    // Runs before the first onResumeEx, which checks isSend8DaysReviewsRequest to decide
	    // whether to fetch.
	    cm.resetSend8DaysReviewsRequest();
	    // init ad management
	    initAd();
	}
	
	/**
	 * Creates the banner and attaches it to advpanel. The listener reports success or failure only
	 * by broadcast, so the panel changes only while the receiver is registered.
	 */
	private void initAd() {
		adView = new AdView(this);
		adView.setAdUnitId("/4654/8Days-EAT-android");
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	                // Code to be executed when an ad finishes loading.
	            	Intent intent = new Intent("EVENT_ADBANNER_STATUS");
	            	intent.putExtra("DATA_ADBANNER_STATUS", true);
	            	intent.putExtra("DATA_FROM_ACTIVITY", EightDaysReviewActivity.this.getClass().getName());
    				appEx.sendBroadcast(intent);
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                // Code to be executed when an ad request fails.
	            	Intent intent = new Intent("EVENT_ADBANNER_STATUS");
	            	intent.putExtra("DATA_ADBANNER_STATUS", false);
	            	intent.putExtra("DATA_FROM_ACTIVITY", EightDaysReviewActivity.this.getClass().getName());
    				appEx.sendBroadcast(intent);
	            }
	        });
	    LinearLayout layout = (LinearLayout)findViewById(R.id.advpanel);
	    layout.addView(adView);
	    AdRequest adRequest  = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    		.addNetworkExtras(new AdMobExtras(SplashActivity.getBundleForCustomeLomame()))
	    		.build();
		
		// The request is asynchronous; visibility is decided later by the listener's broadcast.
		adView.loadAd(adRequest);
	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.layout.panel_8days_review:
			// The row's tag must be an EateryForFeedObj. It is sent whole as a serializable extra,
			// and the detail screen reads all of its fields from it.
			EateryForFeedObj eatery_obj = (EateryForFeedObj)v.getTag();
			Intent intent = new Intent(this, EightDaysReviewDetailActivity.class);
			intent.putExtra("DATA_EATERY_OBJ", eatery_obj);
			// Sets the back-button style on the detail screen.
			intent.putExtra("btn_left", R.drawable.button_left_eight_days_style);
			startActivity(intent);
			break;
		case R.id.btn_left:
			this.onBackPressed();
			break;
		case R.id.loadmore_panel:
			// The spinner starts through this screen's own receiver before the load-more request
			// goes out.
			Intent loadintent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(loadintent);
			ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
			cm.send8DaysReviewsLoadMoreRequest(true);
			break;
		}
	}

	@Override
	public void refresh() {
		// Refresh broadcasts the spinner start first, then asks the manager for the reviews list.
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
		cm.send8DaysReviewsRequest(true);
	}

	@Override
	public void onResumeEx() {
		// All four filters share one receiver, and the single unregisterReceiver in onPauseEx
		// clears all of them.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_CONTENT"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_ADBANNER_STATUS"));
		ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
	    // The request is re-sent only when the manager says it is due, so events missed while
	    // paused are made up here.
	    if(cm.isSend8DaysReviewsRequest()){
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			cm.send8DaysReviewsRequest(true);
		}
	    if(adView != null){
	    	adView.resume();
	    }
	}
	
	@Override  
    public void onDestroyEx() {
    // The adapter is detached from the list before the banner is destroyed.
    listView.setAdapter(null);
    adapter = null;
    if(adView != null){
	    adView.destroy();
	}
	
	}	

	@Override
	public void onPauseEx() {
		// From here until the next onResumeEx, broadcasts for this screen are not received.
		unregisterReceiver(receiver);
		if(adView != null)
			adView.pause();
	}
}
