/*
 * Shows the member's notifications in a list and opens the screen each one points to. onCreate
 * fills the adapter from the list MemberAPIManager already holds, and onResumeEx registers the
 * receiver, sending the list request on the first resume only. Replies come back as broadcasts
 * that this activity's receiver turns into adapter reloads, progress-bar changes, the no-results
 * text or an alert. The footer's load-more panel asks for the page after the adapter's last
 * notification id and is shown only while a reply reports more data.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.NotificationAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.object.NotificationObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class NotificationActivity extends BaseActivity {
	private ListView listView = null;
	private NotificationAdapter adapter = null;
	/**
	 * Footer row holding the load-more panel; the panel stays hidden until a list reply carries
	 * DATA_LOADMORE true.
	 */
	private View footer = null;
	/**
	 * Set on the first onResumeEx so the initial list request is sent once per activity instance,
	 * not on every resume.
	 */
	private boolean isloaded = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Set up content view
		setContentView(R.layout.activity_notification);

		// Left navigation button
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_done_style);
		btn_left.setOnClickListener(this);
		
		// Set up title text
		TextView title_txt = (TextView) findViewById(R.id.title_text);
		title_txt.setText("Notifications");
		
		// Right navigation button
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		
		// InitListView
		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		
		// The footer is added before setAdapter, which older ListView versions require.
		footer =  View.inflate(this, R.layout.list_footer_loadmore2, null);
		listView.addFooterView(footer);
		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		
		adapter = new NotificationAdapter(appEx, this);
		listView.setAdapter(adapter);
		
		// Shows the list already held by MemberAPIManager, so rows appear before the request sent
		// from onResumeEx returns.
		adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyNotificationList());
		
		Tools.clearNotification(this);
    }		

    @Override
    public void onClickEvent(View v) {
    	switch(v.getId()) {
    		case R.id.btn_left: 
    			onBackPressed();
				break;
    		
    		case R.id.row_panel:
    			// The row's tag must be a NotificationObj, or the cast fails.
    			NotificationObj obj = (NotificationObj)v.getTag();
    			// Only unread items send a read request; the receiver reloads the adapter on
    			// EVENT_READ_NOTIFICATION.
    			if (!obj.readflag)
    				MemberAPIManager.getInstance(appEx).sendReadNotificationRequest(obj.notif_id);

    			// actiontype picks the target screen and actionid carries its id as text; types 0
    			// to 5 are handled and any other does nothing. Type 0 parses actionid as an int
    			// and the rest as a long, so a non-numeric actionid throws NumberFormatException.
    			// Example: actiontype 2 with actionid "57" opens ActivityDetail with
    			// DATA_ACTIVITY_ID 57 and DATA_SHOWKEYBOARD false.
    			switch(obj.actiontype) {
					case 0:
						Intent intent0 = new Intent(this, UserProfileActivity.class);
						intent0.putExtra("member_id", Integer.parseInt(obj.actionid));
						startActivity(intent0);
    					break;
					
					case 1:
						Intent intent1 = new Intent(this, MyDealDetailActivity.class);
						intent1.putExtra("DATA_COUPON_ID", Long.parseLong(obj.actionid));
						startActivity(intent1);
    					break;
					
					case 2:
						Intent intent2 = new Intent(this, ActivityDetail.class);
						intent2.putExtra("DATA_ACTIVITY_ID", Long.parseLong(obj.actionid));
						intent2.putExtra("DATA_SHOWKEYBOARD", false);
						startActivity(intent2);
    					break;
					
					case 3: 
						Intent intent3 = new Intent(this, EightDaysSaysActivity.class);
						intent3.putExtra("btn_left", R.drawable.button_left_back_style);
						startActivity(intent3);
    					break;
					
					case 4: 
						Intent intent4 = new Intent(this, EightDaysSaysDetailActivity.class);
						intent4.putExtra("btn_left", R.drawable.button_left_back_style);
						intent4.putExtra("DATA_8DAYSSAYS_ID", Long.parseLong(obj.actionid));
						startActivity(intent4);
    					break;
					
					case 5:
						// Same screen as type 1, but the id goes under DATA_DEAL_ID instead of
						// DATA_COUPON_ID.
						Intent intent5 = new Intent(this, MyDealDetailActivity.class);
						intent5.putExtra("DATA_DEAL_ID", Long.parseLong(obj.actionid));
						startActivity(intent5);
    					break;
					default: break;
    			}
    			break;
    			
    		case R.id.loadmore_panel: 
    			// The progress bar is started through a broadcast that this activity's own
    			// receiver handles.
    			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
    			appEx.sendBroadcast(intent);
    			// Requests the page that follows the adapter's last notification id.
    			MemberAPIManager.getInstance(appEx).sendMyNotificationList(adapter.getLastNotificationId());
    			break;
    			
    		default: break;
    	}
    }
    
    @Override
    public void refresh() {
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
    	
		// Passes -1 rather than an id, the same as the first load in onResumeEx.
		MemberAPIManager.getInstance(appEx).sendMyNotificationList(-1L);
    }
    
    @Override
    public void onResumeEx() {
    	try {
			// Registered on each resume and unregistered in onPauseEx, so broadcasts sent while
			// paused are not seen here.
			registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
			registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_CONTENT"));
			registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
			registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_MYNOTIFIACTION"));
			registerReceiver(receiver, new IntentFilter("EVENT_READ_NOTIFICATION"));
			registerReceiver(receiver, new IntentFilter("EVENT_LIST_NORESULTS"));		
			
			if (!isloaded) {
				isloaded = true;
				
				// The no-results text is hidden before the request and set again by
				// EVENT_LIST_NORESULTS.
				findViewById(R.id.text_noresults).setVisibility(View.GONE);
				Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				MemberAPIManager.getInstance(appEx).sendMyNotificationList(-1L);
			}
    	}
    	catch (Exception e) {}
    	
    	// Redraws after resuming, since list changes made while paused produced no adapter update.
    	adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyEx() {
    	listView.setAdapter(null);
    	adapter = null;
    }
    
    @Override
    public void onPauseEx() {
    	try {unregisterReceiver(receiver);} 
    	catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
		finish();
    	// Called after finish(): no enter animation (0), and the closing screen slides out to the
    	// bottom.
    	overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
    
    // Broadcast Receiver
  	public BroadcastReceiver receiver = new BroadcastReceiver() {
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			AppLog.log("onReceive:" + intent.getAction());
  			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
  				stopProgressBar();
				// A missing extra defaults to false, which hides the text.
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				AppLog.log("noresults:" + noresults);
				findViewById(R.id.text_noresults).setVisibility(noresults ? View.VISIBLE : View.GONE);
  			} else
  			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
  				stopProgressBar();
  			} else
  			if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
  				startProgressBar();
  			} else
  			if (intent.getAction().equals("EVENT_RELOAD_CONTENT")) {
  				stopProgressBar();
  				adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyNotificationList());
  			} else
  			if (intent.getAction().equals("EVENT_READ_NOTIFICATION")) {
  				// Reloads without touching the progress bar, because none is started for a read
  				// request.
  				adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyNotificationList());
  			} else
  			if (intent.getAction().equals("EVENT_RELOAD_MYNOTIFIACTION")) {
  				stopProgressBar();
  				
  				// A missing status defaults to -1 and falls into the alert branch with statusdesc.
  				int status = intent.getIntExtra("DATA_STATUS", -1);
  				String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
  				boolean loadmore = intent.getBooleanExtra("DATA_LOADMORE", false);
  				
  				// The footer follows DATA_LOADMORE on every reply, so a reply without more data
  				// hides it.
  				if (loadmore)
  					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
  				else
  					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
  					
  				if (status==0) {
  					adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyNotificationList());
  					adapter.notifyDataSetChanged();
  				} else {
  					showAlertDialog(statusdesc);
  				}
  			}
  		}
  		
  	};
}
