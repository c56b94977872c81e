/*
 * Shows one activity entry, either a check-in or a review, with its header, like and comment
 * counters and a paged comment list, and lets a logged-in member like it, post comments and delete
 * comments. onCreate builds the views and onResumeEx registers the broadcast receiver and asks
 * ContentAPIManager for the comment list. Results come back as broadcasts that the receiver turns
 * into header rebuilds, updateUI refreshes, dialogs and load-more visibility. User taps reach
 * onClickEvent and onLinkClicked, which either start other screens or fire requests whose outcomes
 * return through the same receiver.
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
import android.widget.TextView;

import com.velneria.valnedor.adapter.ActivityCommentAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click target for the header, footer and comment views and as the link callback for
 * the user_name LinkTextView.
 */
public class ActivityDetail extends BaseActivity implements LinkAdapter {
    /**
     * Cached entry for activity_id. It stays null until ContentAPIManager holds the entry, so
     * every reader checks it or runs only after a successful reload.
     */
    private ActivityObj activityObj = null;
	private EditText comment_edittext = null;
	private ImageView comment_post = null;
	/**
	 * Written by the global layout listener on every layout pass. It decides whether tapping
	 * action_comment shows or hides the keyboard.
	 */
	private boolean keyboardVisibleFlag = false;
	private ActivityCommentAdapter adapter = null;
    /**
     * Set at the end of onCreate so the first onResumeEx fetches the comment list. onResumeEx
     * clears it so later resumes fetch only if the login state has changed.
     */
    private boolean reloadContent = false;
    private ListView listview = null;
    private View header = null;
    private View footer = null;
    /**
     * Replaced in onCreate by the DATA_ACTIVITY_ID extra, which defaults to 0 when the extra is
     * absent.
     */
    private long activity_id  = -1;
    private TextView title_text = null;
    /**
     * Makes updateActivityUI fill the header only once, even though it is called from both
     * onCreate and each successful reload.
     */
    private boolean activityUIDone = false;
    /**
     * Registered in onResumeEx for six actions and unregistered in onPauseEx, so broadcasts that
     * arrive while paused are not handled here.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent)
        {
            AppLog.log("onReceive:"+intent.getAction());
            // Any failed HTTP call stops the spinner and makes the post button clickable again,
            // undoing the lock that sendComment set.
            if (intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
            {
                stopProgressBar();
                findViewById(R.id.comment_post).setClickable(true);
            }
            else if (intent.getAction().equals("EVENT_START_PROGRESSBAR"))
            {
                startProgressBar();
            }
            else if (intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS"))
            {
                stopProgressBar();
                // Status 0 means the like toggle succeeded. updateUI then redraws the like label
                // and counters, and its setOnClickListener call makes action_like clickable again.
                int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
                if (likedStatus != 0)
                {
                    String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
                    showAlertDialog(loginStatusDesc);
                }
                else
                {
            		updateUI();
                }
            }
            else if (intent.getAction().equals("EVENT_DELETECOMMAND_STATUS"))
            {
            	stopProgressBar();
                int status = intent.getIntExtra("DATA_STATUS", -1);
                if (status == 0) {
                	// A failed delete only stops the spinner; the list and counters are refreshed
                	// only on status 0.
                	adapter.setDataSet(true);
                	updateUI();
                }
            }
            else if(intent.getAction().equals("EVENT_POSTCOMMENT_STATUS"))
            {
            	stopProgressBar();
            	int status = intent.getIntExtra("DATA_STATUS",-1);
            	if(status==0){
            		sendCommentSuccess();
            	}else{
            		findViewById(R.id.comment_post).setClickable(true);
            		String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
            		showAlertDialog(statusdesc);
            	}
            }
            else if (intent.getAction().equals("EVENT_RELOAD_ACTIVITYCOMMENT"))
            {
                stopProgressBar();
                int status = intent.getIntExtra("DATA_STATUS", -1);
                if (status == 0) {
                    listview.setVisibility(View.VISIBLE);
                	// Read before the header rebuild; the footer's load-more panel stays visible
                	// only while the server reports more comments.
                	boolean loadMore = intent.getBooleanExtra("DATA_LOADMORE", false);
                    // Reloads the entry from the manager cache, because the request that produced
                    // this broadcast may have filled it in. The list hidden in onCreate is shown
                    // again here.
                    activityObj = ContentAPIManager.getInstance(appEx).getActivityObj(activity_id);
                    AppLog.log("activityObj:"+activityObj);
                    updateActivityUI();
                	if (loadMore)
                	{
                		footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
                	}
                	else
                	{
                		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
                	}
                	
                	adapter.setDataSet(true);
                	updateUI();
                } 
                else
                {
                    String desc = intent.getStringExtra("DATA_STATUSDESC");
                    showAlertDialog(getString(R.string.dialog_title_error), desc, true);
                }

            }
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        // The header and counters can be drawn right away only if the cache already holds this
        // entry. Otherwise they wait for the reload broadcast.
        activity_id = getIntent().getLongExtra("DATA_ACTIVITY_ID", 0);
        activityObj = ContentAPIManager.getInstance(appEx).getActivityObj(activity_id);
    	// The caller may choose the back button drawable; without the extra the default back style
    	// is used.
    	int leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_back_style);
        boolean showKeyboard = getIntent().getBooleanExtra("DATA_SHOWKEYBOARD", false);
        AppLog.log("showKeyboard:"+showKeyboard);
        AppLog.log("activity_id:"+activity_id);

    	ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setBackgroundResource(leftBtnId);
 		btn_left.setOnClickListener(this);
 		
    	ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
    	btn_right.setVisibility(View.GONE);

    	title_text = (TextView) findViewById(R.id.title_text);
    	title_text.setText("");
    	
        final View view=findViewById(R.id.background);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
           @Override
           public void onGlobalLayout() {
               // The difference between the root height and this view's height is the space taken
               // by the soft keyboard or other window parts. For example, with a root of 1920 and
               // a view of 1100 the difference is 820, which is more than 640, so the keyboard
               // counts as visible. With a view of 1800 the difference is 120, so it counts as
               // hidden.
               int heightDiff = view.getRootView().getHeight() - view.getHeight();
               if (heightDiff > view.getRootView().getHeight()/3) // if more than one third of the screen, its probably a keyboard...
               {
            	   keyboardVisibleFlag = true;
            	   onKeyboardStatusChanged();
               }
               else
               {
            	   keyboardVisibleFlag = false;
            	   onKeyboardStatusChanged();
               }
           }
        });

        // The header and footer are inflated before updateUI runs, because updateUI looks up views
        // inside both of them.
        header = View.inflate(this, R.layout.location_activity_checkin_img, null);
        
		footer = View.inflate(this, R.layout.panel_activity_detail_footer, null);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		AppLog.log("DEBUG>>>comment_post");
		comment_post = (ImageView) findViewById(R.id.comment_post);
		comment_post.setBackgroundResource(R.drawable.button_right_post_grey);
		comment_post.setOnClickListener(this);
		comment_edittext = (EditText) findViewById(R.id.comment_edittext);
		comment_edittext.setOnClickListener(this);
		comment_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The post button is grey while the field is empty and blue as soon as it holds at
				// least one character. Nothing else enables or disables it here.
				if (comment_edittext.getText().length() <= 0)
					comment_post.setBackgroundResource(R.drawable.button_right_post_grey);
				else
					comment_post.setBackgroundResource(R.drawable.button_right_post_blue_style);
			}
		});

		// The adapter has to exist before the next updateUI call, because updateUI uses
		// adapter.getCount() to choose between the header and footer backgrounds.
		adapter = new ActivityCommentAdapter(appEx, this,  activity_id, this);
        updateUI();
	
		listview = (ListView) findViewById(R.id.list);
		// Without a cached entry the list stays hidden until EVENT_RELOAD_ACTIVITYCOMMENT brings
		// data and makes it visible.
		if (activityObj != null)
		{
            updateActivityUI();
        }
        else
        {
            listview.setVisibility(View.GONE);
        }

		// The header and footer are added before setAdapter, so they always sit above and below
		// the comment rows.
		listview.addHeaderView(header);
		listview.addFooterView(footer);

		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
        
        reloadContent = true;
        
        TextView action_comment = (TextView) header.findViewById(R.id.action_comment);
        action_comment.setOnClickListener(this);
        
        // Callers can open this screen ready for typing, for example from a comment shortcut.
        if (showKeyboard)
        {
            Tools.showVirtualKeyboard(this, comment_edittext);
        }
        
    	new SplashActivity().callLotameCrowdControl("Activity", getResources());
    }

    /**
     * Fills the header with the avatar, the sentence with links for the poster, friends and
     * eatery, the time, the message and the photo. It returns early once done or while no entry is
     * known.
     */
    private void updateActivityUI()
    {
        if (activityUIDone || activityObj == null)
            return;

        activityUIDone = true;

        ImageView activity_avatar = (ImageView) header.findViewById(R.id.activity_avatar);

        LinkTextView user_name = (LinkTextView) header.findViewById(R.id.user_name);
        ImageView activity_icon = (ImageView) header.findViewById(R.id.activity_icon);
        TextView activity_time = (TextView) header.findViewById(R.id.activity_time);
        TextView activity_text = (TextView) header.findViewById(R.id.activity_text);
        ResizableImageView activity_image = (ResizableImageView) header.findViewById(R.id.activity_image);


        activity_avatar.setOnClickListener(this);

        AppLog.log("DEBUG>>>activity_image");
        Bitmap tmpBitmap = null;
        // An empty displayimage falls back to a drawable chosen by gender. Otherwise the cached
        // bitmap is used if present, or the image cache loads it into the view.
        if (!activityObj.displayimage.equals(""))
        {
            String image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
            tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
            if (tmpBitmap == null)
                appEx.getImageCache().loadImage(image_url, activity_avatar);
            else
                activity_avatar.setImageBitmap(tmpBitmap);
        }
        else
        {
            // Any gender value other than GENDER_ARR[0] gets the female default.
            activity_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[0]) ? R.drawable.default_male : R.drawable.default_female);
        }

        String text;
        // Type 2 is drawn as a check-in, with a different template when friends are tagged. Every
        // other type is drawn as a review, and isrecommended == 1 picks the recommendation wording
        // and red tick over the pencil.
        if (activityObj.activitytype == 2)
        {
            if (activityObj.friends == null)
            {
                text = appEx.getText(R.string.checkin_whocheckedin2).toString();
            }
            else
            {
                text = appEx.getText(R.string.checkin_whocheckedinwith2).toString();
            }

            activity_icon.setImageResource(R.drawable.icon_activity_checkin);
        }
        else
        {
            if (activityObj.isrecommended == 1)
            {
                text = appEx.getText(R.string.review_whorecommendsthis2).toString();
                activity_icon.setImageResource(R.drawable.tick_red);
            }
            else
            {
                text = appEx.getText(R.string.review_whowroteareview2).toString();
                activity_icon.setImageResource(R.drawable.pencil);
            }
        }


        // The offset is taken before the name is substituted, so it marks where the username
        // starts in the final text.
        int whoIndex = text.indexOf("WHO");
        text = text.replace("WHO", activityObj.username);

        AppLog.log("text::"+text);
        List<Link> links = new ArrayList<Link>();
        // Action 0 makes onLinkClicked open the poster's profile; onLinkClicked acts only on
        // actions 0 and 1.
        links.add(new Link(activityObj.member_id, activityObj.username, 0, whoIndex));

        if (activityObj.friends != null)
        {
            // FRIENDS is located after WHO has been replaced, so this offset already accounts for
            // the username's length.
            int friendsIndex = text.indexOf("FRIENDS");
            if (activityObj.friends.length == 1)
            {
                text = text.replace("FRIENDS", activityObj.friends[0]);

                links.add(new Link(activityObj.activity_id, activityObj.friends[0], 2, friendsIndex));
            }
            else
            {
                // Builds a readable list and records each name's offset inside it. For example,
                // friends A, B and C give "A, B and C": after A comes ", " because 1 != 2, after B
                // comes " and " because 2 == 2, and C gets nothing. With only A and B the result
                // is "A and B". Each link's offset is friendsIndex plus the length built so far.
                String replacetext = "";
                for (int z = 0; z < activityObj.friends.length; z++)
                {
                    links.add(new Link(activityObj.activity_id, activityObj.friends[z], 2, friendsIndex + replacetext.length()));
                    replacetext += activityObj.friends[z];
                    if (z+1 == activityObj.friends.length - 1)
                        replacetext += " and ";
                    else if (z < (activityObj.friends.length - 1))
                        replacetext += ", ";
                }

                text = text.replace("FRIENDS", replacetext);
            }
        }
        AppLog.log("text::"+text);
        // WHERE is searched after the other placeholders have been substituted, so its offset fits
        // the final text.
        int eateryIndex = text.indexOf("WHERE");
        text = text.replace("WHERE", activityObj.eatery_name);

        links.add(new Link(activityObj.eatery_id, activityObj.eatery_name, 1, eateryIndex));

        user_name.setText(text);
        user_name.setLinks(links, appEx.getResources().getColor(R.color.text_link), this);

        // The age is worked out from the entry date and the session's device-server time, not from
        // the device clock alone.
        activity_time.setText(Tools.getUpdatedXAgo(activityObj.date, MySession.getInstance().deviceServerDt));

        AppLog.log("Message :: "+activityObj.message);
        // An empty message hides the text view; message must be non-null here.
        if (activityObj.message.equalsIgnoreCase(""))
            activity_text.setVisibility(View.GONE);
        else
        {
            AppLog.log("activityObj.message !=null  ");
            activity_text.setVisibility(View.VISIBLE);
            activity_text.setText(activityObj.message);
        }

        if (!activityObj.image.equals(""))
        {
            activity_image.setVisibility(View.VISIBLE);
            String image_url = Tools.getFinalActivityImageURL(activityObj.image);
            tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
            if (tmpBitmap == null)
                appEx.getImageCache().loadImage(image_url, activity_image);
            else
                activity_image.setImageBitmap(tmpBitmap);
        }
        else
        {
            activity_image.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the title and the like/comment bar from the freshest cached entry. It is safe to
     * call before the entry exists, since everything sits inside the null check.
     */
    public void updateUI()
	{
		AppLog.log("DEBUG>>>updateUI");

		// A cache miss keeps the previous object, so a refresh never clears an entry that was
		// already shown.
		ActivityObj tmpactivityObj = ContentAPIManager.getInstance(appEx).getActivityObj(activity_id);
		if (tmpactivityObj != null)
			activityObj = tmpactivityObj;

		if (activityObj != null)
		{
            if (activityObj.activitytype == 0)
            {
                title_text.setText("Review");
            }
            else
            {
                title_text.setText("Check In");
            }

			header.findViewById(R.id.panel_like).setVisibility(View.VISIBLE);
	        TextView action_like = (TextView) header.findViewById(R.id.action_like);
	        TextView action_comment = (TextView) header.findViewById(R.id.action_comment);
	        header.findViewById(R.id.action_dot).setVisibility(View.VISIBLE);

	        // A liked entry shows pink "liked" text; otherwise grey "like". The entry is attached
	        // as the tag that onClickEvent reads back for the toggle request.
	        action_like.setTextColor(appEx.getResources().getColor(activityObj.liked ? R.color.text_pink : R.color.text_grey_dark));
            action_like.setText(activityObj.liked ? R.string.txt_liked : R.string.txt_like);
            action_like.setVisibility(View.VISIBLE);  
            // Setting the listener also makes the view clickable again after onClickEvent disabled
            // it while a like request was pending.
            action_like.setOnClickListener(this);
	        action_like.setTag(activityObj);
	        
		    action_comment.setVisibility(View.VISIBLE);
		    action_comment.setOnClickListener(this);
		    action_comment.setTag(activityObj);

		    // The right-hand counter panel appears only if at least one of the like or comment
		    // counts is nonzero; each count then shows or hides its own icon and text.
		    if (activityObj.likecounter == 0 && activityObj.commentcounter == 0)
		    {
		    	header.findViewById(R.id.panel_like_right).setVisibility(View.GONE);
		    }
		    else
		    {
		    	header.findViewById(R.id.panel_like_right).setVisibility(View.VISIBLE);
		    }

		    if (activityObj.likecounter == 0)
		    {
		    	header.findViewById(R.id.like_icon).setVisibility(View.GONE);
		    	header.findViewById(R.id.like_text).setVisibility(View.GONE);
		    }
		    else
		    {
		    	ImageView like_icon = (ImageView) header.findViewById(R.id.like_icon);
		    	like_icon.setVisibility(View.VISIBLE);
		        TextView like_text = (TextView) header.findViewById(R.id.like_text);
		        like_icon.setImageResource(activityObj.liked ? R.drawable.icon_like_c : R.drawable.icon_like);
		    	like_icon.setOnClickListener(this);
		    	like_text.setOnClickListener(this);
		        like_text.setVisibility(View.VISIBLE);    	
		        like_text.setText(""+activityObj.likecounter);    	
		    }

		    if (activityObj.commentcounter == 0)
		    {
		    	
		    	header.findViewById(R.id.comment_icon).setVisibility(View.GONE);
		    	header.findViewById(R.id.comment_text).setVisibility(View.GONE);
		    }
		    else
		    {
		    	header.findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
		        TextView comment_text = (TextView) header.findViewById(R.id.comment_text);
		        comment_text.setVisibility(View.VISIBLE);    	
		        comment_text.setText(""+activityObj.commentcounter);    	
		    }

		    // With no comment rows, the bottom background sits in the header; once rows exist it
		    // moves to the footer, below the last comment.
		    if (adapter.getCount()==0)
		    {
		    	header.findViewById(R.id.panel_bottom_background).setVisibility(View.VISIBLE);
		    	footer.findViewById(R.id.panel_bottom_background).setVisibility(View.GONE);
		    	header.findViewById(R.id.panel_like_bottom).setVisibility(View.GONE);
		    }
		    else
		    {
		    	header.findViewById(R.id.panel_bottom_background).setVisibility(View.GONE);
		    	footer.findViewById(R.id.panel_bottom_background).setVisibility(View.VISIBLE);
		    	header.findViewById(R.id.panel_like_bottom).setVisibility(View.VISIBLE);
		    }
		    AppLog.log("DEBUG>>>updateUI>>END");    	
		}

	}
	
	/**
	 * Locks the post button until EVENT_POSTCOMMENT_STATUS or EVENT_HTTP_EXCEPTION unlocks it,
	 * which stops double posting. The comment is sent against the entry's own activity and member
	 * ids.
	 */
	private void sendComment(String comment)
	{
		findViewById(R.id.comment_post).setClickable(false);
		Intent intent = new Intent("EVENT_START_WRITE_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		MemberAPIManager.getInstance(appEx).sendPostActivityCommentRequest(activityObj.activity_id, activityObj.member_id, comment);
	}
	
	/**
	 * Colours action_comment blue while the keyboard is up and dark grey otherwise. It is called
	 * on every layout pass, not only when the state changes.
	 */
	public void onKeyboardStatusChanged()
	{
		if (!keyboardVisibleFlag)
	    {
	        TextView action_comment = (TextView) header.findViewById(R.id.action_comment);
	        action_comment.setTextColor(appEx.getResources().getColor(R.color.text_grey_dark));
	    }
	    else
	    {
	        TextView action_comment = (TextView) header.findViewById(R.id.action_comment);
    		action_comment.setTextColor(appEx.getResources().getColor(R.color.text_blue));
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		Tools.hideVirtualKeyboard(this);
		// When opened from a notification there may be no screen underneath, so the main screen is
		// brought forward with CLEAR_TOP and SINGLE_TOP before this one finishes.
		if(getIntent().getBooleanExtra("notification", false)){
			Intent mainActivity = new Intent(this, MainFragmentActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainActivity);
		}
		finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	
	}

	/**
	 * Guest users trying to comment, post, like or open the comment action get the member-only
	 * dialog and nothing else happens.
	 */
	@Override
	public void onClickEvent(View v) {
		switch (v.getId())
		{
		
	    case R.id.btn_left:
	          onBackPressed();
	          break;
		case R.id.comment_panel:
		case R.id.comment_edittext:

			if (!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
				return;
			}

			Tools.showVirtualKeyboard(this, comment_edittext);
			break;
		case R.id.comment_post:
			if (!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
				return;
			}

			// A blank field shows the no-comment dialog rather than sending anything.
			String comment = comment_edittext.getText().toString();
			if (comment != null && !(comment.equals(""))) {
				sendComment(comment);
			} else {
				showAlertDialog(getText(R.string.dialog_nocomment).toString());
			}

			break;
		case R.id.comment_avatar:
        case R.id.comment_name:
			// The member id and username come from keyed tags on the tapped row view. The member
			// id tag must be an Integer, because unboxing a missing tag throws.
			int member_id = (Integer)v.getTag(R.id.member_id);
			String username = (String)v.getTag(R.id.username);
            Intent intent;

			if (member_id == MySession.getInstance().member_id)
			{
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_detail_style);
			}
			else
            {
				intent = new Intent(this, UserProfileActivity.class);
	            intent.putExtra("member_id", member_id);
	            intent.putExtra("username", username);
            }
            startActivity(intent);
            break;
		case R.id.comment_delete:
			// The comment id tag must be a Long. Deletion waits for the confirm choice in the
			// option dialog.
			long comment_id = (Long)v.getTag(R.id.comment_id);
			showOptionDialog(comment_id);
            break;
		case R.id.loadmore_panel:
			Intent intent1 = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent1);
			// Loads the next page after the last comment the adapter already holds.
			ContentAPIManager.getInstance(appEx).sendActivityCommentList(activity_id, adapter.getLastCommentId());
            break;
        case R.id.activity_avatar:
            if (activityObj.member_id == MySession.getInstance().member_id)
            {
                intent = new Intent(this, MyProfileActivity.class);
                intent.putExtra("btn_left", R.drawable.button_left_activity_detail_style);
            }
            else
            {
                intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("btn_left", R.drawable.button_left_activity_detail_style);
                intent.putExtra("member_id", activityObj.member_id);
                intent.putExtra("username", activityObj.username);
            }

            startActivity(intent);
        	break;
        case R.id.like_icon:
        case R.id.like_text:
            intent = new Intent(this, LikedFoodiesActivity.class);
            intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
            startActivity(intent);
        	
        	break;
		case R.id.action_like:
			if (!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
				return;
			}
			// The like label is made unclickable and dimmed at once so it shows that a request is
			// pending. updateUI makes it clickable again after a successful response.
			v.setClickable(false);
			ActivityObj activityObj = (ActivityObj) v.getTag();
			TextView like_text = (TextView) v;
			// This local activityObj is the tagged entry from updateUI, not the field, though both
			// refer to the same cached entry.
			like_text.setTextColor(getResources().getColor(activityObj.liked ? R.color.text_pink_light : R.color.text_grey_light));
	    	Intent intent2 = new Intent("EVENT_START_PROGRESSBAR");
        	appEx.sendBroadcast(intent2);
			// Sends the opposite of the current state: 0 to unlike when liked, 1 to like
			// otherwise.
			MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj.activity_id, activityObj.liked ? (byte) 0 : (byte) 1);
        	break;
		case R.id.action_comment:
			if (!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
				return;
			}
			// Toggles the keyboard using the state the layout listener last detected.
			if (keyboardVisibleFlag)
				Tools.hideVirtualKeyboard(this);
			else
				Tools.showVirtualKeyboard(this, comment_edittext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResumeEx() {
		try
		{
			// Six filters are registered for the one receiver; the single unregisterReceiver call
			// in onPauseEx removes them all.
			registerReceiver(receiver,  new IntentFilter("EVENT_START_PROGRESSBAR"));
			registerReceiver(receiver,  new IntentFilter("EVENT_HTTP_EXCEPTION"));
			registerReceiver(receiver,  new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
			registerReceiver(receiver,  new IntentFilter("EVENT_POSTCOMMENT_STATUS"));
			registerReceiver(receiver,  new IntentFilter("EVENT_RELOAD_ACTIVITYCOMMENT"));
			registerReceiver(receiver,  new IntentFilter("EVENT_DELETECOMMAND_STATUS"));

			// Reloads on the first resume, and again whenever the login state differs from what it
			// was when this screen was created, for example after logging in from the member-only
			// dialog.
			if (reloadContent || MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated)
			{
				reloadContent = false;
				Intent intent3 = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent3);
				ContentAPIManager.getInstance(appEx).sendActivityCommentList(activity_id, adapter.getLastCommentId());
			}

	        // Logged-in users type directly into a multi-line, sentence-capitalised field. Guests
	        // get TYPE_NULL, so no keyboard opens, and their taps on the field or panel go to
	        // onClickEvent, which shows the member-only dialog.
	        if (MySession.getInstance().isUserLogon())
	        {
            	comment_edittext.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            	
            	findViewById(R.id.comment_panel).setOnClickListener(null);
            	findViewById(R.id.comment_panel).setClickable(false);

            	comment_edittext.setClickable(false);
            	comment_edittext.setOnClickListener(null);
	        }
	        else
	        {
            	comment_edittext.setInputType(InputType.TYPE_NULL);

            	findViewById(R.id.comment_panel).setOnClickListener(this);
            	findViewById(R.id.comment_panel).setClickable(true);

            	comment_edittext.setClickable(true);
            	comment_edittext.setOnClickListener(this);
	        }
            // Redraws the rows so any login-dependent row state matches the new session.
            adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Detaches the adapter from the list before dropping the reference.
	 */
	@Override
	public void onDestroyEx()
	{
        listview.setAdapter(null);
		adapter  = null;
	}

	@Override
	public void onPauseEx() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Action 0 opens a profile: the user's own profile when the id matches the session member,
	 * otherwise the other user's profile with id and name. Action 1 opens the eatery's location
	 * screen. Other actions do nothing.
	 */
	@Override
	public void onLinkClicked(long id, String clickText, int action)
	{
		if (action == 0)
		{
			int member_id = (int) id;
			String username = clickText;

			Intent intent;

			if (member_id == MySession.getInstance().member_id)
			{
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_detail_style);
			}
			else
			{
				intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_detail_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}

			startActivity(intent);
		}
		else if (action == 1)
		{
			long eatery_id = id;

			Intent intent = new Intent(this, LocationDetail.class);
			intent.putExtra("btn_left", R.drawable.button_left_activity_detail_style);
			intent.putExtra("eatery_id", eatery_id);

			startActivity(intent);
		}
	}
	
	/**
	 * The follow-up work (hiding the keyboard, refreshing, reloading the list from -1 instead of
	 * the last comment id, clearing the field and re-enabling posting) runs only from the OK
	 * button. Neither touching outside the dialog nor the back key dismisses it.
	 */
	private void sendCommentSuccess(){
		// A fixed title and message confirm the new comment.
		AlertDialog alertDialog = new AlertDialog.Builder(ActivityDetail.this).create();
		alertDialog.setTitle(getText(R.string.dialog_title_newcomment));
		alertDialog.setMessage(getText(R.string.dialog_newcomment_success));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Tools.hideVirtualKeyboard(ActivityDetail.this);
            	adapter.setDataSet(true);
            	updateUI();
		    	Intent intent = new Intent("EVENT_START_PROGRESSBAR");
	        	appEx.sendBroadcast(intent);
	            ContentAPIManager.getInstance(appEx).sendActivityCommentList(activity_id, -1);
	            
	            comment_edittext.setText("");
	            findViewById(R.id.comment_post).setClickable(true);
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		
	}
	
	/**
	 * Offers Delete Comment and Cancel in a custom-row list dialog. Only index 0 sends the delete
	 * request, whose result arrives as EVENT_DELETECOMMAND_STATUS; both choices dismiss the
	 * dialog.
	 */
	private void showOptionDialog(final long comment_id)
	{
        // setup the alert builder
        final String[] items = {"Delete Comment", "Cancel"};
        // This local adapter shadows the comment adapter field only inside this method.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_selection, items) {
            // One holder field is shared by all rows, but each getView call reassigns it from the
            // inflated or recycled view before using it.
            ViewHolder holder;

            class ViewHolder {
                TextView title;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.dialog_selection, null);

                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(items[position]);

                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	// activityObj here is the field, so the delete targets the entry currently shown.
            	if (item == 0)
            	{
            		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
                	appEx.sendBroadcast(intent);
            		MemberAPIManager.getInstance(appEx).sendDeleteActivityCommentRequest(activityObj.activity_id, comment_id);
            	}
                dialog.dismiss();
            }
        });
        builder.show();
	}
}
