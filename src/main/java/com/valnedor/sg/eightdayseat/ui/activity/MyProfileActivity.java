/*
 * Shows the signed-in member's own profile: a list header filled from MySession fields, and below
 * it a list of the member's activity entries fed by MemberAPIManager. onCreate builds the views
 * and marks the activity list for reload. Each onResumeEx registers one receiver for five
 * broadcast actions, fills the header from the session and requests the profile, plus the activity
 * list the first time. Replies arrive as broadcasts, and the receiver stops the progress bar and
 * refreshes the header or list. onPauseEx unregisters that receiver, so registration and removal
 * pair across every resume and pause.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.adapter.ActivityAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;

/**
 * Implementing LinkAdapter lets this activity receive onLinkClicked calls; it is passed twice to
 * ActivityAdapter's constructor.
 */
public class MyProfileActivity extends BaseActivity implements LinkAdapter {
	//Views
	private String titlename = "Profile";
	private TextView title_txt = null;
	
	private TextView myprofile_name = null;
	private Button btn_following = null;
	private Button btn_follower = null;
	private TextView review_number = null;
	private TextView checkin_number = null;
	private TextView faves_number = null;
	private TextView biography = null;	
	private ImageView myimage = null;
	private TextView noActivityText = null;
	private RelativeLayout btn_checkin = null;
	
	private View footer = null;
	private View header = null;
	private ListView list = null;
	
	//List related
	private ActivityAdapter adapter = null;
	/**
	 * Set true only at the end of onCreate and cleared on the first onResumeEx, so the full
	 * activity list request (last id -1) runs once per creation rather than on every resume.
	 */
	boolean reloadContent = false;
	
