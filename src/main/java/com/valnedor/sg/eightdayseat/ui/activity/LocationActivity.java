/*
 * Shows a paged feed of activity posts for one eatery, chosen by the "eatery_id" extra, and lets
 * the user open posts, profiles and comments or toggle likes. onCreate builds the list with a
 * hidden load-more footer and flags a first load; onResumeEx registers the broadcast receiver and
 * fetches the first page, and onPauseEx unregisters it. Requests go out through ContentAPIManager
 * and MemberAPIManager, and their results come back as broadcasts. The receiver turns those
 * broadcasts into progress-bar changes, footer visibility, adapter reloads or alert dialogs.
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

import com.velneria.valnedor.adapter.LocationActivityAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;

public class LocationActivity extends BaseActivity implements LinkAdapter
{
	private LocationActivityAdapter adapter = null;
	private View footer = null;
	private ListView list = null;
	/**
	 * Falls back to 0 when the launching intent carries no "eatery_id" extra.
	 */
	private long eatery_id = 0;
	/**
	 * Starts true so the first onResumeEx loads the feed; cleared as soon as that reload is
	 * issued.
	 */
	boolean reloadContent = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_activity);
		
		eatery_id = getIntent().getLongExtra("eatery_id", 0);
		
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_location_style);
		btn_left.setOnClickListener(this);
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("Activity");	
		list = (ListView) findViewById(R.id.list);
		adapter = new LocationActivityAdapter(appEx, this, this, eatery_id);
		list.setDividerHeight(0);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		footer = View.inflate(this, R.layout.list_footer_loadmore, null);
		list.addFooterView(footer);
		// Stays hidden until a reload broadcast sets DATA_LOADMORE true.
		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		list.setAdapter(adapter);
		reloadContent = true;
	}
	

	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.row_content:
			case R.id.panel_like:
				{
					// The view's tag must hold the row's ActivityObj.
					ActivityObj activityObj = (ActivityObj) v.getTag();
					
					Intent intent = new Intent(this, LocationActivityDetail.class);
					intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
					// Opening a row shows the detail without the keyboard; the comment action
					// below opens the same screen with it raised.
					intent.putExtra("DATA_SHOWKEYBOARD", false);
					startActivity(intent);
				}
				break;
				
			case R.id.loadmore_panel:
				Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				// Passes the adapter's last activity id as the paging cursor, where refresh passes
				// -1 to ask for the first page; the page arrives as an EVENT_RELOAD_EATERYACTIVITY
				// broadcast.
				ContentAPIManager.getInstance(appEx).sendEateryActivityList(eatery_id, adapter.getLastActivityId());
				break;
			
			case R.id.activity_avatar:
			case R.id.activity_avatar_crowdmeter:
				{
					ActivityObj obj = (ActivityObj) v.getTag();
					// The user's own avatar opens MyProfileActivity with no member extras; any
					// other avatar passes member_id and username to UserProfileActivity.
					if (obj.member_id == MySession.getInstance().member_id)
					{
						Intent intent1 = new Intent(this, MyProfileActivity.class);
						intent1.putExtra("btn_left", R.drawable.button_left_location_style);
						startActivity(intent1);
					}
					else 
					{
						Intent intent1 = new Intent(this, UserProfileActivity.class);
						intent1.putExtra("btn_left", R.drawable.button_left_location_style);
						intent1.putExtra("member_id", obj.member_id);
						intent1.putExtra("username", obj.username);
						startActivity(intent1);
					}
				}
				break;
				
			
			case R.id.action_like:
				if (!MySession.getInstance().isUserLogon())
				{
					showMemberOnlyDialog();
				}
				else
				{
					// Made unclickable so repeated taps cannot send duplicate like requests for
					// this row.
					v.setClickable(false);
					ActivityObj activityObj = (ActivityObj) v.getTag();
					TextView like_text = (TextView) v;
					// The colour is chosen from the liked state before the toggle is sent.
					like_text.setTextColor(getResources().getColor(activityObj.liked ? R.color.text_pink_light : R.color.text_grey_light));
					Intent intent1 = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(intent1);
					// toggle: unlike if already liked, otherwise like
					MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj.activity_id, activityObj.liked ? (byte)0 : (byte)1);
				}
				break;
				
			case R.id.action_comment:
				if (!MySession.getInstance().isUserLogon())
				{
					showMemberOnlyDialog();
				}
				else
				{
					ActivityObj activityObj = (ActivityObj) v.getTag();
					Intent intent1 = new Intent(this, LocationActivityDetail.class);
					intent1.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
					intent1.putExtra("DATA_SHOWKEYBOARD", true);
					startActivity(intent1);
				}
				break;
		}
	}


	public void onResumeEx() 
	{
		// Registered here and removed in onPauseEx, so broadcasts reach this screen only while it
		// is in the foreground.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_EATERYACTIVITY"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
		// Reloads on the first resume, or when the login state differs from the one recorded in
		// isUserLogonWhenActivityCreated.
		if (reloadContent || MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated)
		{
			reloadContent = false;
			refresh();
		}
		// Redraws rows on every resume, so rows show data that changed while the screen was
		// paused.
		adapter.notifyDataSetChanged();

	}
	
	
	public void refresh()
	{
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).sendEateryActivityList(eatery_id, -1);
	}


	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			AppLog.log("onReceive:" + intent.getAction());	
				
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
			{
				stopProgressBar();
			}
			else if (intent.getAction().equals("EVENT_START_PROGRESSBAR"))
			{
				startProgressBar();
			}
			
			else if (intent.getAction().equals("EVENT_RELOAD_EATERYACTIVITY"))
			{
				stopProgressBar();
				// A missing DATA_STATUS gives -1, which takes the failure branch below.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
				boolean loadmore = intent.getBooleanExtra("DATA_LOADMORE", false);
						
				
				if (loadmore)
				{
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				}
				else
				{
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				}

				adapter.setDataSet();
				
		    	// Status 0 means success; any other value shows the server's description in an
		    	// alert.
		    	if(status == 0)
		    	{
		    		adapter.setDataSet();
		    		adapter.notifyDataSetChanged();
		    	}
		    	else
		    	{
		    		showAlertDialog(statusdesc);
		    	}
	    	}
			else if (intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS")) 
			{
				stopProgressBar();
				int likedStatus = intent.getIntExtra("DATA_STATUS",-1);
				
				// On failure only the description is shown; on success only the row for
				// DATA_ACTIVITY_ID is redrawn, not the whole list.
				if(likedStatus != 0)
				{
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}
				else
				{
					long activity_id = intent.getLongExtra("DATA_ACTIVITY_ID", -1);
					adapter.notifyDataSetChanged(activity_id);
				}
			}
		}
	};


	public void onDestroyEx() 
	{
		// Detaches the adapter from the list before dropping the reference.
		list.setAdapter(null);
		adapter = null;
	}


	public void onPauseEx() 
	{
		unregisterReceiver(receiver);
	}


	public void onLinkClicked(long id, String clickText, int action)
	{
		// Only action 0 is handled, as a member link; other actions are ignored.
		if (action == 0)
		{
			// Narrows the long id to int to compare with the session's member_id, so an id of 42
			// becomes 42.
			int member_id = (int)id;
			String username = clickText;
			Intent intent;
			if (member_id == MySession.getInstance().member_id)
			{
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);
			}
			else 
			{
				intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}
			startActivity(intent);
		}
	}
}
