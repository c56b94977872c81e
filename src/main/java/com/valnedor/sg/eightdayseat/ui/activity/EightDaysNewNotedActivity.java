/*
 * Shows the paged New + Noted eatery list, with a load-more footer and an ad banner, all driven by
 * app-wide broadcasts. Requests go through the shared ContentAPIManager, and results come back
 * only through the receiver. The receiver stops the progress bar, shows or hides the footer from
 * the manager's has-more flag, and then refreshes the adapter. It is registered in onResumeEx and
 * unregistered in onPauseEx, so events sent while paused never reach this screen. To make up for
 * that, onResumeEx re-sends the list request whenever the manager reports one as due. Ad load
 * results are also broadcast, tagged with the sending class name, and the receiver acts only on
 * those from this class.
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
import com.velneria.valnedor.adapter.EightDaysNewNotedAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class EightDaysNewNotedActivity  extends BaseActivity{
	private ListView listView = null;
	private View footer = null;
	private EightDaysNewNotedAdapter adapter = null;
	private AdView adView;
	
	/**
	 * One receiver serves all four registered actions; any other action falls through every branch
	 * and does nothing.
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
				// A reload event means the manager has finished a fetch, so the spinner is stopped
				// before the footer and the list are updated.
				stopProgressBar();
				ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
				// The load-more panel is offered only while the manager reports more pages, so a
				// tap cannot ask for a page past the end.
				if(cm.isNewNNotedHasMore()){
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				}else{
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				}
				// The adapter is updated last, after the footer state is settled.
				adapter.setDataSet(true);
			}else if(intent.getAction().equals("EVENT_ADBANNER_STATUS")){
				boolean adStatus = intent.getBooleanExtra("DATA_ADBANNER_STATUS", false);
				String classname = intent.getStringExtra("DATA_FROM_ACTIVITY");
				String myclassname = EightDaysNewNotedActivity.this.getClass().getName();
				AppLog.log("classname:" + classname);
				AppLog.log("myclassname:" + myclassname);
				// Banner events are broadcast to the whole app, so another activity's ad result
				// arrives here too. For example, an event sent from EightDaysReviewActivity
				// carries that class name and is ignored here. A missing name is also ignored.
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
		setContentView(R.layout.activity_8days_newnoted);
		
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_feed_style);
		btn_left.setOnClickListener(this);
	    TextView tvtitle = (TextView)findViewById(R.id.title_text);
	    tvtitle.setText("New + Noted");
	    
	    ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
	    btn_right.setVisibility(View.GONE);
	    
	    listView = (ListView) findViewById(R.id.list);
	    
	    listView.setDividerHeight(0);
	    
	    // The header is added before setAdapter because older ListView versions reject header
	    // views added after an adapter is set.
	    listView.addHeaderView(View.inflate(this, R.layout.list_header, null));
	    
	    //add footer for load more
      	footer = View.inflate(this, R.layout.list_footer_loadmore, null);
      	// The footer is added before setAdapter for the same reason, and its panel starts hidden
      	// until a reload reports more pages.
      	listView.addFooterView(footer);
      	footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
      	footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
	    // init adapter
	    adapter = new EightDaysNewNotedAdapter(appEx, this);
	    listView.setAdapter(adapter);
	    ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
	    // Runs before the first onResumeEx, which then checks isSend8DaysNewNotedRequest to decide
	    // whether to send the list request.
	    cm.resetSend8DaysNewNotedRequest();
	    // init ad management
	    initAd();
	    
	    // Lotame Crowd Control
	    SplashActivity sa = new SplashActivity();
	    sa.callLotameCrowdControl("New+Noted", getResources());
	}
	
	/**
	 * Builds the banner in code and places it in advpanel. The load outcome is not applied here
	 * but broadcast, so it takes effect only while the receiver is registered.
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
	            	intent.putExtra("DATA_FROM_ACTIVITY", EightDaysNewNotedActivity.this.getClass().getName());
    				appEx.sendBroadcast(intent);
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                // Code to be executed when an ad request fails.
	            	Intent intent = new Intent("EVENT_ADBANNER_STATUS");
	            	intent.putExtra("DATA_ADBANNER_STATUS", false);
	            	intent.putExtra("DATA_FROM_ACTIVITY", EightDaysNewNotedActivity.this.getClass().getName());
    				appEx.sendBroadcast(intent);
	            }
	        });
	    LinearLayout layout = (LinearLayout)findViewById(R.id.advpanel);
	    layout.addView(adView);
	    // Emulator runs are marked as test devices, and the extras bundle comes from
	    // SplashActivity.getBundleForCustomeLomame.
	    AdRequest adRequest  = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    		.addNetworkExtras(new AdMobExtras(SplashActivity.getBundleForCustomeLomame()))
	    		.build();
		
		// loadAd returns at once; onAdLoaded or onAdFailedToLoad later decides, through the
		// receiver, whether advpanel is shown.
		adView.loadAd(adRequest);
	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.layout.panel_8days_newnoted:
			// The row view's tag must hold an EateryForFeedObj, or the cast fails.
			EateryForFeedObj eatery_obj = (EateryForFeedObj)v.getTag();
			
			// Event code 5 is passed as is, with the eatery name, to TrackingHelper.
			TrackingHelper.getInstance(appEx).track(5, eatery_obj.eatery_name);
			
			Intent intent = new Intent(this, LocationDetail.class);
			intent.putExtra("eatery_id", eatery_obj.id);
			// Tells the detail screen which back-button drawable to show.
			intent.putExtra("btn_left", R.drawable.button_left_newnoted_style);
			startActivity(intent);
			break;
		case R.id.btn_left:
			this.onBackPressed();
			break;
		case R.id.loadmore_panel:
			// The spinner is started by broadcast, which this activity's own receiver turns into
			// startProgressBar.
			Intent loadintent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(loadintent);
			ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
			cm.send8DaysNewNotedLoadMoreRequest(true);
			break;
		}
	}

	@Override
	public void refresh() {
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
		cm.send8DaysNewNotedRequest(true);
	}

	@Override
	public void onResumeEx() {
		// There are four registrations of one receiver; the single unregisterReceiver in onPauseEx
		// removes all of them.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_CONTENT"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_ADBANNER_STATUS"));
		ContentAPIManager cm = ContentAPIManager.getInstance(appEx);
	    // The list request is sent only when the manager flags one as due, so returning to the
	    // screen does not always refetch.
	    if(cm.isSend8DaysNewNotedRequest()){
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			cm.send8DaysNewNotedRequest(true);
		}
	    if(adView != null){
	    	adView.resume();
	    }
	}
	
	
	@Override  
    public void onDestroyEx() {
    // The list's link to the adapter is dropped before the banner is destroyed.
    listView.setAdapter(null);
    adapter = null;
    if(adView != null){
	    adView.destroy();
	}
	
	}	
	

	@Override
	public void onPauseEx() {
		// After this, reload and banner events are missed until onResumeEx registers the receiver
		// again.
		unregisterReceiver(receiver);
		if(adView != null)
			adView.pause();
	}
}
