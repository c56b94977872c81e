/*
 * Shows one "says" item as the header of a comment list: its text, relative time, image or video
 * thumbnail, pick badge and like and comment counters, with a load-more footer and a comment box
 * below. onCreate takes either an id or a serialized EightDaysSaysObj from the intent, builds the
 * header and footer and attaches CommentAdapter. onResumeEx registers the receiver, refreshes the
 * cached object from ContentAPIManager and asks for the comment list when needed.
 * ContentAPIManager and MemberAPIManager answer with broadcasts that the receiver turns into
 * header and adapter updates. The receiver is registered only between onResumeEx and onPauseEx, so
 * replies that arrive while the screen is paused are not handled.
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
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.adapter.CommentAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.valnedor.object.EightDaysSaysSObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

/**
 * Also acts as the LinkAdapter handed to CommentAdapter, so links tapped inside comment rows come
 * back through onLinkClicked.
 */
public class EightDaysSaysDetailActivity extends BaseActivity implements View.OnClickListener, LinkAdapter{

	/**
	 * Full item object, and null when the screen was opened with only an id and nothing is cached
	 * yet; many branches then fall back to the EightDaysSaysSObj looked up by says_id.
	 */
	private EightDaysSaysObj				eateryObj = null;
	
	private ListView						listview = null;
	
	private View							header = null;
	private View							footer = null;
	
	private CommentAdapter					adapter = null;
	
	/**
	 * Set at the end of onCreate so that the first onResumeEx always requests the comment list;
	 * onResumeEx clears it.
	 */
	private boolean							reloadContent = false;
	
	private EditText						comment_edittext = null;
	private ImageView						comment_post = null;
	
	/**
	 * Written by the global layout listener and read by onKeyboardStatusChanged and by the
	 * action_comment toggle.
	 */
	private boolean 						keyboardVisibleFlag = false;

	private long							says_id = 0;
	
	TextView								textView = null;
	TextView								timeView = null;
	RelativeLayout 							saysCPanel = null;
	ResizableImageView 						img_eatery = null;
	
