/*
 * Lists the users who liked a post or an activity and lets the viewer follow them or open their
 * profiles. onCreate starts the progress bar and asks ContentAPIManager for the likers. The
 * receiver, registered in onResumeEx and removed in onPauseEx, fills UserAdapter from the
 * manager's cached list when "EVENT_LIKEDFOODIES_STATUS" arrives. Follow toggles and profile taps
 * come back through onClickEvent, and the views carry the member data in their tags.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class LikedFoodiesActivity extends BaseActivity implements OnClickListener {

	private ListView mylistview = null;
	private UserAdapter userAdapter = null;

    private View header = null;
	private View footer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likedfoodies);
		
	    ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setBackgroundResource(R.drawable.button_left_back);
        btn_left.setOnClickListener(this);
        
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("Foodies Who Like This");
        
        ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
		
		// Both header and footer use the empty footer layout, so they only add blank space above
		// and below the rows.
		header = View.inflate(this, R.layout.list_footer_empty, null);
		footer = View.inflate(this, R.layout.list_footer_empty, null);

		mylistview = (ListView) findViewById(R.id.mylist);
		mylistview.addHeaderView(header);
		mylistview.addFooterView(footer);
		mylistview.setDividerHeight(0);
		
        userAdapter = new UserAdapter(appEx, this);
		mylistview.setAdapter(userAdapter); 
		mylistview.setTextFilterEnabled(true);
   		
		// The progress bar starts before the intent is checked. If neither id is non-zero no
		// request is sent, so nothing stops the bar here.
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);

		long says_id = this.getIntent().getExtras().getLong("DATA_SAYS_ID", 0); 
		long activity_id = this.getIntent().getExtras().getLong("DATA_ACTIVITY_ID", 0); 
    	
		AppLog.log("says_id: " + says_id);
		AppLog.log("activity_id: " + activity_id);
		
        // A says id takes precedence over an activity id. The second argument tells the manager
        // which kind it is: 0 for says, 1 for activity.
        if (says_id != 0) {
    		ContentAPIManager.getInstance(appEx).sendlikedPeopleRequest(says_id ,0);
    	} else if (activity_id != 0){
			ContentAPIManager.getInstance(appEx).sendlikedPeopleRequest(activity_id ,1);
    	}
	}

    @Override
    public void onBackPressed() {
    	finish();
    	overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    	
	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent::" + v.getId());
		
        switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.toggle_following:
			ToggleButton toggle_following = (ToggleButton)v;
			// Guests get the member-only dialog and the toggle is forced back to checked, so
			// tapping does not change its visible state.
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
				toggle_following.setChecked(true);
				return;
			}

			// The toggle's plain tag holds the member id. -1 means no target, so only the progress
			// bar starts.
			int memberid = (Integer) v.getTag();
			Intent startIntent = new Intent("EVENT_START_FOLLOW_ACTION_PROGRESSBAR");
			appEx.sendBroadcast(startIntent);
			if (memberid != -1) {
				// Sends 0 when the toggle is now checked and 1 when it is unchecked. The result
				// comes back as "EVENT_FOLLOW_STATUS".
				MemberAPIManager.getInstance(appEx).sendFollowAction(memberid, toggle_following.isChecked() ? (byte) 0 : (byte) 1);
			}
			break;
        case R.id.user_panel:        	
        	// The row keeps the member id and username under separate tag keys, unlike the
        	// toggle's plain tag.
        	int member_id = (Integer) v.getTag(R.id.member_id);
        	String username = (String)v.getTag(R.id.username);
        	
        	// Tapping yourself opens your own profile screen. Anyone else opens
        	// UserProfileActivity, which is given their id and name.
        	if (member_id == MySession.getInstance().member_id) {
        		
        		Intent intent = new Intent(this, MyProfileActivity.class);
        		intent.putExtra("btn_left", R.drawable.button_left_foodies_style);
        		startActivity(intent);
        		
        	} else {
        		
        		Intent intent = new Intent(this, UserProfileActivity.class);
        		intent.putExtra("btn_left", R.drawable.button_left_foodies_style);
        		intent.putExtra("member_id", member_id);
        		intent.putExtra("username", username);
				startActivity(intent);
        		
        	}
        	break;        	
        }
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			
			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				
				findViewById(R.id.text_noresults).setVisibility(noresults ? View.VISIBLE : View.GONE);
			} else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
				
 			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_START_FOLLOW_ACTION_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_LIKEDFOODIES_STATUS")) {
				stopProgressBar();
				
				List<UserObj> userList = ContentAPIManager.getInstance(appEx).getLikedFoodiesList();
		 		userAdapter.setDataSet(userList, true);
 			} else if (intent.getAction().equals("EVENT_FOLLOW_STATUS")) {
				stopProgressBar();
				
				// Refreshes the rows after a follow reply. An alert is shown only when the status
				// is not 0.
				userAdapter.notifyDataSetChanged();
				
				int      status = intent.getIntExtra("DATA_STATUS", -1);
				String   statusDesc = intent.getStringExtra("DATA_STATUSDESC");

				if (status != 0) {
					showAlertDialog(statusDesc);
				}

			}
		}
	};

	@Override
	public void onResumeEx() {
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_LIKEDFOODIES_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_FOLLOW_ACTION_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_FOLLOW_STATUS"));

		// Reloads the adapter from the manager's cached list on every resume, so rows reflect data
		// that changed while the screen was hidden.
		List<UserObj> userList = ContentAPIManager.getInstance(appEx).getLikedFoodiesList();
 		userAdapter.setDataSet(userList, true);
	}

	@Override
	public void onDestroyEx() {
		// Detaching the adapter from the list lets it be released together with the field.
		mylistview.setAdapter(null);
        userAdapter = null;
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}

}
