/*
 * Lists the followers or the followed users of one member, chosen by the followerFlag extra, with
 * member_id defaulting to the signed-in session's member. Every onResumeEx registers the receiver
 * and sends the matching list request. The reply broadcast makes the receiver fetch the stored
 * list for the same member_id into the adapter. Row toggles send follow or unfollow actions, and
 * tapping a user opens either the own profile or that user's profile.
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
import android.widget.ToggleButton;

import com.velneria.valnedor.adapter.UserAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.UserObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class ProfileFollowingActivity extends BaseActivity {
	/**
	 * true lists followers and false lists following; read once from the intent in onCreate.
	 */
	private boolean followerFlag = false;

	private String titleFollowing = "Following";
	private String titleFollowers = "Followers";
	private TextView title_txt = null;

	private ListView listView = null;
	private UserAdapter adapter = null;

	// data
	private int member_id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up content view
		setContentView(R.layout.activity_profile_follow);

		// Top left navigation button
		ImageView btn_navigation = (ImageView) findViewById(R.id.btn_left);
		btn_navigation.setBackgroundResource(R.drawable.button_left_profile_style);
		btn_navigation.setOnClickListener(this);

		// Title text
		title_txt = (TextView) findViewById(R.id.title_text);
		
		// followerFlag
		followerFlag = getIntent().getBooleanExtra("followerFlag", false);
		// Without a member_id extra, the signed-in member's own list is shown.
		member_id = getIntent().getIntExtra("member_id", MySession.getInstance().member_id);
		AppLog.log("ProfileFollowingActivity >> member_id::" + member_id);
		
		if (followerFlag)
			title_txt.setText(titleFollowers);
		else
			title_txt.setText(titleFollowing);

		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		
		adapter = new UserAdapter(appEx, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.btn_left: 
				onBackPressed();
				break;
	
			case R.id.toggle_following: {
				ToggleButton toggle_following_btn = (ToggleButton)v;
				
				// A guest gets the member-only dialog and the toggle is forced to checked; no
				// request is sent.
				if (!MySession.getInstance().isUserLogon()) {
					showMemberOnlyDialog();
					toggle_following_btn.setChecked(true);
					break;
				}
	
				int position = (Integer)v.getTag(R.id.listitem_position);
				// The view tag holds the target member id; -1 sends no follow action.
				int member_id = (Integer)v.getTag();
	
				Intent startIntent = new Intent("EVENT_START_FOLLOW_ACTION_PROGRESSBAR");
				appEx.sendBroadcast(startIntent);
	
				// send friendship action
				if (member_id != -1) {
					// A ToggleButton has already switched state when the click arrives, so
					// isChecked is the new state: checked sends action byte 0 and unchecked sends
					// 1.
					if (toggle_following_btn.isChecked()) {
						MemberAPIManager.getInstance(appEx).sendFollowAction(member_id, (byte) 0);
					} else
						MemberAPIManager.getInstance(appEx).sendFollowAction(member_id, (byte) 1);
						
				}
				
				break;
			}

			case R.id.user_panel:				
				// This local member_id shadows the field; it is the tapped row's member, not the
				// member whose list is shown.
				int member_id = (Integer)v.getTag(R.id.member_id);
				String username = (String)v.getTag(R.id.username);
				Intent intent;
				// The own id opens MyProfileActivity, which needs no member_id or username extras.
				if (member_id==MySession.getInstance().member_id) {
					intent = new Intent(this, com.valnedor.sg.eightdayseat.ui.activity.MyProfileActivity.class);
					intent.putExtra("btn_left", R.drawable.button_left_location_style);
				} else {
					intent = new Intent(this, com.valnedor.sg.eightdayseat.ui.activity.UserProfileActivity.class);
					intent.putExtra("btn_left", R.drawable.button_left_location_style);
					intent.putExtra("member_id", member_id);
					intent.putExtra("username", username);	
				}
				startActivity(intent);
				break;
				
			default: break;
		}
	}

	@Override
	public void onResumeEx() {
		// Paired with unregisterReceiver in onPauseEx; the list request below runs on every
		// resume, so the list reloads on return from a profile screen.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));

		registerReceiver(receiver, new IntentFilter("EVENT_FOLLOW_STATUS"));	
		registerReceiver(receiver, new IntentFilter("EVENT_FOLLOWERLIST_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_FOLLOWINGLIST_STATUS"));
		
		registerReceiver(receiver, new IntentFilter("EVENT_START_FOLLOW_ACTION_PROGRESSBAR"));
		
		// send my Following request
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		// Replies arrive as EVENT_FOLLOWERLIST_STATUS or EVENT_FOLLOWINGLIST_STATUS, which the
		// receiver handles separately.
		if (followerFlag) 
			ContentAPIManager.getInstance(appEx).sendUserFollowerListRequest(member_id);
		else
			ContentAPIManager.getInstance(appEx).sendUserFollowingListRequest(member_id);
	}

	@Override
	public void onDestroyEx() {
		listView.setAdapter(null);
		adapter = null;
	}
	
	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}

	// Broadcast Receiver
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_START_FOLLOW_ACTION_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_FOLLOWERLIST_STATUS") ) {
				stopProgressBar();
				// Read with the same member_id that was requested, so the stored list matches this
				// screen.
				List<UserObj> userObj = ContentAPIManager.getInstance(appEx).getUserFollowerList(member_id);
				adapter.setDataSet(userObj, true);
			} else if (intent.getAction().equals("EVENT_FOLLOWINGLIST_STATUS") ) {
				stopProgressBar();
				List<UserObj> userObj = ContentAPIManager.getInstance(appEx).getUserFollowingList(member_id);
				adapter.setDataSet(userObj, true);
			} else if (intent.getAction().equals("EVENT_FOLLOW_STATUS") ) {
				stopProgressBar();
				int status = intent.getIntExtra("DATA_STATUS", -1);
				String statusDesc = intent.getStringExtra("DATA_STATUSDESC");
				// On success the data is kept and the rows are only redrawn, since the toggle
				// already shows the new state; a missing status (-1) shows the alert.
				if (status == 0) {
					adapter.notifyDataSetChanged();
				}
				else {
					showAlertDialog(statusDesc);
				}
			}
		}
	};
}