	/**
	 * Guards the tracking call in update8DaysSaysUI, which runs again on every successful list
	 * reload, so it fires only once per activity instance.
	 */
	boolean isTag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_8days_says_detail);
		
		// A positive id extra wins; only when it is missing or not positive does the serialized
		// object supply says_id.
		says_id = getIntent().getLongExtra("DATA_8DAYSSAYS_ID", 0);
		if (says_id <= 0){
			eateryObj = (EightDaysSaysObj)getIntent().getSerializableExtra("DATA_EATERY_OBJ");
			says_id = eateryObj.says_id;
		}
		int leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_back_style);
		
		adapter = new CommentAdapter(appEx, this, says_id, this);
		boolean showKeyboard = getIntent().getBooleanExtra("DATA_SHOWKEYBOARD", false);
		
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setBackgroundResource(leftBtnId);
		((TextView)findViewById(R.id.title_text)).setText("Food News");
		((ImageView)findViewById(R.id.btn_right)).setVisibility(View.GONE);
		
		//attach a global layout listener to track the activity portion with and without virtual keyboard
		final View view = findViewById(R.id.background);
		// Runs after every layout pass, so onKeyboardStatusChanged is called even when the
		// keyboard state has not changed; it only recolours one label, so repeats do no harm.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {
		        // Example: root height 1920 and content height 1100 give a difference of 820,
		        // which is above 1920 / 3 = 640, so the keyboard counts as visible.
		        int heightDiff = view.getRootView().getHeight() - view.getHeight();
		        if (heightDiff > view.getRootView().getHeight() / 3) { // if more than 1/3 of screen, its probably a keyboard...
		        	keyboardVisibleFlag = true;
		        	onKeyboardStatusChanged();
		        }
		        else {
		        	keyboardVisibleFlag = false;
		        	onKeyboardStatusChanged();

		        }
		    }
		});
		
		// Both views are inflated without a parent and become list rows through addHeaderView and
		// addFooterView further down.
		header = View.inflate(this, R.layout.panel_8days_says_detail_header, null);
		footer = View.inflate(this, R.layout.panel_8days_says_detail_footer, null);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		
		textView = (TextView)header.findViewById(R.id.eightdays_says_text);
		timeView = (TextView)header.findViewById(R.id.eightdays_says_time);
		saysCPanel = (RelativeLayout) header.findViewById(R.id.says_contact_panel);
		img_eatery = (ResizableImageView) header.findViewById(R.id.eightdays_says_image);
		img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
		
		listview = (ListView)findViewById(R.id.list);
		
		// Fills the header from whichever object is available, and returns early with the header
		// untouched when neither object is cached.
		update8DaysSaysUI();

		// With no full object, the header and list stay hidden until a successful
		// EVENT_RELOAD_8DAYSSAYSCOMMENT makes them visible again.
		if (eateryObj == null){
			saysCPanel.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		}
		
		// Header and footer are added before setAdapter at the end of onCreate; older Android
		// releases reject addHeaderView once an adapter is set.
		listview.addHeaderView(header);
		listview.addFooterView(footer);
		
		
		listview.setDividerHeight(0);
		
		
		comment_post = (ImageView)findViewById(R.id.comment_post);
		comment_post.setBackgroundResource(R.drawable.button_right_post_grey);
		comment_post.setOnClickListener(this);
		
		comment_edittext = (EditText)findViewById(R.id.comment_edittext);
		comment_edittext.setOnClickListener(this);
		
		comment_edittext.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                
            }
            // Only the background changes here; the post button stays clickable, and onClickEvent
            // checks for empty text on its own.
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if (comment_edittext.getText().length() <= 0){
                	comment_post.setBackgroundResource(R.drawable.button_right_post_grey);
                }
                else{
					//enable button, blue 
                	comment_post.setBackgroundResource(R.drawable.button_right_post_blue_style);
                }
            }
        });
		
		TextView action_comment = (TextView)header.findViewById(R.id.action_comment);
		action_comment.setOnClickListener(this);
		
		if (showKeyboard){
			Tools.showVirtualKeyboard(this, comment_edittext);
		}
		
		listview.setAdapter(adapter);
		
		// Makes the first onResumeEx request the comment list from the start.
		reloadContent = true;
		
	    new SplashActivity().callLotameCrowdControl("Says", this.getResources());
	}

	/**
	 * Shared by onCreate and the successful reload path; takes every field from eateryObj when
	 * present, otherwise from the cached EightDaysSaysSObj.
	 */
	private void update8DaysSaysUI(){
		String eatery_desc = null;
		String eatery_desc_date = "";
		String image = "";
		String video_id = "";
		boolean is8dayspick = false;
		String eatery_name = "";
		
		if (eateryObj == null){
			EightDaysSaysSObj saysObj = ContentAPIManager.getInstance(appEx).getEightDaysSaysSObj(says_id);
			if (saysObj == null){
				return;
			}
			eatery_desc = saysObj.says_text;
			eatery_desc_date = saysObj.says_date;
			image = saysObj.image;
			video_id = saysObj.video_id;
			is8dayspick = saysObj.is8dayspick;
			eatery_name = saysObj.eatery_name;
		}
		else {
			eatery_desc = eateryObj.eatery_desc;
			eatery_desc_date = eateryObj.eatery_desc_date;
			image = eateryObj.image;
			video_id = eateryObj.video_id;
			is8dayspick = eateryObj.is8dayspick;
			eatery_name = eateryObj.eatery_name;
		}
		if(!isTag) {
			isTag = true;
    		TrackingHelper.getInstance(appEx).track(1, "(" + says_id + ") " + eatery_name);
		}
		// Turns the item date into relative "ago" text, measured against the session's device and
		// server time value.
		String time = Tools.getUpdatedXAgo(eatery_desc_date,MySession.getInstance().deviceServerDt);
		String	processedText ="<font color='#e94f69'><b>8 DAYS SAYS</b></font> "+ eatery_desc;
		
		//handle new line
		processedText = processedText.replace("\r\n", "<br>");
		
		textView.setText(Html.fromHtml(processedText), TextView.BufferType.SPANNABLE);
		timeView.setText(time);
		//set eatery image
		String imgurl = image;
		// A non-empty video id overrides the stored image, and the thumbnail URL is built by
		// putting the id into a fixed template.
		if (video_id != null && !video_id.equals("")){
			String defaulturl  = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
			imgurl = defaulturl.replace("%VIDEOID%", video_id);
		}
		AppLog.log("imgurl:" + imgurl);
		if (imgurl == null || imgurl.equals("")){
			img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
		}
		else{
			// A cache hit shows the bitmap at once; a miss shows the placeholder and asks the
			// image cache to load the picture into the view at 640 by 360.
			String thumbnailURL = Tools.getFinalEateryImageURL(imgurl);
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
			if (tmpBitmap == null ){
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
				appEx.getImageCache().loadImage(thumbnailURL, img_eatery, 640, 360);
			}
			else{
				img_eatery.setImageBitmap(tmpBitmap);
			}		
		}
		
		// The play button and tapping the image open a video only when a video id exists;
		// otherwise the image listener is removed.
		if (video_id != null && !video_id.equals("")){
			//detect video, display play button
			header.findViewById(R.id.btn_play).setOnClickListener(this);
			header.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			img_eatery.setOnClickListener(this);
		}
		else{
			//no video
			header.findViewById(R.id.btn_play).setVisibility(View.GONE);
			img_eatery.setOnClickListener(null);
		}
		
		header.findViewById(R.id.eightdays_says_eatery_ispick).setVisibility(is8dayspick==true?View.VISIBLE:View.GONE);
		
		// Always hidden here; only updateUI shows the contact panel, and only when the item's
		// showflag is set.
		saysCPanel.setVisibility(View.GONE);
		
	}
	
	/**
	 * Handles taps on every view given this activity as listener, including the avatar, name and
	 * delete views in comment rows, which carry their data in view tags.
	 */
	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.btn_left://moving back
			Tools.hideVirtualKeyboard(this);
			onBackPressed();
			break;
		case R.id.btn_play:
		case R.id.eightdays_says_image:
			// The video is opened only from the full object; when only the id-based object is
			// cached, the tap does nothing.
			if(eateryObj != null){
				openVideo(eateryObj.video_id);
			}	
			break;
		case R.id.comment_panel:
		case R.id.comment_edittext:
			// Logged-out users get the member-only dialog instead of the keyboard; onResumeEx
			// registers these two views only while logged out.
			if (!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
			}
			else{
				Tools.showVirtualKeyboard(this, comment_edittext);
			}
			break;
		case R.id.comment_post:
			if (!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
			}
			else{
				String comment = comment_edittext.getText().toString();
				// The post button looks grey for empty text but stays clickable, so the empty case
				// is caught here with an alert.
				if (comment == null || comment.equals("")){
					showAlertDialog(getText(R.string.dialog_nocomment).toString());
				}
				else{			
					sendComment(comment);
				}
			}
			break;
		case R.id.comment_avatar:
		case R.id.comment_name:
			// Tags set on comment row views: member_id as Integer and username as String.
			int member_id = (Integer)v.getTag(R.id.member_id);
			String username = (String)v.getTag(R.id.username);
			
			// The user's own id opens their profile screen; any other id opens the other user's
			// profile with id and name.
			if (member_id == MySession.getInstance().member_id){
				Intent intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_food_style);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_food_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
				startActivity(intent);
			}			
			break;
		case R.id.comment_delete:
			// The comment id is stored as a Long tag on the delete view and is carried into the
			// confirmation dialog.
			long comment_id = (Long)v.getTag(R.id.comment_id);
			showOptionDialog(comment_id);
			break;
		
		case R.id.loadmore_panel:
			Intent intent2 = new Intent("EVENT_START_PROGRESSBAR");
			// The progress broadcast is handled by this activity's own receiver, which starts the
			// progress bar.
			appEx.sendBroadcast(intent2);
			// Pages onward from the adapter's last comment id, where refresh paths pass -1.
			ContentAPIManager.getInstance(appEx).send8DaysSaysCommentList(says_id, adapter.getLastCommentId());
			break;
		case R.id.like_icon:
		case R.id.like_text:
			//start activity for the list of people who like it
			Intent intent3 = new Intent(this, LikedFoodiesActivity.class);
			intent3.putExtra("DATA_SAYS_ID", says_id);
			startActivity(intent3);
			break;
		case R.id.action_like:
			//check member logon first
			if (!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
			}
			else{
				AppLog.log("action_like clicked");
				// The like view stays unclickable until updateUI sets its click listener again,
				// which on Android also makes it clickable.
				v.setClickable(false);
				TextView like_text = (TextView)v;
				boolean liked = eateryObj != null ? eateryObj.liked : ContentAPIManager.getInstance(appEx).getEightDaysSaysSObj(says_id).liked;
				// Recolours the label at once, before the server answers, as feedback that the tap
				// was taken.
				like_text.setTextColor(getResources().getColor(liked == true?R.color.text_pink_light:R.color.text_grey_light));
				// Sends the opposite of the current state: a liked item sends 0, an item not yet
				// liked sends 1; the answer comes back as EVENT_8DAYSSAYSLIKED_STATUS.
				MemberAPIManager.getInstance(appEx).send8DaysSaysLikedAction(says_id, (byte)(liked==true?0:1));
			}			
			break;
		case R.id.action_comment:
			if (!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
				}
				else {
					// Works as a toggle based on the flag kept by the layout listener: hides the
					// keyboard if it is showing, otherwise opens it on the comment box.
					if (keyboardVisibleFlag){
						Tools.hideVirtualKeyboard(this);
					}
					else{
						Tools.showVirtualKeyboard(this, comment_edittext);
					}					
				}
			break;
		

		case R.id.says_contact_panel:
			Intent intentq2 = new Intent(this, LocationDetail.class);
			intentq2.putExtra("btn_left", R.drawable.button_left_food_style);
			// The eatery id comes from the full object when present, otherwise from the cached
			// EightDaysSaysSObj.
			intentq2.putExtra("eatery_id", eateryObj != null ? eateryObj.id : ContentAPIManager.getInstance(appEx).getEightDaysSaysSObj(says_id).eatery_id);
			startActivity(intentq2);
			break;
		}
		
	}
	
	//option dialog for deleting a comment
	private void showOptionDialog(final long comment_id){
		// Index 0 deletes and index 1 only closes the dialog; the click handler below relies on
		// this order.
		final String[] items = new String[]{"Delete Comment", "Cancel"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_selection, items)
		{
			class ViewHolder
			{
				TextView title;
			}
			
			ViewHolder holder;
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Reuses the row view and its holder when the list passes one back, so each row is
				// inflated only once.
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.dialog_selection, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				holder.title.setText(items[position]);
				return convertView;
			}
		};
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Deletion runs in the background; its result arrives as
				// EVENT_DELETECOMMAND_STATUS, which reloads the adapter.
				if (item == 0){
					//trigger the progresbar
					Intent intent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(intent);
					MemberAPIManager.getInstance(appEx).sendDelete8DaysSaysCommentRequest(says_id,comment_id);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Called after a like status broadcast: refreshes eateryObj from the cache when one exists,
	 * then reloads the comment list from the start (-1).
	 */
	@Override
	public void refresh() {
		
		//update local copy
		EightDaysSaysObj tmpObj = ContentAPIManager.getInstance(appEx).getEightDaysSaysObj(says_id);
		if (tmpObj != null)
		eateryObj = tmpObj;
		
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).send8DaysSaysCommentList(says_id, -1);		
	}
	
	/**
	 * Redraws the counters, like state and panel backgrounds; the cached EightDaysSaysSObj also
	 * redraws text, image and contact panel, while eateryObj supplies only the counters and like
	 * state.
	 */
	private void updateUI(){
		EightDaysSaysSObj saysObj = ContentAPIManager.getInstance(appEx).getEightDaysSaysSObj(says_id);
		//update from the latest
		EightDaysSaysObj tmpObj = ContentAPIManager.getInstance(appEx).getEightDaysSaysObj(says_id);
		if (tmpObj != null){
			AppLog.log("updateUI::tmpObj:liked>>" + tmpObj.liked);
			eateryObj = tmpObj;
		}
		TextView like_text = (TextView)header.findViewById(R.id.like_text);
		ImageView like_icon = (ImageView)header.findViewById(R.id.like_icon);
		
		TextView comment_text = (TextView)header.findViewById(R.id.comment_text);
		ImageView comment_icon = (ImageView)header.findViewById(R.id.comment_icon);
		
		int likecounter = 0;
		int commentcounter = 0;
		boolean liked = false;
		
		// Values from EightDaysSaysSObj take priority; eateryObj is used only when no
		// EightDaysSaysSObj is cached, and with neither the counters stay 0 and the state is
		// unliked.
		if (saysObj != null){
			likecounter = saysObj.likecounter;
			commentcounter = saysObj.commentcounter;
			liked = saysObj.liked;
			
			String text = saysObj.says_text;
			String time = Tools.getUpdatedXAgo(saysObj.says_date, MySession.getInstance().deviceServerDt);
			String processedText = "<font color='#e94f69'><b>8 DAYS SAYS</b></font> " + text;
			processedText = processedText.replace("\r\n", "<br>");
			textView.setText(Html.fromHtml(processedText), TextView.BufferType.SPANNABLE);
			timeView.setText(time);
			
			// showflag decides whether the contact panel is shown and opens the eatery location
			// screen when tapped.
			if (saysObj.showflag){
				saysCPanel.setOnClickListener(this);
				saysCPanel.setVisibility(View.VISIBLE);
			}else{
				saysCPanel.setVisibility(View.GONE);
			}
			//set eatery image
			String imgurl = saysObj.image;
			if (saysObj.video_id != null && !saysObj.video_id.equals("")){
				String defaulturl  = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
				imgurl = defaulturl.replace("%VIDEOID%", saysObj.video_id);
			}
			
			if (imgurl == null || imgurl.equals("")){
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
			}
			else{
				String thumbnailURL = Tools.getFinalEateryImageURL(imgurl);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
				if (tmpBitmap == null ){
					img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
					appEx.getImageCache().loadImage(thumbnailURL, img_eatery, 640, 360);
				}
				else{
					img_eatery.setImageBitmap(tmpBitmap);
				}		
			}
			
			if (saysObj.video_id != null && !saysObj.video_id.equals("")){
				//detect video, display play button
				header.findViewById(R.id.btn_play).setOnClickListener(this);
				header.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
				img_eatery.setOnClickListener(this);
			}
			else{
				//no video
				header.findViewById(R.id.btn_play).setVisibility(View.GONE);
				img_eatery.setOnClickListener(null);
			}
			
			
		}
		else if (eateryObj != null){
			likecounter = eateryObj.likecounter;
			commentcounter = eateryObj.commentcounter;
			liked = eateryObj.liked;
		}
		
		// A zero like count hides both the number and the icon, which also removes the way into
		// the list of users who liked the item.
		if (likecounter == 0){
			like_text.setVisibility(View.GONE);
			like_icon.setVisibility(View.GONE);
		}
		else{
			like_text.setVisibility(View.VISIBLE);
			like_text.setOnClickListener(this);
			like_icon.setVisibility(View.VISIBLE);
			like_icon.setOnClickListener(this);
			
			like_text.setText("" + likecounter);
		}
		
		if (commentcounter == 0){
			comment_text.setVisibility(View.GONE);
			comment_icon.setVisibility(View.GONE);
		}
		else{
			comment_text.setVisibility(View.VISIBLE);
			comment_icon.setVisibility(View.VISIBLE);
			comment_text.setText("" + commentcounter);
		}
		
		TextView action_like = (TextView)header.findViewById(R.id.action_like);
		action_like.setTextColor(appEx.getResources().getColor(liked==true?R.color.text_pink:R.color.text_grey_dark));
		action_like.setText(liked==true?R.string.txt_liked:R.string.txt_like);
		// Setting the listener makes the label clickable again after the like tap turned that off.
		action_like.setOnClickListener(this);
		
		//update specially for like icon
		like_icon.setImageResource(liked==true?R.drawable.icon_like_c:R.drawable.icon_like);
		
		// With no comments the like row has no bottom divider and the footer uses the grey rounded
		// bottom; otherwise the white one.
		if (adapter.getCount() == 0){
			footer.findViewById(R.id.panel_bottom_background).setBackgroundResource(R.drawable.box_bg_grey_bottom);
			header.findViewById(R.id.panel_like_bottom).setVisibility(View.GONE);
		}
		else{
			footer.findViewById(R.id.panel_bottom_background).setBackgroundResource(R.drawable.box_bg_white_bottom);
			header.findViewById(R.id.panel_like_bottom).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		Tools.hideVirtualKeyboard(this);
		
		//check if the activity was opened from a notification
		boolean norificationFlag = getIntent().getBooleanExtra("notification", false);
		// When opened from a notification, the main screen is brought back with CLEAR_TOP and
		// SINGLE_TOP so that back does not leave the app.
		if (norificationFlag){
			Intent intent = new Intent(this,MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
		}
		finish();
		// The slide animation is set right after finish so it applies to this screen's exit.
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	
	/**
	 * Blue marks the comment action while the keyboard is open, dark grey when it is closed.
	 */
	public void onKeyboardStatusChanged(){
		//update the action bar of the comment
		if (keyboardVisibleFlag == false){
			TextView action_comment = (TextView)header.findViewById(R.id.action_comment);
			action_comment.setTextColor(appEx.getResources().getColor(R.color.text_grey_dark));
		}
		else{
			TextView action_comment = (TextView)header.findViewById(R.id.action_comment);
			action_comment.setTextColor(appEx.getResources().getColor(R.color.text_blue));
		}		
	}

	@Override
	public void onResumeEx() {

		// One receiver is registered under seven filters; the single unregisterReceiver in
		// onPauseEx removes all of them, so these calls must stay paired with it.
		registerReceiver(receiver, new IntentFilter("EVENT_8DAYSSAYSLIKED_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_8DAYSSAYSCOMMENT"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_DELETECOMMAND_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_WRITE_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_POSTCOMMENT_STATUS"));
		
		EightDaysSaysObj tmpObj = ContentAPIManager.getInstance(appEx).getEightDaysSaysObj(says_id);
		if (tmpObj != null)
			eateryObj = tmpObj;
		
		//reload the data when needed
		if (reloadContent || tmpObj == null || MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated){
			reloadContent = false;
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			ContentAPIManager.getInstance(appEx).send8DaysSaysCommentList(says_id, -1);
		}
		
		//update the comment
		if (MySession.getInstance().isUserLogon()){
			// Logged in: the box takes typed text and the panel click handlers are removed, so
			// taps only focus the field.
			comment_edittext.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			findViewById(R.id.comment_panel).setOnClickListener(null);
			findViewById(R.id.comment_panel).setClickable(false);
			comment_edittext.setClickable(false);
			comment_edittext.setOnClickListener(null);
		}else{
			// Logged out: TYPE_NULL stops typing, and taps on the box or panel go to onClickEvent,
			// which shows the member-only dialog.
			comment_edittext.setInputType(InputType.TYPE_NULL);
			findViewById(R.id.comment_panel).setOnClickListener(this);
			findViewById(R.id.comment_panel).setClickable(true);
			comment_edittext.setClickable(true);
			comment_edittext.setOnClickListener(this);
		}	
		
		//refresh the current list
		adapter.notifyDataSetChanged();

		//update UI
		updateUI();
	}
	
	@Override
	public void onDestroyEx() {
		// Detaches the adapter from the list so the list no longer holds it once the activity is
		// destroyed.
		listview.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}
	
	/**
	 * Handles the replies from the API managers; each branch that ends a request stops the
	 * progress bar started by EVENT_START_PROGRESSBAR.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			  if (intent.getAction().equals("EVENT_8DAYSSAYSLIKED_STATUS")) {
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				// Any status other than 0 is a failure, and its description is shown in an alert.
				if (likedStatus != 0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);	
				}
				//refresh the data
				refresh();
				updateUI();
			  }
			  else if  (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				  stopProgressBar();
				  // Re-enables the post button that sendComment disabled, so the user can retry
				  // after a network error.
				  findViewById(R.id.comment_post).setClickable(true);
			  }else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				  startProgressBar();
			  }else if (intent.getAction().equals("EVENT_RELOAD_8DAYSSAYSCOMMENT")){
				  stopProgressBar();
				  int status = intent.getIntExtra("DATA_STATUS", -1);
				  // Status 0 means success; only then are the header and list made visible, which
				  // also brings them back when onCreate hid them.
				  if (status == 0){
					  //successfull
					  header.setVisibility(View.VISIBLE);
					  listview.setVisibility(View.VISIBLE);
					  update8DaysSaysUI();
					  
					  boolean loadMore = intent.getBooleanExtra("DATA_LOADMORE", false);
					  // The server's load-more flag shows or hides the footer button, which pages
					  // on through onClickEvent.
					  if (loadMore){
						  //show the more button
						  footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
					  }
					  else{
						  footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
					  }				  
					  
					  //refresh list
					  adapter.setDataSet(true);
					  
					  //update the like
					  boolean liked = intent.getBooleanExtra("DATA_LIKED", false);
					  if (eateryObj != null)
						  eateryObj.liked = liked;
					  updateUI();
				  }
				  else{
					  String desc = intent.getStringExtra("DATA_STATUSDESC");
					  showAlertDialog(getString(R.string.dialog_title_error), desc, true);
				  } 
			  }else if (intent.getAction().equals("EVENT_DELETECOMMAND_STATUS")){
				  stopProgressBar();
				  int status = intent.getIntExtra("DATA_STATUS", -1);
				  if (status == 0){
					  //remove the comment from the list
					  adapter.setDataSet(true);
					  updateUI();
				  }
			  }else if (intent.getAction().equals("EVENT_POSTCOMMENT_STATUS")){
				  stopProgressBar();
				  int status = intent.getIntExtra("DATA_STATUS", -1);
				  if (status == 0){
					  //successfull
					  sendCommentSuccess();
				  }
				  else{
					  //fail
					  findViewById(R.id.comment_post).setClickable(true);
					  String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					  showAlertDialog(statusdesc);
				  }
			  }
		  }
	};
	
	/**
	 * Disables the post button to prevent double posts; an HTTP exception, a failed status or the
	 * OK button of the success dialog turns it back on.
	 */
	private void sendComment(String comment){
		findViewById(R.id.comment_post).setClickable(false);
		Intent intent = new Intent("EVENT_START_WRITE_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		MemberAPIManager.getInstance(appEx).sendPost8DaysSaysCommentRequest(says_id,comment);
	}
	
	/**
	 * Shows a confirmation dialog after a successful post; everything that follows the post
	 * happens in its OK handler.
	 */
	private void sendCommentSuccess(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
		alertDialog.setTitle(getText(R.string.dialog_title_newcomment));
		// Setting Dialog Message
		alertDialog.setMessage(getText(R.string.dialog_newcomment_success));
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//hide the keyboard
				Tools.hideVirtualKeyboard(EightDaysSaysDetailActivity.this);
				
				
				//refresh the list
				adapter.setDataSet(true);
				updateUI();
				
				//send a command to download the latest
				Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				// Reloads the comment list from the start (-1) so that the new comment appears.
				ContentAPIManager.getInstance(appEx).send8DaysSaysCommentList(says_id, -1);
				//clear the edittext
				comment_edittext.setText("");
				//re-enable the post button
				findViewById(R.id.comment_post).setClickable(true);
			}
		});
		// Showing Alert Message
		alertDialog.show();
		// The list refresh and the edit-text clear happen only in the OK handler, so neither a touch
		// outside the dialog nor the back key may dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
	}

	/**
	 * Only action 0 is handled: the id is cast to an int member id and the link text is used as
	 * the username; other actions are ignored.
	 */
	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		if (action == 0){
			int member_id = (int)id;
			String username = clickText;
			
			Intent intent;
			
			// Matches the comment-name click path, sending the user's own id to their profile
			// screen and any other id to that user's profile, but with a different back-button
			// style.
			if (member_id == MySession.getInstance().member_id){
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);				
			}
			else{
				 intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}
			startActivity(intent);
		}
	}
}