	/**
	 * After onCreate this holds either the menu style or the done style drawable; it decides
	 * whether the edit button shows and how back behaves.
	 */
	private int leftBtnId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.activity_my_profile);
		
		// A missing extra defaults to the menu style; any other passed value, such as the profile
		// style, is folded into the done style on the next line.
		leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_menu_style);
		if(leftBtnId != R.drawable.button_left_menu_style)
			leftBtnId = R.drawable.button_left_done_style;
		
		ImageView btn_navigation = (ImageView)findViewById(R.id.btn_left);
		btn_navigation.setBackgroundResource(leftBtnId);
		btn_navigation.setOnClickListener(this);
			
		ImageView btn_edit= (ImageView)findViewById(R.id.btn_right);
		btn_edit.setBackgroundResource(R.drawable.button_right_edit_style);
		btn_edit.setOnClickListener(this);
		
		// The edit button is shown only when the screen was opened from the menu.
		if(leftBtnId != R.drawable.button_left_menu_style){
			btn_edit.setVisibility(View.GONE);
		}
		
		title_txt = (TextView)findViewById(R.id.title_text);
		title_txt.setText(titlename);
		
		list = (ListView) findViewById(R.id.list);
		// The header and footer are added before setAdapter because older ListView versions reject
		// addHeaderView or addFooterView after an adapter is set.
		adapter = new ActivityAdapter(appEx, this, this, true, MySession.getInstance().member_id);
		list.setDividerHeight(0);
		
		//Add Header
		header = View.inflate(this, R.layout.my_profile_header, null);
		list.addHeaderView(header);      
		
		//Add footer
		footer = View.inflate(this, R.layout.list_footer_loadmore, null);
		list.addFooterView(footer);      	
		
		//Hide load more button
		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		
		//Add the list to listview
		adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyActivityList());
		list.setAdapter(adapter);
		
		// Assign the header view
		myimage = (ImageView)header.findViewById(R.id.myprofile_image);	
		
		myprofile_name = (TextView)header.findViewById(R.id.myprofile_name);
		biography = (TextView)header.findViewById(R.id.myprofile_biography);
		review_number = (TextView)header.findViewById(R.id.myprofile_reviews_number);
		checkin_number = (TextView)header.findViewById(R.id.myprofile_checkins_number);
		faves_number = (TextView)header.findViewById(R.id.myprofile_faves_number);
		noActivityText = (TextView)header.findViewById(R.id.txt_no_activity);
		btn_checkin = (RelativeLayout)header.findViewById(R.id.layout_write_activity);
		btn_checkin.setOnClickListener(this);
		
		btn_following = (Button)header.findViewById(R.id.myprofile_following_point);
		btn_following.setOnClickListener(this);
		btn_follower = (Button)header.findViewById(R.id.myprofile_followers_point);
		btn_follower.setOnClickListener(this);
		
		reloadContent = true;
	}

	public void updateUI(){
		// The username is shown when either name part is set; if both are null, the text keeps its
		// layout value.
		if (MySession.getInstance().firstname != null || MySession.getInstance().lastname != null){
			myprofile_name.setText(MySession.getInstance().username);			
		}
		
		// A count of -1 is shown as "0"; any other value is shown as it is.
		if(MySession.getInstance().myreviews != -1){
			review_number.setText(MySession.getInstance().myreviews+"");
		}
		else{
			review_number.setText("0");
		}
		
		if(MySession.getInstance().myfaveslist != null)
			faves_number.setText(MySession.getInstance().myfaveslist.size()+"");
		else
			faves_number.setText("0");
		
		if(MySession.getInstance().mycheckins != -1){
			checkin_number.setText(MySession.getInstance().mycheckins+"");
		}
		else{
			checkin_number.setText("0");
		}	
		
		// A null bio leaves the view as it was, an empty one hides it, and any other text shows
		// it.
		if (MySession.getInstance().bios != null){
			if (MySession.getInstance().bios.length() == 0){
				biography.setVisibility(View.GONE);
			} else {
				biography.setVisibility(View.VISIBLE);
				biography.setText(MySession.getInstance().bios);
			}
		}
		
		//Image
		if (MySession.getInstance().gender == null || MySession.getInstance().gender.equals(Const.GENDER_ARR[0]))
			myimage.setImageResource(R.drawable.default_male);
		else
			myimage.setImageResource(R.drawable.default_female);
		
		String imgurl = MySession.getInstance().displayimage;
		AppLog.log("onResumeEx:imgurl:"+imgurl);
		// A cached bitmap is shown at once; otherwise loadImage is given the view to fill once the
		// image loads.
		if (imgurl != null && !imgurl.equals("")){
			imgurl = Tools.getFinalProfileImageURL(imgurl);
			
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
			if(tmpBitmap == null){
				appEx.getImageCache().loadImage(imgurl, myimage);					
			}
			else{
				myimage.setImageBitmap(tmpBitmap);
			}
		}
		
		btn_following.setText(MySession.getInstance().following + ""); 
		btn_follower.setText(MySession.getInstance().followers +""); 

		// Only noActivityText toggles with the row count; the write-activity layout is hidden in
		// both branches.
		if(adapter.getCount() >0){
			noActivityText.setVisibility(View.GONE);
			btn_checkin.setVisibility(View.GONE);
		}else{
			noActivityText.setVisibility(View.VISIBLE);
			btn_checkin.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClickEvent(View v) {
		// Views that carry the comment, like, row or panel ids must hold an ActivityObj as their
		// tag, because it is cast without a check.
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				Intent editIntent = new Intent(this, EditMyProfileActivity.class);									
				startActivity(editIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
				break;
			// Opens the activity detail with DATA_SHOWKEYBOARD true, whereas row and panel taps
			// below pass false.
			case R.id.action_comment:
				if(!MySession.getInstance().isUserLogon()){
					showMemberOnlyDialog();
					break;
				}else{
					ActivityObj activityObj = (ActivityObj)v.getTag();
					Intent intent = new Intent(this, ActivityDetail.class);
					intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
					intent.putExtra("DATA_SHOWKEYBOARD", true);
					startActivity(intent);
					break;
				}
			// Each path in this block ends in break, so it never falls through into the
			// row_content case.
			case R.id.action_like:{
				if(!MySession.getInstance().isUserLogon()){
					showMemberOnlyDialog();
					break;
				}
				else{
					//Prevent multiple click
					v.setClickable(false);
					
					ActivityObj activityObj = (ActivityObj)v.getTag();
					
					TextView like_text = (TextView)v;
					// The colour is picked from the liked state before the toggle. For example,
					// liked true shows pink and sends 0 (unlike); liked false shows grey and sends
					// 1.
					like_text.setTextColor(getResources().getColor(activityObj.liked ? R.color.text_pink_light : R.color.text_grey_light));
					
					Intent intent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(intent);
					
					MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj.activity_id, activityObj.liked ? (byte)0 : (byte)1);
					break;
				}
			}
			// Both ids open the same detail screen without the keyboard.
			case R.id.row_content:
			case R.id.panel_like:
				ActivityObj activityObj = (ActivityObj)v.getTag();
				Intent intent = new Intent(this, ActivityDetail.class);
				intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
				intent.putExtra("DATA_SHOWKEYBOARD", false);
				startActivity(intent);
				break;
			// The adapter's last activity id is passed, unlike the -1 used for a full reload, so
			// the request asks for entries after those already shown.
			case R.id.loadmore_panel:
				intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				
				//Send the request to server
				MemberAPIManager.getInstance(appEx).sendMyActivityList(MySession.getInstance().member_id, adapter.getLastActivityId());
				
				break;
			// The list screen opens only for a positive count; followerFlag false selects
			// following, true selects followers.
			case R.id.myprofile_following_point:
				if (MySession.getInstance().following>0){
					intent = new Intent(this,ProfileFollowingActivity.class);
					intent.putExtra("followerFlag", false);
					startActivity(intent);
				}
				break;
			case R.id.myprofile_followers_point:
				if (MySession.getInstance().followers>0){
					intent = new Intent(this,ProfileFollowingActivity.class);
					intent.putExtra("followerFlag", true);
					startActivity(intent);
				}
				break;
		}
	}
	
	@Override
	public void onResumeEx(){
		// The same receiver is registered once per action, and the single unregisterReceiver in
		// onPauseEx removes it for all five.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_MYACTIVITY"));
		registerReceiver(receiver, new IntentFilter("EVENT_MYPROFILE_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
		
		// The header is first filled from the current session values; the EVENT_MYPROFILE_STATUS
		// reply triggers updateUI again with newer data.
		updateUI();
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		AppLog.log("Calling myprofile request from MyProfile!!!");
		MemberAPIManager.getInstance(appEx).sendMyProfileRequest(false, true);
		
		// Runs only on the first resume after onCreate, requesting the activity list from the
		// start with last id -1.
		if(reloadContent){
			reloadContent = false;
			
			intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			
			MemberAPIManager.getInstance(appEx).sendMyActivityList(MySession.getInstance().member_id, -1);
		}
		// Re-reads the manager's list on every resume, so changes made while paused are shown.
		adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyActivityList());
	}
	
	@Override
	public void refresh(){
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		
		MemberAPIManager.getInstance(appEx).sendMyActivityList(MySession.getInstance().member_id, -1);
	}
	
	@Override
	public void onDestroyEx() {	
	}
	
	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}
	
	/**
	 * Every branch except EVENT_START_PROGRESSBAR stops the progress bar, pairing each start
	 * broadcast with its reply.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
			}
			else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();
			}
			else if(intent.getAction().equals("EVENT_MYPROFILE_STATUS")){		
				stopProgressBar();
				updateUI();
			} 
			else if(intent.getAction().equals("EVENT_RELOAD_MYACTIVITY")){		
				stopProgressBar();
				
				// A missing DATA_STATUS reads as -1, so it takes the failure path and shows the
				// alert with whatever description came.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
				
				// Footer visibility is updated before the status check, so it changes even when
				// the reply reports a failure.
				boolean loadmore = intent.getBooleanExtra("DATA_LOADMORE", false);
				if(loadmore){
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				}
				else{
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				}
				
				// Status 0 is success: the list is reloaded from the manager and the empty-state
				// text is updated to match the new count.
				if(status == 0){
					//Refresh myactivitylist
					adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyActivityList());
					AppLog.log("adapter.getCount()::"+adapter.getCount());
					
					if(adapter.getCount() >0){
						noActivityText.setVisibility(View.GONE);
						btn_checkin.setVisibility(View.GONE);
					}else{
						noActivityText.setVisibility(View.VISIBLE);
						btn_checkin.setVisibility(View.GONE);
					}
				}
				else{
					showAlertDialog(statusdesc);
				}
			}
			else if(intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS")){		
				stopProgressBar();
				
				// A non-zero status shows the description; on success only the row for the
				// returned activity id is told to refresh.
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				if(likedStatus != 0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
			        showAlertDialog(loginStatusDesc);
				}
				else{
					long activity_id = intent.getLongExtra("DATA_ACTIVITY_ID", -1);
					adapter.notifyDataSetChanged(activity_id);
				}
			} 
		}
	};
			
	@Override
	public void onBackPressed() {
		//When not opened from the menu, close the activity directly; otherwise ask before exiting the app
		if(leftBtnId != R.drawable.button_left_menu_style){
			if(leftBtnId == R.drawable.button_left_done_style){
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			} 
			else
				super.onBackPressed();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getText(R.string.exit_title));
			builder.setMessage(getResources().getText(R.string.exit_message)).setCancelable(false)
				   .setPositiveButton(getResources().getText(R.string.exit_yes), new DialogInterface.OnClickListener() {
							           @Override
							           public void onClick(DialogInterface dialog, int id) {
							                // exitApplication is called before finish, so the
							                // application-level shutdown starts while this
							                // activity is still open.
							                appEx.exitApplication();
							                finish();
							           }
							       })
							   .setNegativeButton(getResources().getText(R.string.exit_no), new DialogInterface.OnClickListener() {
							           @Override
							           public void onClick(DialogInterface dialog, int id) {
							                // Cancelling only closes the dialog and leaves the
							                // profile screen open.
							                dialog.cancel();
							           }
							       });
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
		}
	}

	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		AppLog.log("onLinkClicked:"+id+":"+clickText+":"+action);
		
		//Eatery link
		if(action == 1){
			long eatery_id = id;
			
			Intent intent = new Intent(this, LocationDetail.class);
			
			// LocationDetail receives the profile-style left button drawable and the eatery id
			// taken from the link.
			intent.putExtra("btn_left", R.drawable.button_left_profile_style);
			intent.putExtra("eatery_id", eatery_id);
			startActivity(intent);
		}
	}	
}
