/*
 * Shows one member's or celebrity's profile as a list whose header holds name, photo, counts,
 * biography and a follow toggle, with that member's activities as rows. onCreate reads the member
 * from the intent, or from a serialized CelebObj when no positive id was passed, and builds the
 * header, footer and adapter. onResumeEx registers one receiver for the app's broadcast events,
 * requests the profile and first activity page from ContentAPIManager when needed, and then
 * renders whatever is cached. Results come back as broadcasts that refresh the header, the adapter
 * or the follow toggle. onPauseEx unregisters the receiver.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ToggleButton;

import com.velneria.valnedor.adapter.ActivityAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.UserProfileObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;

public class UserProfileActivity extends BaseActivity implements LinkAdapter{

	/**
	 * Stays "Profile" for members and becomes "Celeb Profile" on the CelebObj path.
	 */
	private String titlename = "Profile";
	private TextView myprofile_name=null;
	private TextView review_number=null;
	private TextView checkin_number=null;
	private TextView faves_number=null;
	private TextView biography=null;
	private ImageView myimage=null;
	private ToggleButton toggleFollow=null;
	/**
	 * Zero is the intent default when no "member_id" extra is given, which sends onCreate down the
	 * CelebObj path.
	 */
	private int	member_id = 0;
	private String username = "";
	/**
	 * Empty until a celeb image URL or the profile's displayimage fills it.
	 */
	private String displayimage = "";

	private UserProfileObj userProfileObj=null;
	private Button btn_following=null;
	private Button btn_follower=null;
	private CelebObj celebObj=null;
	private View footer=null;
	private View header=null;
	private ListView list=null;
	private ActivityAdapter adapter=null;
	private TextView noActivityText=null;
	private View no_activity_panel_bottom_background = null;
	private RelativeLayout btn_checkin = null;
	/**
	 * Set true at the end of onCreate so the first onResumeEx always requests fresh data for a
	 * positive id, even when a cached profile already exists.
	 */
	private boolean reloadContent=false;
	/**
	 * onBackPressed compares against this; both onCreate branches set the done style.
	 */
	private int leftBtnId=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		member_id = getIntent().getIntExtra("member_id", 0);
		username = getIntent().getStringExtra("username");

		ImageView btn_navigation =(ImageView)findViewById(R.id.btn_left);
		// A non-positive id means the caller passed a CelebObj under "DATA_CELEB_OBJ", whose
		// member_id, name and image replace the intent values.
		if(member_id <= 0){
			celebObj = (CelebObj)getIntent().getSerializableExtra("DATA_CELEB_OBJ");
			member_id = celebObj.member_id;
			username = celebObj.name;
			displayimage = Tools.getFinalCelebImageURL(celebObj.image_url);
			titlename = "Celeb Profile";
			leftBtnId=R.drawable.button_left_done_style;
		}else{
			leftBtnId=R.drawable.button_left_done_style;
		}
		btn_navigation.setBackgroundResource(leftBtnId);
		btn_navigation.setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.GONE);

		TextView title_txt = (TextView)findViewById(R.id.title_text);
		title_txt.setText(titlename);
		list=(ListView)findViewById(R.id.list);
		list.setDividerHeight(0);

		header = View.inflate(this, R.layout.user_profile_header, null);
		// On older platform levels, ListView header and footer views must be added before
		// setAdapter, so both are attached first.
		list.addHeaderView(header);
		
		footer = View.inflate(this, R.layout.list_footer_loadmore, null);
		list.addFooterView(footer);
		// Kept hidden until an EVENT_RELOAD_USERACTIVITY broadcast reports DATA_LOADMORE as true.
		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);		
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		
		adapter=new ActivityAdapter(appEx, this, this, true, member_id);
		list.setAdapter(adapter);
		myimage = (ImageView)header.findViewById(R.id.myprofile_image);
		myprofile_name=(TextView)header.findViewById(R.id.myprofile_name);
		biography = (TextView)header.findViewById(R.id.myprofile_biography);

		review_number=(TextView)header.findViewById(R.id.myprofile_reviews_number);
		checkin_number=(TextView)header.findViewById(R.id.myprofile_checkins_number);
		faves_number=(TextView)header.findViewById(R.id.myprofile_faves_number);
		
		noActivityText = (TextView)header.findViewById(R.id.txt_no_activity);
		btn_checkin = (RelativeLayout)header.findViewById(R.id.layout_write_activity);
		btn_checkin.setOnClickListener(this);
		TextView position = (TextView)header.findViewById(R.id.myprofile_position);
		no_activity_panel_bottom_background = header.findViewById(R.id.no_activity_panel_bottom_background);

		AppLog.log("position:"+position);
		// Designation and the celeb's profile text are set only on the celeb path; updateUI may
		// later replace the biography with userProfileObj.bios.
		if(celebObj != null){
			AppLog.log("celebObj.designation:"+celebObj.designation);
			if(celebObj.designation != null && !celebObj.designation.equals("")){
				position.setVisibility(View.VISIBLE);
				position.setText(celebObj.designation);
			}
			
			if(celebObj.profile != null && !celebObj.profile.equals("")){
				biography.setVisibility(View.VISIBLE);
				biography.setText(celebObj.profile);
			}else{
				biography.setVisibility(View.GONE);
			}
		}

		toggleFollow=(ToggleButton)findViewById(R.id.toggle_follow);
		toggleFollow.setOnClickListener(this);

		// May be null when nothing is cached; onResumeEx treats null as a reason to request the
		// profile.
		userProfileObj = ContentAPIManager.getInstance(appEx).getUserProfileObj(member_id);


		btn_following=(Button)findViewById(R.id.myprofile_following_point);
		btn_following.setOnClickListener(this);
		btn_follower=(Button)findViewById(R.id.myprofile_followers_point);
		btn_follower.setOnClickListener(this);

		reloadContent = true;
	}
	public void updateUI(){
		// A cached profile replaces the field only when present, so an earlier profile stays on
		// screen if the cache returns null.
		UserProfileObj tmpuserProfileObj = ContentAPIManager.getInstance(appEx).getUserProfileObj(member_id);
		if(tmpuserProfileObj != null){
			userProfileObj = tmpuserProfileObj;
		}
		
		if(member_id <= 0){
			findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white);
		}
		
		if(username != null){
			myprofile_name.setText(username);
		}
		
		if((displayimage == null || displayimage.equals("")) && userProfileObj != null){
			displayimage = userProfileObj.displayimage;
		}
		// The male placeholder is the default; a known gender swaps it, and a non-empty URL
		// replaces it with a real bitmap.
		myimage.setImageResource(R.drawable.default_male);
		if(userProfileObj != null){
			myprofile_name.setText(userProfileObj.username);
			if(userProfileObj.gender !=null){
				// Only a match with the first entry of Const.GENDER_ARR gives the male
				// placeholder; any other non-null value gives the female one, and null keeps male.
				if(userProfileObj.gender.equals(Const.GENDER_ARR[0])){
					myimage.setImageResource(R.drawable.default_male);
				}else{
					myimage.setImageResource(R.drawable.default_female);
				}
			}
		}
		
		
		String imgurl = displayimage;

		// A bitmap already in the image cache is set at once; otherwise the cache's loadImage is
		// given the view to fill.
		if(imgurl != null && !imgurl.equals("")){
			imgurl = Tools.getFinalProfileImageURL(imgurl);
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
			if(tmpBitmap == null){	
				appEx.getImageCache().loadImage(imgurl, myimage);
			}else{
				myimage.setImageBitmap(tmpBitmap);
			}
		}
		
		// Visible only when there is neither a profile nor a CelebObj, because each of those paths
		// hides it again.
		no_activity_panel_bottom_background.setVisibility(View.VISIBLE);
		AppLog.log("Test userProfileObj: "+userProfileObj);
		if(celebObj != null){
			no_activity_panel_bottom_background.setVisibility(View.GONE);
		}
		
		if(userProfileObj != null){
			findViewById(R.id.panel_sff_top_background).setVisibility(View.VISIBLE);
			findViewById(R.id.panel_bottom_background).setVisibility(View.VISIBLE);
			findViewById(R.id.toggle_follow).setVisibility(View.VISIBLE);
			findViewById(R.id.myprofile_biography).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
			no_activity_panel_bottom_background.setVisibility(View.GONE);
			
			displayimage = userProfileObj.displayimage;
			// -1 is shown as 0; for example myreviews of 5 shows "5", and -1 shows "0".
			if(userProfileObj.myreviews != -1){
				review_number.setText(""+userProfileObj.myreviews);
			}else{
				review_number.setText("0");
			}
			
			// The faves count depends on the session's faves list being non-null, not on the
			// profile value; without that list it shows 0.
			if(MySession.getInstance().myfaveslist != null){
				faves_number.setText(""+userProfileObj.myfaves);
			}else{
				faves_number.setText("0");
			}

			if(userProfileObj.mycheckins != -1){
				checkin_number.setText(""+userProfileObj.mycheckins);
			}else{
				checkin_number.setText("0");
			}
			// An empty bios hides the biography. A null bios leaves the text from onCreate and the
			// visibility set just above.
			if(userProfileObj.bios != null)
			{
				if(userProfileObj.bios.length()==0){
					AppLog.log("there is not biography for this user !!!");					
					biography.setVisibility(View.GONE);
				}else{					
					biography.setText(userProfileObj.bios);
				}
			}

			btn_following.setText(userProfileObj.following+"");
			btn_follower.setText(userProfileObj.followers+"");

			// Reset to unchecked, then checked only for a logged-in viewer whose session following
			// list contains this member.
			toggleFollow.setChecked(false);
			
			if(MySession.getInstance().isUserLogon()){
				// On the viewer's own profile the toggle is hidden and the method returns before
				// the activity-panel step below.
				if(MySession.getInstance().member_id == member_id){
					toggleFollow.setVisibility(View.GONE);
					return;
				}
				toggleFollow.setVisibility(View.VISIBLE);
				if(MySession.getInstance().isMyFollowingList(member_id)){
					toggleFollow.setChecked(true);
				}
			}

		}
		
		// The "no activity" text shows only for a positive id with an empty adapter; btn_checkin
		// is hidden in both branches.
		if(member_id > 0 && adapter.getCount() <= 0){
			noActivityText.setVisibility(View.VISIBLE);
			btn_checkin.setVisibility(View.GONE);
		}else{
			noActivityText.setVisibility(View.GONE);
			btn_checkin.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Opened from a notification, the main activity is started with CLEAR_TOP | SINGLE_TOP,
		// which clears activities above an existing instance and reuses it. The screen then
		// finishes with a slide-down exit.
		if(leftBtnId == R.drawable.button_left_done_style){
			if(getIntent().getBooleanExtra("notification", false)){
	        	Intent mainActivity = new Intent(this,MainFragmentActivity.class);
	        	mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(mainActivity);
	        }
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void onClickEvent(View v) {

		// Clicks on the activity rows arrive here with the row's ActivityObj stored as the view
		// tag.
		switch(v.getId()){
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:{
			Intent editIntent = new Intent(this, EditMyProfileActivity.class);
			startActivity(editIntent);
			overridePendingTransition(R.anim.fade_in, R.anim.hold);
			break;
		}
		case R.id.row_content:
		case R.id.panel_like:{
			ActivityObj activityObj = (ActivityObj)v.getTag();
			final Intent intent = new Intent(this,ActivityDetail.class);
			intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
			intent.putExtra("DATA_SHOWKEYBOARD", false);
			startActivity(intent);
			break;
		}
		case R.id.loadmore_panel:{
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			// Passes the id of the last activity the adapter holds, while refresh and onResumeEx
			// pass -1L; the result arrives as EVENT_RELOAD_USERACTIVITY.
			ContentAPIManager.getInstance(appEx).sendUserActivityList(member_id,adapter.getLastActivityId());
		
			break;
		}
		case R.id.action_like:{
			if(!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
				break;
			}
				
			// The like view stays unclickable after sending, and its colour is set from the
			// current liked state: pink when liked, grey otherwise.
			v.setClickable(false);
			ActivityObj activityObj = (ActivityObj)v.getTag();
			TextView like_text = (TextView)v;
			
			like_text.setTextColor(getResources().getColor(activityObj.liked ? R.color.text_pink_light :R.color.text_grey_light));

			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			// Sends 0 when the activity is already liked and 1 when it is not; the outcome comes
			// back as EVENT_ACTIVITYLIKED_STATUS.
			MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj.activity_id, (byte)(activityObj.liked?0:1));
			break;
		}	
		case R.id.action_comment:{
			if(!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
				break;
			}
			ActivityObj activityObj = (ActivityObj)v.getTag();

			final Intent intent = new Intent(this,ActivityDetail.class);
			// DATA_SHOWKEYBOARD true separates a comment tap from a plain row tap, which sends
			// false.
			intent.putExtra("btn_left", R.drawable.button_left_profile_style);
			intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
			intent.putExtra("DATA_SHOWKEYBOARD", true);
			startActivity(intent);
			break;
		}	
		case R.id.toggle_follow:{
			// A ToggleButton flips its checked state before this listener runs, so a logged-out
			// tap is reset to unchecked here.
			if(!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
				toggleFollow.setChecked(false);
				break;
			}
			// Re-enabled by EVENT_FOLLOW_STATUS; on failure or HTTP exception the flip is undone.
			toggleFollow.setEnabled(false);
			AppLog.log("toggleFollow :: "+toggleFollow.isChecked());
			Intent startIntent = new Intent("EVENT_START_FOLLOW_ACTION_PROGRESSBAR");
			appEx.sendBroadcast(startIntent);
			// isChecked already holds the state after the click: checked sends 1 to follow,
			// unchecked sends 0 to unfollow.
			MemberAPIManager.getInstance(appEx).sendFollowAction(member_id, (byte)(toggleFollow.isChecked()? 1 : 0));
			break;
		}
		case R.id.myprofile_following_point:
			// Both lists open only when their count is positive; followerFlag is false for the
			// following list and true for followers.
			if(userProfileObj.following>0){
				Intent intent = new Intent(this,ProfileFollowingActivity.class);
				intent.putExtra("followerFlag", false);
				intent.putExtra("member_id", member_id);
				startActivity(intent);
			}
			break;
		case R.id.myprofile_followers_point:
			if(userProfileObj.followers>0){
				Intent intent = new Intent(this,ProfileFollowingActivity.class);
				intent.putExtra("followerFlag", true);
				intent.putExtra("member_id", member_id);
				startActivity(intent);
			}
			break;
		}

	}
	@Override
	public void onResumeEx() {
		// One receiver is registered under seven filters, and the single unregisterReceiver in
		// onPauseEx removes every one of them.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_USERPROFILE_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_FOLLOW_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_FOLLOW_ACTION_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_USERACTIVITY"));
		registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
		
		// Requests are sent only for a positive id, when any of these holds: no cached profile,
		// the manager's isSendUserProfileRequest returns true, the login state differs from when
		// the activity was created, or reloadContent is set. Both the profile and the first
		// activity page (-1L) are requested.
		if(member_id > 0 && (userProfileObj == null || ContentAPIManager.getInstance(appEx).isSendUserProfileRequest(member_id) || MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated || reloadContent)){
			reloadContent = false;
			Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(startIntent);
			ContentAPIManager.getInstance(appEx).sendUserProfileRequest(member_id);
			
			ContentAPIManager.getInstance(appEx).sendUserActivityList(member_id,-1L);
		}
		// Cached data is rendered right away, and the broadcast handlers render again once the
		// requests answer.
		updateUI();
		adapter.setDataSet(ContentAPIManager.getInstance(appEx).getUserActivityList(member_id));
	}

	@Override
	public void refresh() {
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		
		ContentAPIManager.getInstance(appEx).sendUserActivityList(member_id,-1L);
	}
	@Override
	public void onDestroyEx() {
		// Detaches the adapter from the list before the field is cleared.
		list.setAdapter(null);
		adapter=null;
		
	}
	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);	
	}

	/**
	 * Acts only while the toggle is disabled, that is, while a follow request is outstanding. It
	 * flips the toggle back to its state before the click and re-enables it, so a second call does
	 * nothing.
	 */
	private void restoreFollowToggle(){
		if(!toggleFollow.isEnabled()){
			toggleFollow.setChecked(!toggleFollow.isChecked());
			toggleFollow.setEnabled(true);
		}
	}


	/**
	 * Dispatches on the action string of each event registered in onResumeEx.
	 */
	public BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override        
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
				restoreFollowToggle();
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();	
			}else if(intent.getAction().equals("EVENT_USERPROFILE_STATUS")){	
				stopProgressBar();
				userProfileObj = ContentAPIManager.getInstance(appEx).getUserProfileObj(member_id);
				updateUI();
			}else if(intent.getAction().equals("EVENT_FOLLOW_STATUS")){
				stopProgressBar();

				// Status 0 keeps the new checked state and only re-enables the toggle; any other
				// status, including a missing extra (-1), reverts it and shows DATA_STATUSDESC.
				int status=intent.getIntExtra("DATA_STATUS",-1);
				if(status==0){
					toggleFollow.setEnabled(true);
					return;
				}
				restoreFollowToggle();
				String statusDesc=intent.getStringExtra("DATA_STATUSDESC");
				showAlertDialog(statusDesc);
			}else if(intent.getAction().equals("EVENT_START_FOLLOW_ACTION_PROGRESSBAR")){	
				startProgressBar();		
			}else if(intent.getAction().equals("EVENT_RELOAD_USERACTIVITY")){
				stopProgressBar();
				
				int status=intent.getIntExtra("DATA_STATUS",-1);
				String statusdesc=intent.getStringExtra("DATA_STATUSDESC");
				boolean loadmore=intent.getBooleanExtra("DATA_LOADMORE", false);
				// The footer follows DATA_LOADMORE whatever the status.
				if(loadmore){
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				}else{
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				}

				// On success the adapter reloads from the cache, with the same empty-list rule as
				// updateUI; on failure the rows stay and the description is shown.
				if(status==0){
					adapter.setDataSet(ContentAPIManager.getInstance(appEx).getUserActivityList(member_id));
					if(adapter.getCount() > 0){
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

			}else if(intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS")){
				stopProgressBar();
				int likedStatus = intent.getIntExtra("DATA_STATUS",-1);

				if(likedStatus != 0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}else{
					// Only the activity with the given id is refreshed in the adapter; -1 is used
					// when the extra is missing.
					long activity_id = intent.getLongExtra("DATA_ACTIVITY_ID", -1L);
					adapter.notifyDataSetChanged(activity_id);
				}

			}
		}
	};
	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		AppLog.log("onLinkClicked:"+id+":"+clickText+":"+action);
		// Only action 1 is handled, and the id is then passed to LocationDetail as "eatery_id".
		if(action == 1){//CLICK_ACTION_OPEN_LOCATION_DETAIL
			long eatery_id=id;
			Intent intent = new Intent(this,LocationDetail.class);
			intent.putExtra("btn_left", R.drawable.button_left_profile_style);
			intent.putExtra("eatery_id", eatery_id);
			startActivity(intent);
		}
	}

}
