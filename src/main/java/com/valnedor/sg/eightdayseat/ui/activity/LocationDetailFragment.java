/*
 * Shows the detail screen for one eatery, chosen by the "eatery_id" argument: header facts, an
 * image slider, opening hours, a crowd meter, a map thumbnail, a celebrity panel, an editorial
 * review, up to two user reviews and up to two activities. Data is read from the ContentAPIManager
 * cache. refresh() asks that manager to fetch again, and the results come back as broadcasts. The
 * receiver handles them by re-reading the cache and redrawing the affected section. onResumeEx
 * registers that receiver and starts a one-minute timer that redraws reviews, and onPauseEx undoes
 * both. Clicks reach onClickEvent, which switches on view id and reads its data from tags set
 * while rows are built.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velneria.valnedor.adapter.LocationImageSliderAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.valnedor.object.EateryReviewObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.CirclePageIndicator;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;
import com.valnedor.sg.eightdayseat.ui.custom.PageIndicator;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views register this fragment as their click listener, and onClickEvent overrides the base-class
 * hook to switch on view id. Implementing LinkAdapter lets each LinkTextView built for reviews and
 * activities report name taps to onLinkClicked.
 */
public class LocationDetailFragment extends BaseFragment implements LinkAdapter{
	private ScrollView scrollView = null;
	/**
	 * Key for every cache lookup and for the bucket and favourite membership checks. It is read
	 * from the arguments in initView and falls back to 0 when the argument is absent.
	 */
	private long eatery_id=0;
	
	/**
	 * Cached detail for eatery_id, or null until the first load lands. updateUI and several
	 * receiver branches re-read it from ContentAPIManager. Most click handlers dereference it
	 * without a null check.
	 */
	private EateryDetailObj eateryObj=null;
	
	private TextView eatery_name= null;
	private TextView eatery_address= null;
	private TextView eatery_foodtype= null;
	private TextView eatery_recommendations_value= null;
	private TextView eatery_recommendations= null;
	private TextView title_distance= null;
	private ImageView img_i_icon= null;
	private TextView txt_opening_hr= null;
	private TextView txt_opening_hr2= null;
	private ImageView mapthumbnail= null;
	private RelativeLayout panel_share= null;
	private SeekBar img_slider_bar= null;
	private RelativeLayout panel_share_fb= null;
	private RelativeLayout panel_share_tw= null;
	private RelativeLayout panel_share_sms= null;
	private RelativeLayout panel_share_email= null;
	private RelativeLayout panel_share_8days= null;
	private RelativeLayout panel_share_cancel= null;
	private RelativeLayout layout_see_review= null;
	private RelativeLayout layout_see_activity= null;
	private ImageView icon_bucket = null;
	private ImageView icon_favourite = null;
	private TextView txt_crowd_meter_timer= null;
	
	/**
	 * Temporary PNG written for the e-mail share. The field keeps its value between shares and is
	 * deleted by share_cancel.
	 */
	private File fileAttachment = null;
	
	boolean ispicks=false;
	
	LocationImageSliderAdapter imgAdapter;
	ViewPager img_slider;
	PageIndicator mIndicator;
	/**
	 * Maps food type id to display name for getFoodTypeStr. It is filled in initView before the
	 * first updateUI call uses it.
	 */
	private Map<Integer, String> foodtypeMap=null;
	
	/**
	 * Created in onResumeEx and cancelled and nulled in onPauseEx, so at most one review-refresh
	 * timer runs while the fragment is visible.
	 */
	private Timer myTimer = null;
    private MyTimerTask myTimerTask = null;
	/**
	 * Global layout listener that grows the slider until the current image fits. It clears itself
	 * to null once no more growth is needed.
	 */
	ViewPagerContentWrapper vpwrapper; 
	/**
	 * Background resource for the left header button. The caller can pass it as "btn_left", and
	 * the default is the back style.
	 */
	private int leftBtnId=0;
	
	/**
	 * Makes the open-screen tracking call in updateUI fire once per fragment instance, although
	 * updateUI runs again after every reload.
	 */
	boolean hasTrack = false;

	/**
	 * One receiver instance is registered once per action in onResumeEx and dispatches on the
	 * action string. Receivers registered this way run on the main thread, so each branch may
	 * touch views directly.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A failed HTTP call only hides the spinner, and the screen keeps whatever it last
			// drew.
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
			}else if(intent.getAction().equals("EVENT_START_LOCATION_PROGRESSBAR")){
				startProgressBar();
			}else if(intent.getAction().equals("EVENT_RELOAD_EATERYDETAIL")){
				stopProgressBar();
				// The fresh detail is now in the manager's cache, so it is re-read before
				// redrawing. updateUI reads it once more itself.
				eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
				updateUI();
			}else if(intent.getAction().equals("EVENT_USERSTATUSCHANGED")){
				updateUserRelatedUI();
			}else if(intent.getAction().equals("EVENT_MYBUCKET_STATUS")){
				// Ends the pending bucket request started in onClickEvent. It stops the spinner
				// set there as the icon background, removes it, re-enables the button that was
				// disabled to block double sends, and redraws both icons from the session lists.
				AnimationDrawable anim = (AnimationDrawable)icon_bucket.getBackground();
				anim.stop();
				icon_bucket.setBackgroundDrawable(null);
				mainView.findViewById(R.id.bucket_button).setClickable(true);
				updateUserRelatedUI();
				
				// DATA_STATUS 0 means success. Any other value, including the -1 used when the
				// extra is missing, shows the server's description in an alert.
				int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
				AppLog.log("loginStatus::"+loginStatus);
				if(loginStatus!=0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}else{
					// DATA_ACTION echoes the value sent by the bucket click: 1 when the eatery was
					// not yet listed. Only that case is tracked.
					short action = intent.getShortExtra("DATA_ACTION", (short)-1);
					AppLog.log("action::"+action);
					if(action==1){
						TrackingHelper.getInstance(appEx).track(10, eateryObj.eatery_name);
					}
				}
			}else if(intent.getAction().equals("EVENT_MYFAV_STATUS")){
				// Same sequence as the bucket branch, applied to the favourite icon and button
				// with its own tracking id.
				AnimationDrawable anim = (AnimationDrawable)icon_favourite.getBackground();
				anim.stop();
				icon_favourite.setBackgroundDrawable(null);
				mainView.findViewById(R.id.favourite_button).setClickable(true);
				updateUserRelatedUI();
				
				// Success is DATA_STATUS 0. Otherwise the alert shows DATA_STATUSDESC, and only a
				// successful action 1 is tracked.
				int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
				AppLog.log("loginStatus::"+loginStatus);
				if(loginStatus!=0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}else{
					short action = intent.getShortExtra("DATA_ACTION", (short)-1);
					AppLog.log("action::"+action);
					if(action==1){
						TrackingHelper.getInstance(appEx).track(11, eateryObj.eatery_name);
					}
				}
			}else if(intent.getAction().equals("EVENT_RELOAD_EATERYREVIEWS")){
				// Only the user-review section is redrawn. The rest of the screen is left as it
				// is.
				stopProgressBar();
				setUserReviews();
			}else if(intent.getAction().equals("EVENT_STOP_PROGRESSBAR")){
				stopProgressBar();
			}else if(intent.getAction().equals("EVENT_DELETEREVIEW_STATUS")){
				// After a review is deleted, the whole detail is fetched again, so counts and the
				// review list come from the server.
				stopProgressBar();
				refresh();
			}else if(intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS")){
				stopProgressBar();
				// Reply to the like request sent from an activity row. On success the detail is
				// re-read and only the activity rows are rebuilt, which also replaces the like
				// label that was disabled during the request.
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				if(likedStatus!=0){
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}else{
					intent.getLongExtra("DATA_ACTIVITY_ID", -1L);
					eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
					updateActivityUI();
				}
			}
		}
	};

	/**
	 * Inflated without a parent, so the root's XML layout parameters are not resolved against the
	 * container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_location_detail, null);
	}
	
	/**
	 * View lookups need getView(), which is available here and not during construction, so all
	 * wiring is deferred to initView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();	
	}
	
	
	/**
	 * Binds every view field, attaches click listeners and loads the food type map, then draws the
	 * first state with updateUI. The arguments bundle must be set, because it is read without a
	 * null check.
	 */
	public  void initView() {
		mainView = getView();
	    
   		Bundle args = getArguments();
   		eatery_id = args.getLong("eatery_id",0);
   		// This may be null if nothing is cached yet. updateUI tolerates that, and onResumeEx then
   		// triggers a fetch.
   		eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
   		
   		leftBtnId = args.getInt("btn_left", R.drawable.button_left_back_style);
   		
   		ImageView btn_left = (ImageView) mainView.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);
		
		ImageView btn_right = (ImageView) mainView.findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_share_style);
		btn_right.setOnClickListener(this);
	
		img_slider = (ViewPager)  mainView.findViewById(R.id.panel_image_slider);
		mIndicator = (CirclePageIndicator)mainView.findViewById(R.id.indicator);
		// Keeps one page on each side of the current image built, which limits how many slider
		// bitmaps are held at once.
		img_slider.setOffscreenPageLimit(1);
		
		mainView.findViewById(R.id.panel_eatery_detail).setOnClickListener(this);
		
		scrollView = (ScrollView)mainView.findViewById(R.id.scrollview);
			
		panel_share= (RelativeLayout)mainView.findViewById(R.id.panel_share);
			
			
		eatery_name = (TextView)mainView.findViewById(R.id.eatery_name);
		eatery_address = (TextView)mainView.findViewById(R.id.eatery_address);	
		eatery_foodtype = (TextView)mainView.findViewById(R.id.eatery_foodtype);
		
		eatery_recommendations_value = (TextView)mainView.findViewById(R.id.eatery_recommendations_value);
		eatery_recommendations = (TextView)mainView.findViewById(R.id.eatery_recommendations);
		title_distance = (TextView)mainView.findViewById(R.id.title_distance);
		
		img_i_icon = (ImageView)mainView.findViewById(R.id.img_i_icon);
		img_i_icon.setOnClickListener(this);
		txt_opening_hr = (TextView)mainView.findViewById(R.id.txt_opening_hr);
		txt_opening_hr2 = (TextView)mainView.findViewById(R.id.txt_opening_hr_two);
		mapthumbnail = (ImageView)mainView.findViewById(R.id.img_thumbnail);
		mapthumbnail.setOnClickListener(this);
		
		txt_crowd_meter_timer= (TextView)mainView.findViewById(R.id.txt_crowd_meter_timer);
		img_slider_bar = (SeekBar)mainView.findViewById(R.id.img_slider_bar);
		// Consuming every touch makes the crowd meter bar display-only, so its progress changes
		// only from code.
		img_slider_bar.setOnTouchListener(new View.OnTouchListener() {
			 
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            return true; 
	        }
	    });
			
		// Must run before updateUI, since getFoodTypeStr looks names up in this map.
		foodtypeMap = Shared.getInstance().getFoodTypeMap(appEx);
			
			
		panel_share_fb= (RelativeLayout)mainView.findViewById(R.id.share_facebook);
		panel_share_fb.setOnClickListener(this);
		panel_share_tw= (RelativeLayout)mainView.findViewById(R.id.share_twitter);
		panel_share_tw.setOnClickListener(this);
			
		panel_share_sms= (RelativeLayout)mainView.findViewById(R.id.share_sms);
		panel_share_sms.setOnClickListener(this);
			
		panel_share_email= (RelativeLayout)mainView.findViewById(R.id.share_email);
		panel_share_email.setOnClickListener(this);
			
		panel_share_8days= (RelativeLayout)mainView.findViewById(R.id.share_8days);
		panel_share_8days.setOnClickListener(this);
			
		panel_share_cancel= (RelativeLayout)mainView.findViewById(R.id.share_cancel);
		panel_share_cancel.setOnClickListener(this);
			
		layout_see_review= (RelativeLayout)mainView.findViewById(R.id.layout_see_review);
		layout_see_review.setOnClickListener(this);
		
		layout_see_activity= (RelativeLayout)mainView.findViewById(R.id.layout_see_activity);
		layout_see_activity.setOnClickListener(this);
		
		mainView.findViewById(R.id.layout_make_reservation).setOnClickListener(this);
		mainView.findViewById(R.id.checkin_button).setOnClickListener(this);
		mainView.findViewById(R.id.bucket_button).setOnClickListener(this);
		mainView.findViewById(R.id.favourite_button).setOnClickListener(this);
			
		icon_bucket = (ImageView)mainView.findViewById(R.id.bucket_icon);
		icon_favourite = (ImageView)mainView.findViewById(R.id.favourite_icon);
		
		mainView.findViewById(R.id.layout_write_review).setOnClickListener(this);
		
		
		// Runs last so every field it touches has been bound.
		updateUI();
		
	}
	
	/**
	 * Rebuilds the celebrity panel as one collapsed row with a strip of avatars and a down arrow
	 * that calls expandCelebPanel. Each avatar is inserted at index 0, so the strip shows celebs
	 * in reverse order: [A, B, C] shows C, B, A. It relies on eateryObj being non-null.
	 */
	private void collapseCelebPanel(){
		LinearLayout panel_celeb = (LinearLayout)mainView.findViewById(R.id.panel_celeb);
		panel_celeb.removeAllViews();
		RelativeLayout panel_celeb_collapse = (RelativeLayout) LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_collapse,panel_celeb, false);
		panel_celeb.addView(panel_celeb_collapse);
		panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setOnClickListener(this);
		LinearLayout panel_celeb_avatar = (LinearLayout)panel_celeb_collapse.findViewById(R.id.panel_celeb_avatar);
		
		if(eateryObj.celebs!=null){
			for(int i=0;i<eateryObj.celebs.length;i++){
				// The lookup can return null. The avatar view is still added but gets no image,
				// tag or click handler.
				CelebObj celebObj = Shared.getInstance().getCelebObj(appEx, eateryObj.celebs[i].celeb_id);
				ImageView imageView = (ImageView) LayoutInflater.from(appEx).inflate(R.layout.celeb,panel_celeb_avatar, false);
				panel_celeb_avatar.addView(imageView,0);
				if(celebObj!=null && celebObj.image_url!=null && !celebObj.image_url.equals("")){
    				    
					// A cached bitmap is shown at once. Otherwise the image cache loads it into
					// the view asynchronously.
					String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					if(tmpBitmap==null){
						appEx.getImageCache().loadImage(image_url, imageView);
					}else{
						imageView.setImageBitmap(tmpBitmap);
					}
					
				}
				if(celebObj!=null){
					imageView.setTag(R.id.celeb_obj,celebObj);
					imageView.setOnClickListener(this);
				}
			}
		}
	}
	
	/**
	 * Replaces the collapsed row with one expanded row per celebrity, in array order, each showing
	 * name, quote and avatar. Name and avatar carry the CelebObj tag used by the profile click.
	 * Only the first row keeps its up arrow, so three celebs still show a single collapse control.
	 */
	private void expandCelebPanel(){
		LinearLayout panel_celeb = (LinearLayout)mainView.findViewById(R.id.panel_celeb);
		panel_celeb.removeAllViews();
		if(eateryObj.celebs!=null){
			for(int i=0;i<eateryObj.celebs.length;i++){
				CelebObj celebObj = Shared.getInstance().getCelebObj(appEx, eateryObj.celebs[i].celeb_id);
				RelativeLayout panel_celeb_expand = (RelativeLayout) LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_expand,panel_celeb, false);
				TextView celeb_name = (TextView)panel_celeb_expand.findViewById(R.id.celeb_name);
				if(celebObj!=null)
					celeb_name.setText(celebObj.name);
				TextView celeb_quote = (TextView)panel_celeb_expand.findViewById(R.id.celeb_quote);
				celeb_quote.setText(eateryObj.celebs[i].celeb_quote);
				ImageView imageView = (ImageView)panel_celeb_expand.findViewById(R.id.celeb_avatar);
				if(celebObj!=null && celebObj.image_url!=null && !celebObj.image_url.equals("")){
    				    
					String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					if(tmpBitmap==null){
						appEx.getImageCache().loadImage(image_url, imageView);
					}else{
						imageView.setImageBitmap(tmpBitmap);
					}
					
				}
				if(celebObj!=null){
					imageView.setTag(R.id.celeb_obj,celebObj);
					imageView.setOnClickListener(this);
					celeb_name.setTag(R.id.celeb_obj,celebObj);
					celeb_name.setOnClickListener(this);
				}
				panel_celeb_expand.findViewById(R.id.celeb_arrowup).setOnClickListener(this);
				
				if(i!=0){
					panel_celeb_expand.findViewById(R.id.celeb_arrowup).setVisibility(View.GONE);
				}
				panel_celeb.addView(panel_celeb_expand);
			}
		}
		
	}
	
	/**
	 * Redraws everything that comes from the eatery detail. When the cache has no entry, the
	 * header views keep their previous content, while activities, user-related icons and reviews
	 * are still refreshed from their own sources.
	 */
	private void updateUI() {
		
		eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
		// Tracking id 9 is sent the first time a detail is available, and hasTrack blocks it on
		// later reloads.
		if(eateryObj!=null){
			/*send tracking */
    		if(!hasTrack){
    			hasTrack = true;
    			TrackingHelper.getInstance(appEx).track(9, eateryObj.eatery_name);
    		}
    		
			// The reservation row is hidden on every draw.
			mainView.findViewById(R.id.layout_make_reservation).setVisibility(View.GONE);
			// Without celebrities the panel is hidden and the detail panel uses the plain white
			// background. With them the panel starts collapsed, and the detail panel switches to
			// the "top" variant of that background.
			if(eateryObj.celebs == null){
				mainView.findViewById(R.id.panel_celeb).setVisibility(View.GONE);
				mainView.findViewById(R.id.panel_eatery_detail).setBackgroundResource(R.drawable.panel_bg_white_style);
			}else{
				mainView.findViewById(R.id.panel_celeb).setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.panel_eatery_detail).setBackgroundResource(R.drawable.panel_bg_white_top_style);
				collapseCelebPanel();
			}
			
			eatery_name.setText(eateryObj.eatery_name);
			eatery_address.setText(eateryObj.address);	
			eatery_foodtype.setText(getFoodTypeStr(eateryObj.foodtypes));
			
			
			eatery_recommendations_value.setText(""+eateryObj.recommendations);
		    // Counts of 0 and 1 both take the singular label, for example "0 Recommendation" and
		    // "1 Recommendation".
		    eatery_recommendations.setText((eateryObj.recommendations<=1 ?"Recommendation":"Recommendations"));
		    
		    
		    String distance = Tools.formatDistance(eateryObj.distance);
		    // The distance row is shown only when Tools.formatDistance yields a non-empty string.
		    if(distance!=null && !distance.equals("")){
		    	mainView.findViewById(R.id.panel_distance).setVisibility(View.VISIBLE);
		    	title_distance.setText(distance+" away");
		    }else{
		    	mainView.findViewById(R.id.panel_distance).setVisibility(View.GONE);
		    }
	    	
		    
		    // The adapter is built only on the first draw that has data. Later reloads keep the
		    // same slider pages.
		    if(imgAdapter==null){
		    	imgAdapter = new LocationImageSliderAdapter(appEx, eateryObj,this);
		    	
		    	img_slider.setAdapter(imgAdapter);
			    img_slider.setOffscreenPageLimit(1);
			    img_slider.setCurrentItem(0, true);
			    
			    vpwrapper = new ViewPagerContentWrapper();
			    // The listener grows the slider until the current page's image fits, then removes
			    // itself.
			    img_slider.getViewTreeObserver().addOnGlobalLayoutListener(vpwrapper);
			    
			    // With exactly one page the dot indicator is hidden. Otherwise it is bound to the
			    // pager.
			    if(imgAdapter.getCount()==1){
			    	mainView.findViewById(R.id.indicator).setVisibility(View.GONE);
			    }else{
			    	mainView.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			    	mIndicator.setViewPager(img_slider);
			    }
			    
		    }
		    
		    
		    // A null or empty hours string counts as closed for today.
		    if(eateryObj.todayopeninghours==null || eateryObj.todayopeninghours.equals("")){
				txt_opening_hr.setText("CLOSED");
				txt_opening_hr2.setText("");
			}else{
				txt_opening_hr.setText("OPEN");
				txt_opening_hr2.setText(eateryObj.todayopeninghours+"");
			}
			// Progress is raised to at least 5 so the bar is never empty, but the colour uses the
			// raw value. For example 3 shows progress 5 in green, 0 shows progress 5 with the
			// transparent drawable, 60 is orange and 80 is red.
			img_slider_bar.setProgress(eateryObj.crowdmeter<5 ?5 : eateryObj.crowdmeter);
			if(eateryObj.crowdmeter>75){
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_red_style));
			}else if(eateryObj.crowdmeter>50){
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_orange_style));
			}else if(eateryObj.crowdmeter>25){
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_yellow_style));
			}else if(eateryObj.crowdmeter>0){
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_green_style));
			}else{
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_transparent_style));
			}
			
			// The "updated ago" text is set only for a non-negative reading with a date. Otherwise
			// the view keeps any earlier text.
			if(eateryObj.crowdmeter>=0 && eateryObj.crowdmeter_date!=null && !eateryObj.crowdmeter_date.equals("")){
				txt_crowd_meter_timer.setText(Tools.getUpdatedXAgo(eateryObj.crowdmeter_date,MySession.getInstance().deviceServerDt));
			}
			
			String mapurl = eateryObj.mapurl;
			// When the detail has no map URL, a static map request centred on the coordinates,
			// with one marker, is built. That URL is then used as the image cache key.
			if(mapurl==null || mapurl.equals(""))
				mapurl = "http://maps.googleapis.com/maps/api/staticmap?center="+eateryObj.latitude+","+eateryObj.longitude+"&zoom=13\u00a7&size=200x200&maptype=roadmap&markers=color:red|label:A|"+eateryObj.latitude+","+eateryObj.longitude+"&sensor=false";
			
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(mapurl);
			if(tmpBitmap==null){
				appEx.getImageCache().loadImage(mapurl, mapthumbnail,null,(short)0,0, 0);
			}else{
				mapthumbnail.setImageBitmap(tmpBitmap);
			}

			// Shows the editorial review as a single clickable row when its text is non-empty, and
			// hides the list otherwise.
			LinearLayout list_reviews = (LinearLayout)mainView.findViewById(R.id.list_reviews);
			if(eateryObj.review_text!=null && !eateryObj.review_text.equals("")){
				list_reviews.removeAllViews();
				RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(appEx).inflate(R.layout.row_location_review_8days, null);
				convertView.findViewById(R.id.row_8daysreview_panel).setOnClickListener(this);
				TextView review_text = (TextView) convertView.findViewById(R.id.review_text);
				review_text.setText(eateryObj.review_text);
				list_reviews.addView(convertView);
				list_reviews.setVisibility(View.VISIBLE);
			}else{
				list_reviews.setVisibility(View.GONE);
			}
		}
		updateActivityUI();
		updateUserRelatedUI();
		setUserReviews();
	}
	
	/**
	 * Rebuilds the user-review list. When the manager has reviews, the first two replace the
	 * contents of eateryObj.reviews in place, because reviewsList aliases that list. Otherwise the
	 * reviews already on the detail object are shown. A null list shows the write-review prompt
	 * and the "no review" text. MyTimerTask calls this every minute, so the relative times are
	 * recomputed.
	 */
	private void setUserReviews() {
		LinearLayout list_reviews = (LinearLayout)mainView.findViewById(R.id.list_userreviews);

		List<EateryReviewObj> reviewsList=null;
		
		if(eateryObj!=null)
			reviewsList = eateryObj.reviews;
		
		List<EateryReviewObj> contentList = ContentAPIManager.getInstance(appEx).getEateryReviews(eatery_id);
		if(contentList!=null && contentList.size()>0){
			
			if(reviewsList != null){
				/*clear the old list*/
				reviewsList.clear();
			}else{
				// When there is no detail object, a new list holds the manager's reviews, and
				// nothing outside this method keeps it.
				reviewsList = new LinkedList<EateryReviewObj>();
			}
			
			int maxsize = 2;
			// Caps the list at two. A single cached review gives maxsize 1.
			if(contentList.size()<2)
				maxsize = contentList.size();
			
			
			for(int i=0;i<maxsize;i++){
				reviewsList.add(contentList.get(i));
			}
			
		}
		
		list_reviews.removeAllViews();
		
		if(reviewsList!=null){
			
			
			for(int i=0;i<reviewsList.size();i++){
    			EateryReviewObj reviewObj = reviewsList.get(i);
    			RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(appEx).inflate(R.layout.row_location_review_user, null);
    			
    			LinkTextView review_name = (LinkTextView) convertView.findViewById(R.id.review_name);
    			ImageView review_avatar = (ImageView) convertView.findViewById(R.id.review_avatar);
    			TextView review_time = (TextView) convertView.findViewById(R.id.review_time);
    			TextView review_text = (TextView) convertView.findViewById(R.id.review_text);
    			
    			
    			// The delete icon carries the review under the R.id.activity tag key, which the
    			// review_delete click reads back.
    			ImageView review_delete = (ImageView) convertView.findViewById(R.id.review_delete);
    			review_delete.setOnClickListener(this);
    			review_delete.setTag(R.id.activity, reviewObj);
    			
    			// Delete is offered only when a logged-in member's id matches the review's author.
    			if(MySession.getInstance().isUserLogon() && MySession.getInstance().member_id == reviewObj.member_id){
    				review_delete.setVisibility(View.VISIBLE);
    			}else{
    				review_delete.setVisibility(View.GONE);
    			}
    			
    			review_avatar.setOnClickListener(this);
    			// Both tags are read back by the review_avatar case in onClickEvent to choose
    			// between the own profile and another member's profile.
    			review_avatar.setTag(R.id.member_id,reviewObj.member_id);
    			review_avatar.setTag(R.id.username,reviewObj.username);
				
    			review_time.setText(Tools.getUpdatedXAgo(reviewObj.date,MySession.getInstance().deviceServerDt));
    		
    			// index is where the link starts. It stays 0 for a plain username. For a
    			// recommending review it is the position of the first "WHO" in the template, where
    			// the username begins after replacement.
    			int index=0;
    			if(reviewObj.isrecommended){
    				String text= getText(R.string.review_whorecommendsthis).toString();
    				index = text.indexOf("WHO");
		    		text = text.replace("WHO",reviewObj.username);
		    		review_name.setText(text);
    			}else{
    				review_name.setText(reviewObj.username);
    			}
    			
    			List<Link> links = new ArrayList<Link>();
    			// Action 0 marks a member link, which onLinkClicked turns into a profile screen.
    			links.add(new Link(reviewObj.member_id,reviewObj.username,0,index));
    			review_name.setLinks(links,getResources().getColor(R.color.text_link),this);
    			
    			
    			// Text longer than 120 characters is cut at a word boundary and gets "..."
    			// appended. Words are joined with single spaces while the current length plus the
    			// next word stays within 120. The joining space is not counted, so the kept text
    			// can reach 121 characters. If the first word alone is over 120, a hard cut at 120
    			// is used. Nine-letter words keep 12 words, 119 characters.
    			String displayText = reviewObj.message.trim();
				
				if(displayText.length()>120){
					
					// Only truncated reviews get a clickable panel, which opens the full review.
					convertView.findViewById(R.id.review_panel).setTag(reviewObj);
					convertView.findViewById(R.id.review_panel).setOnClickListener(this);
					
					String[] results = displayText.split(" ");
					String newdisplayText="";
					for(String tmp:results){
						if(newdisplayText.length()+tmp.length()>120){
							break;
						}
						
						newdisplayText = newdisplayText+(newdisplayText.length()==0? "" : " ")+tmp;
					}
					
					if(newdisplayText.length()!=0){
						displayText = newdisplayText+"...";
					}else{
						displayText = displayText.substring(0,120)+"...";
					}
					
    				convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				}

				review_text.setText(displayText);
    			
    			convertView.findViewById(R.id.review_tick).setVisibility(reviewObj.isrecommended? View.VISIBLE : View.GONE);
    			
    			
    			// The male placeholder is the default. Only a gender equal to Const.GENDER_ARR[1]
    			// switches to the female one.
    			boolean isMale=true;
    			if(reviewObj.gender!=null && reviewObj.gender.equals(Const.GENDER_ARR[1])){
    				isMale=false;
    			}
    			
    			if(reviewObj.displayimage!=null && !reviewObj.displayimage.equals("")){
    				String thumbnailURL = Tools.getFinalProfileImageURL(reviewObj.displayimage);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
					if(tmpBitmap==null){
						// The placeholder is shown while the real avatar loads into the same view.
						review_avatar.setImageResource(isMale ? R.drawable.default_male : R.drawable.default_female);
						appEx.getImageCache().loadImage(thumbnailURL, review_avatar);
					}else{
						review_avatar.setImageBitmap(tmpBitmap);
					}
    			}else{
    				review_avatar.setImageResource(isMale ? R.drawable.default_male : R.drawable.default_female);
    			}
    			
    			list_reviews.addView(convertView);
    		}
			
			// Any non-null list, even an empty one, shows the "see all" row and hides the write
			// prompt.
			mainView.findViewById(R.id.layout_see_review).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.layout_write_review).setVisibility(View.GONE);
			mainView.findViewById(R.id.txt_no_review).setVisibility(View.GONE);
    	
		}else{
			mainView.findViewById(R.id.layout_see_review).setVisibility(View.GONE);
			mainView.findViewById(R.id.layout_write_review).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.txt_no_review).setVisibility(View.VISIBLE);
		}
    	
    		
    	 
	}
	
	
	/**
	 * Resets both icons to their plain images, then colours each one whose session list contains
	 * eatery_id. A logged-out user always sees the plain icons. Both the receiver and updateUI
	 * call it after any change in state.
	 */
	public void updateUserRelatedUI(){
		
		
		icon_bucket.setImageResource(R.drawable.icon_bucket);
		icon_favourite.setImageResource(R.drawable.icon_favourite);
		if(MySession.getInstance().isUserLogon()){
		
			//check my bucket list
			AppLog.log("MySession.getInstance().mybucketslist:"+MySession.getInstance().mybucketslist);
			if(MySession.getInstance().mybucketslist!=null){
				// The labelled break only leaves the loop once a match is found.
				bucketSearch:
				for(long tmp_id:MySession.getInstance().mybucketslist){
					AppLog.log("tmp_id:"+tmp_id);
					if(tmp_id==eatery_id){
						icon_bucket.setImageResource(R.drawable.icon_bucket_color);
						break bucketSearch;
					}
				}
				
			}
			//END check my bucket list
			
			//check my fave list
			if(MySession.getInstance().myfaveslist!=null){
				favouriteSearch:
				for(long tmp_id:MySession.getInstance().myfaveslist){
					if(tmp_id==eatery_id){
						icon_favourite.setImageResource(R.drawable.icon_favourite_color);
						break favouriteSearch;
					}
				}
				
			}
			//END check my fave list
		}
		
	}
	

	
	/**
	 * Single dispatcher for every clickable view on the screen. Row views carry their data as tags
	 * set when the rows were built. Actions that need an account stop early with the member-only
	 * dialog.
	 */
	@Override
	public void onClickEvent(View v){
			Intent intent ;
	    	// isExist is shared by the bucket and favourite cases and is reset before each search.
	    	boolean isExist = false;
	    	switch(v.getId()){
	    	// MAIN_MENU 
	    	case R.id.btn_left:
	  
	    		MainFragmentActivity main = (MainFragmentActivity)getActivity();
	        	main.menuClicked();

	        	
	    		break;
	    	case R.id.btn_right:
	  
	    		// Toggles the share panel and flips the scroll view's enabled state with it.
	    		if(panel_share.getVisibility() ==View.VISIBLE){
	    			panel_share.setVisibility(View.GONE);
	    			scrollView.setEnabled(false);
			    }else{
			    	panel_share.setVisibility(View.VISIBLE);
			    	scrollView.setEnabled(true);
			    }
	    	
	    		break;
	    	 // btn_play falls through to eatery_discount_img. Both expect the view's tag to hold a
	    	 // video id String.
	    	 case R.id.btn_play:
	     		
	     		
	     	case R.id.eatery_discount_img:
	     		
	     		   try {
	     			   final String video_id = (String)v.getTag();
	     			   
	     			   // The app scheme is tried first. If no activity resolves it, the same id
	     			   // opens as a YouTube web page. Any exception, such as a non-String tag, is
	     			   // swallowed.
	     			   Intent ytintent = new Intent(Intent.ACTION_VIEW,
		                           Uri.parse("vnd.youtube://"+video_id)); 
	     			   ytintent.putExtra("force_fullscreen",true); 
		                //verify if the YouTube app is present in the device, if not present open youtube in the browser
		               List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(ytintent, PackageManager.MATCH_DEFAULT_ONLY);
		               if (list.size() == 0) {
		                    Intent intentbrowser = new Intent(Intent.ACTION_VIEW,
		                              Uri.parse("http://www.youtube.com/watch?v="+video_id));
		                    intentbrowser.putExtra("force_fullscreen",true); 
		                    intentbrowser.putExtra("autoplay",1);
		                    startActivity(intentbrowser);
		               }else{
		            	   startActivity(ytintent);    
		               }
		               
				   }catch(Exception e) {
				   }
	    		break;
	    	 case R.id.img_thumbnail:
	    		
	    		 // Opens the map screen with the coordinates, name and address from the current
	    		 // detail.
	    		 TrackingHelper.getInstance(appEx).track(25, eateryObj.eatery_name);
	    		 intent = new Intent(getActivity(), GenericMapViewActivity.class);
	    		 intent.putExtra("LON", eateryObj.longitude);
	    		 intent.putExtra("LAT", eateryObj.latitude);
	    		 intent.putExtra("TITLE", eateryObj.eatery_name);
	    		 intent.putExtra("ADDRESS", eateryObj.address);
	    		 startActivity(intent);
	    		 
	    		 break;
	    	 
	    	 // Activity rows and their like panels open the activity detail with the keyboard
	    	 // hidden.
	    	 case R.id.row_content:
	    	 case R.id.panel_like:
	 			ActivityObj activityObj = (ActivityObj)v.getTag();
    			
    			intent = new Intent(getActivity(), LocationActivityDetail.class);
    			intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
    			intent.putExtra("DATA_SHOWKEYBOARD", false);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);
    			startActivity(intent);
	    		break;
	    	 case R.id.review_avatar:
	    		
	    		int member_id =(Integer) v.getTag(R.id.member_id); 
   	    		String username = (String)v.getTag(R.id.username);
   	    		
   	    		// Tapping your own avatar opens your own profile. Any other member opens that
   	    		// member's profile with id and username.
   	    		if(member_id==MySession.getInstance().member_id ){
   	    			intent = new Intent(getActivity(), MyProfileActivity.class);
					intent.putExtra("btn_left", R.drawable.button_left_location_style);
   	    		}else{
   	    			intent = new Intent(getActivity(), UserProfileActivity.class);
   					intent.putExtra("btn_left", R.drawable.button_left_location_style);
   	    			intent.putExtra("member_id", member_id);
   	    			intent.putExtra("username", username);
   	    		}
    			startActivity(intent);
	    		
	    			
	    		break;
	    	 // The no-activity prompt and the check-in button share one path. Both need a login
	    	 // and pass the whole detail to the check-in screen. Here btn_left is passed as a
	    	 // String, while the other screens get an int.
	    	 case R.id.layout_write_activity:
	    	 case R.id.checkin_button:
	    	
	    		if(!MySession.getInstance().isUserLogon()){
	    			showMemberOnlyDialog();
	    			return;
	    		}
	    		 
	    		intent = new Intent(getActivity(), CheckInLocationActivity.class);
    			intent.putExtra("btn_left", String.valueOf(R.drawable.button_left_location_style));
			    intent.putExtra("eatery", eateryObj);
			    startActivity(intent);
	    		
	    		
	    		break;
	    	 case R.id.panel_eatery_detail:
	    		 TrackingHelper.getInstance(appEx).track(22, eateryObj.eatery_name);
	    		 intent = new Intent(getActivity(), LocationInfo.class);
	    		 intent.putExtra("DATA_EATERY_OBJ", eateryObj);
	    		 startActivity(intent);
	    		 break;
	    	 case R.id.img_i_icon:
	    		 intent = new Intent(getActivity(), CrowdMeterActivity.class);
	    		 startActivity(intent);
	    		 break;
	    	 case R.id.bucket_button:
	    		 
	    		 if(!MySession.getInstance().isUserLogon()){
    					showMemberOnlyDialog();
    					return;
    			}
	    		 
	    		 // The button stays disabled until EVENT_MYBUCKET_STATUS re-enables it, so
	    		 // repeated taps cannot queue more requests.
	    		 mainView.findViewById(v.getId()).setClickable(false);
	    		 	
	    		 isExist = false;
	    		 // The label sits on the if block, so break leaves both the loop and the block as
	    		 // soon as eatery_id is found.
	    		 bucketButtonSearch:
	    			 if(MySession.getInstance().mybucketslist!=null){
	    				for(long tmp:MySession.getInstance().mybucketslist){
	    					if(tmp==eatery_id){
	    						isExist = true;
	    						break bucketButtonSearch;
	    					}
	    				}
	    		 }
	    		 
	    		 // The progress animation is set as the icon background. The receiver later stops
	    		 // it and removes it.
	    		 icon_bucket.setBackgroundResource(R.anim.icon_progress);
		    	 AnimationDrawable anim = (AnimationDrawable)icon_bucket.getBackground();
		    	 if(!anim.isRunning()){
		    		anim.start();
		    		 
			    	// Sends 0 when the eatery is already in the bucket list and 1 otherwise. The
			    	// receiver uses a returned action of 1 to track the add.
			    	MemberAPIManager.getInstance(appEx).sendMyBucketAction(eatery_id, isExist==true ? (short)0 : (short)1);
		    	 }
		    	 
	    		 
	    		 break;
	    	 // Mirrors the bucket case for the favourites list, with its own spinner, request and
	    	 // status broadcast.
	    	 case R.id.favourite_button:
	    		 
	    		 if(!MySession.getInstance().isUserLogon()){
    					showMemberOnlyDialog();
    					return;
    			}
	    		 
	    		 mainView.findViewById(v.getId()).setClickable(false);
	    		 
	    		 isExist = false;
	    		 favouriteSearch:
	    			 if(MySession.getInstance().myfaveslist!=null){
	    				for(long tmp:MySession.getInstance().myfaveslist){
	    					if(tmp==eatery_id){
	    						isExist = true;
	    						break favouriteSearch;
	    					}
	    				}
	    		 }
	    		 icon_favourite.setBackgroundResource(R.anim.icon_progress);
		    	 AnimationDrawable anim2 = (AnimationDrawable)icon_favourite.getBackground();
		    	 if(!anim2.isRunning()){
		    		anim2.start();
		    		 
		    		MemberAPIManager.getInstance(appEx).sendMyFavoriteAction(eatery_id, isExist==true ? (short)0 : (short)1);
		    	 }
	    		
	    		 break;
	    	 case R.id.layout_make_reservation:
	       		
	       		 // ACTION_CALL dials at once without a confirmation step and needs the call
	       		 // permission.
	       		 intent = new Intent(Intent.ACTION_CALL);
	      	     intent.setData(Uri.parse("tel:"+eateryObj.tel));
	      	     startActivity(intent);
	       		 break;
	       		 
	    	 // Needs a login. The write screen slides up from the bottom.
	    	 case R.id.layout_write_review:
	    		 if(!MySession.getInstance().isUserLogon()){
	    			showMemberOnlyDialog();
	    			return;
	    		 }
	    		 
	    		 intent = new Intent(getActivity(), LocationWriteReview.class);
	    		 intent.putExtra("eatery_id", eatery_id);
	    		 startActivity(intent);
	    		 getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
	    		 		
	       		 break;
	       		 
	    	 case R.id.layout_see_review:
	    		 
	    		 intent = new Intent(getActivity(), LocationDetailReview.class);
	    		 intent.putExtra("eatery_id", eatery_id);
	    		 intent.putExtra("eatery_name", eateryObj.eatery_name);
	    		 startActivity(intent);
	    		 break;
	    		 
	    	 case R.id.layout_see_activity:
	    		
	    		 
	    		 intent = new Intent(getActivity(), LocationActivity.class);
	    		 intent.putExtra("btn_left", R.drawable.button_left_location_style);
	    		 intent.putExtra("eatery_id", eatery_id);
	    		 startActivity(intent);
	    		 break;
	    		 
	    	 // Facebook and Twitter differ only by DATA_SHARE_TYPE, 0 or 1. Each share option
	    	 // first closes the share panel.
	    	 case R.id.share_facebook:
	    		 panel_share.setVisibility(View.GONE);
	    		 scrollView.setEnabled(false);
	    		 intent = new Intent(getActivity(), LocationDetailShare.class);
	    		 intent.putExtra("DATA_SHARE_TYPE", 0);
	    		 intent.putExtra("DATA_EATERY_OBJ", eateryObj);
	    		 startActivity(intent);
	    		 break;
	    	 case R.id.share_twitter:
	    		 
	    		 panel_share.setVisibility(View.GONE);
	    		 scrollView.setEnabled(false);
	    		 intent = new Intent(getActivity(), LocationDetailShare.class);
	    		 intent.putExtra("DATA_SHARE_TYPE", 1);
	    		 intent.putExtra("DATA_EATERY_OBJ", eateryObj);
	    		 startActivity(intent);
	    		 break;
	    	 case R.id.share_sms:
	    		
	     		 panel_share.setVisibility(View.GONE);
	     		 scrollView.setEnabled(false);
	     		 TrackingHelper.getInstance(appEx).track(15, eateryObj.eatery_name);
	    		 // The SMS text is name, address and food types on separate lines, handed to the
	    		 // messaging app through its MIME type.
	    		 String smsBody =    eateryObj.eatery_name+'\n'+
	    				  eateryObj.address+'\n'+
	                  getFoodTypeStr(eateryObj.foodtypes);

	         	Intent sendIntent = new Intent(Intent.ACTION_VIEW);        
	         	sendIntent.putExtra("sms_body", smsBody); 
	         	sendIntent.setType("vnd.android-dir/mms-sms");
	         	startActivity(sendIntent);
	    		 break;
	    		 
	    	 // The e-mail share sends the same three lines plus a subject, offered through a
	    	 // chooser.
	    	 case R.id.share_email:
	    		 
	     		 panel_share.setVisibility(View.GONE);
	     		 scrollView.setEnabled(false);
	     		 String body =    eateryObj.eatery_name+'\n'+
	     				 eateryObj.address+'\n'+
	                  getFoodTypeStr(eateryObj.foodtypes);
	     		 
	     		 TrackingHelper.getInstance(appEx).track(16, eateryObj.eatery_name);
	     		 Intent emailIntent=new Intent(Intent.ACTION_SEND);
	     		 emailIntent.setType("jpeg/image");  
	     		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");  
	     		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
	     		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getText(R.string.share_email_subject));
	     		 
	     		 // When the detail has images, the first one is taken from the image cache and
	     		 // written as "image.png" in the external storage root, replacing any earlier
	     		 // file.
	     		 if(eateryObj.images!=null && eateryObj.images.length>0){
	     			String thumbnailURL = Tools.getFinalEateryImageURL(eateryObj.images[0]);
	     			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
	 					
	     			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();		
		     		fileAttachment = new File(extStorageDirectory, "image.png");  
		     		if(fileAttachment.exists ()) {
		     			fileAttachment.delete (); 
		     			fileAttachment = new File(extStorageDirectory,"image.png");
		    		}
		     		
		     		
		     		// Write failures are logged, and the share still goes ahead.
		     		try {
		     			OutputStream outStream = new FileOutputStream(fileAttachment);
		     			tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		     			outStream.flush();
		     			outStream.close();
		     		} catch (Exception e) {
		     			AppLog.log("Exception: "+e);	
		     		}
		     		 
	     		 }
	     		 
	     		// The attachment is whatever file fileAttachment points to at this moment.
	     		if(fileAttachment!=null)
	     			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fileAttachment));  
	     		startActivity(Intent.createChooser(emailIntent, "Share via:")); 
	    		
	    		 break;
	    		 
	    	 // Needs a login before opening the in-app share screen for this eatery.
	    	 case R.id.share_8days: 
	    		 if(!MySession.getInstance().isUserLogon()){
	    			showMemberOnlyDialog();
	    			return;
	    		 }
	    		 
	    		 panel_share.setVisibility(View.GONE);
	    		 scrollView.setEnabled(false);
	    		 
				 intent = new Intent(getActivity(), Tell8DaysActivity.class);
	    		 intent.putExtra("eatery_id", eatery_id);
	    		 startActivity(intent);
	    		 getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);

	    		 
	    		 break;
	    	 // Deletes the temporary e-mail image, if one was made, and closes the panel.
	    	 case R.id.share_cancel:
	    		if(fileAttachment!=null)
	    		 fileAttachment.delete();
	    		 
	    		 panel_share.setVisibility(View.GONE);
	    		 scrollView.setEnabled(false);
	    		 
	    		 break;
	    		 
	    	 // Asks for confirmation and passes the review's activity_id, which is the id the
	    	 // delete request uses.
	    	 case R.id.review_delete:
	    		 EateryReviewObj reviewObj = (EateryReviewObj) v.getTag(R.id.activity);
	    		 		 
	    		 showReviewDialog(reviewObj.activity_id);
	    		 
	    		 break;
	    	 // Only truncated reviews have this listener. It opens the full review screen.
	    	 case R.id.review_panel:
	    		 
	    		 reviewObj = (EateryReviewObj) v.getTag();
	    		 
	    		 intent = new Intent(getActivity(), LocationDetailReviewDetail.class);
	    		 intent.putExtra("eatery_id", eatery_id);
	    		 intent.putExtra("DATA_EATERYREVIEW_OBJ", reviewObj);
	    		 intent.putExtra("btn_left", R.drawable.button_left_location_style);
	    		 startActivity(intent);
	    		 break;
	    	 // Both avatar views in an activity row carry the ActivityObj. The owner check matches
	    	 // the review-avatar case.
	    	 case R.id.activity_avatar:
	    	 case R.id.activity_avatar_crowdmeter:
	    		 
	    		 activityObj = (ActivityObj)v.getTag();
	    		 
	    		 

    			if(activityObj.member_id==MySession.getInstance().member_id ){
    				intent = new Intent(getActivity(), MyProfileActivity.class);
					intent.putExtra("btn_left", R.drawable.button_left_location_style);
    				
    				
    			}else{
    				intent = new Intent(getActivity(), UserProfileActivity.class);
					intent.putExtra("btn_left", R.drawable.button_left_location_style);
    		  		intent.putExtra("member_id", activityObj.member_id);
    		  		intent.putExtra("username", activityObj.username);
    			}
    			startActivity(intent);
	    		 
	    		 break;
	    	 // Needs a login. The label is disabled and recoloured at once as a pending state. The
	    	 // global spinner is started, and a like or unlike is sent: 1 when not yet liked, 0
	    	 // when liked. EVENT_ACTIVITYLIKED_STATUS then rebuilds the row.
	    	 case R.id.action_like:
	    		 
	    		 if(!MySession.getInstance().isUserLogon()){
	    			showMemberOnlyDialog();
	    			return;
	    		 }
	    		 
	    		 
	    		 v.setClickable(false);
	    		 
	    		 activityObj = (ActivityObj)v.getTag();	 
        		 TextView like_text = (TextView) v;
        		 like_text.setTextColor(getResources().getColor(activityObj.liked ? R.color.text_pink_light : R.color.text_grey_light));

        		 Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
        		 appEx.sendBroadcast(startIntent);
        		 MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj.activity_id, activityObj.liked==false ? (byte)1 : (byte)0);
	    		 
	    		 
        		 break;
        		 
        	// Needs a login. Opens the activity detail with the keyboard shown so a comment can be
        	// typed at once.
        	case R.id.action_comment:
        		
        		if(!MySession.getInstance().isUserLogon()){
	    			showMemberOnlyDialog();
	    			return;
	    		 }
	    		
	    		 
	    		 activityObj = (ActivityObj)v.getTag();	    		 
	    			
	    		intent = new Intent(getActivity(), LocationActivityDetail.class);
	    		intent.putExtra("btn_left", R.drawable.button_left_location_style);
	    		intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
	    		intent.putExtra("DATA_SHOWKEYBOARD", true);
	    		startActivity(intent);
	    			
	    			
	    		break;
	    	 // Expanding is tracked, while collapsing is not.
	    	 case R.id.celeb_arrowdown:
	    		 expandCelebPanel();
	    		 TrackingHelper.getInstance(appEx).track(8, eateryObj.eatery_name);
	    		 break;
	    	 case R.id.celeb_arrowup:
	    		 collapseCelebPanel();
	    		 break;
	    	 // Opens the profile screen in celebrity mode with the CelebObj from the view's tag.
	    	 case R.id.celeb_name:
	    	 case R.id.celeb_avatar:
	    		 
	    		 CelebObj celebObj = (CelebObj)v.getTag(R.id.celeb_obj);
	    		 intent = new Intent(getActivity(),UserProfileActivity.class);
	    		 intent.putExtra("btn_left", R.drawable.button_left_location_style);
	    		 intent.putExtra("DATA_CELEB_OBJ", celebObj);
	    		 startActivity(intent);
	    		 
	    		 break;
	    		 
	    	 // Opens the editorial review with its text and date from the current detail.
	    	 case R.id.row_8daysreview_panel: 
	    		 
	    		 TrackingHelper.getInstance(appEx).track(12, eateryObj.eatery_name);
	    		 intent = new Intent(getActivity(), LocationDetail8DaysReview.class);
	    		 intent.putExtra("review_text", eateryObj.review_text);
	    		 intent.putExtra("review_date", eateryObj.review_date);
	    		 startActivity(intent);
	    		 break;
	    	
	    	}
	
	}

	/**
	 * Each action gets its own registration of the same receiver. A single unregisterReceiver in
	 * onPauseEx removes all of them.
	 */
	@Override
    public void onResumeEx() {    
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_LOCATION_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_EATERYDETAIL"));
		
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_USERSTATUSCHANGED"));
		
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYBUCKET_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYFAV_STATUS"));
		
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_EATERYREVIEWS"));
		
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_DELETEREVIEW_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
		
		
		
		
		// A fetch starts when nothing is cached, when the manager reports a pending detail request
		// for this id, or when the login state differs from the one recorded at creation, because
		// the detail can depend on the member.
		if(eateryObj==null || (ContentAPIManager.getInstance(appEx).isSendEateryDetail(eatery_id)) || MySession.getInstance().isUserLogon()!=isUserLogonWhenActivityCreated){
			AppLog.log("eateryObj==null || ContentAPIManager.getInstance(appEx).isSendEateryDetail(eatery_id) ");
			refresh();
		}

		
		try{
			// After a 60-second delay and then every 60 seconds, the task redraws user reviews so
			// their "ago" times stay current. Scheduling errors are logged.
			myTimerTask = new MyTimerTask();
	        myTimer = new Timer();
	        myTimer.scheduleAtFixedRate(myTimerTask, 60000, 60000);
        } catch(Exception e){
        	AppLog.log("onResumeEx>> MyTimerTask Exception::"+e.getMessage());
        }
		updateActivityUI();
	}
	

	/**
	 * Shows the location spinner through a broadcast, then asks the manager to fetch. The outcome
	 * arrives as EVENT_RELOAD_EATERYDETAIL or EVENT_HTTP_EXCEPTION.
	 */
	@Override
    public void refresh() {    
		Intent intent = new Intent("EVENT_START_LOCATION_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).sendEateryDetail(eatery_id);
			
	}
	

	/**
	 * Detaching the adapter lets the slider release its pages. After this the slider field is
	 * null, so the layout listener must not run.
	 */
	@Override
    public void onDestroyEx() {    
		img_slider.setAdapter(null);
		imgAdapter=null;
		img_slider =null;
		
	}
	
	/**
	 * Stops broadcast delivery and the timer. The catch covers a pause without a timer, where the
	 * null fields throw.
	 */
	@Override
    public void onPauseEx() {    
		getActivity().unregisterReceiver(receiver);
		try{
    		myTimer.cancel();
    		myTimer = null;
    		myTimerTask.cancel();
    		myTimerTask=null;
    	} catch(Exception e){
    		AppLog.log("onResumeEx>> MyTimerTask Exception::"+e.getMessage());
    	}
	}
	
	/**
	 * Joins the names of known food type ids with ", " and skips ids with no name or an empty
	 * name. A null array gives "-", an empty array gives "", and ids mapped to "A" and "B" give
	 * "A, B".
	 */
	private String getFoodTypeStr(int[] foodtype){
		String strfoodtype ;
		if(foodtype==null){
			strfoodtype = "-";
		}else{
		
			 strfoodtype = "";
			 for(int i=0;i<foodtype.length;i++){

				 String tmp = foodtypeMap.get(foodtype[i]);
				 if(tmp!=null && !tmp.equals("")){
					 strfoodtype += (strfoodtype.equals("") ? "" : ", ")+tmp;
				 }
			 }
		}
		 
		 return strfoodtype;
	}
	
	
	/**
	 * Only action 0, a member link, is handled. The id is narrowed to int to compare with the
	 * session member id. Friend links built with action 2 do nothing here.
	 */
	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		 Intent intent;
		 
		
		if(action==0){
			
			int member_id = (int) id;
			String username = clickText;
			
	    	if(member_id==MySession.getInstance().member_id ){
	    		intent = new Intent(getActivity(), MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);
	    	}else{
	    		intent = new Intent(getActivity(), UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_location_style);
	    		intent.putExtra("member_id", member_id);
	    		intent.putExtra("username", username);
	    	}
			startActivity(intent);
			
		}
	}
	
	/**
	 * Rebuilds up to two activity rows. When the manager has an id list, its first two ids are
	 * resolved to ActivityObj and replace eateryObj.activities in place. Otherwise that list is
	 * used as it is. An empty or null result shows the write prompt and wires its click to the
	 * check-in path.
	 */
	private void updateActivityUI() {
		
		AppLog.log("{Locationdetailactivity .... updateactivityui}");
		List<ActivityObj> activityObjList=null;
		
		
		if(eateryObj!=null)
			activityObjList = eateryObj.activities;
		List<Long> tmpactivityObjList = ContentAPIManager.getInstance(appEx).getEateryActivityList(eatery_id);
		if(tmpactivityObjList!=null){
		
			if(activityObjList==null){
				activityObjList = new LinkedList<ActivityObj>();
			 }else{
				 activityObjList.clear();
			 }
			
			for(int i=0;i<tmpactivityObjList.size();i++){
				ActivityObj obj = ContentAPIManager.getInstance(appEx).getActivityObj(tmpactivityObjList.get(i));
				activityObjList.add(obj);
				// The loop stops at two entries. A one-id list yields one row.
				if(activityObjList.size()==2){
					break;
				}
			}
			
			
		}
		
		
		LinearLayout list_activities = (LinearLayout)mainView.findViewById(R.id.list_activity);	
		
		if(activityObjList==null || activityObjList.size()<=0){
			AppLog.log("2 activityObjList.size(): NULL");
			mainView.findViewById(R.id.txt_no_activity).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.layout_write_activity).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.layout_write_activity).setOnClickListener(this);
			mainView.findViewById(R.id.layout_see_activity).setVisibility(View.GONE);
			
		}else{
			AppLog.log("1 activityObjList.size(): "+activityObjList.size());
			mainView.findViewById(R.id.txt_no_activity).setVisibility(View.GONE);
			mainView.findViewById(R.id.layout_write_activity).setVisibility(View.GONE);
			mainView.findViewById(R.id.layout_see_activity).setVisibility(View.VISIBLE);
		}
		
		// Nothing more to draw, and the old rows stay in the list view.
		if(activityObjList == null || activityObjList.size()<=0)
    		return;
		int totalcount = activityObjList.size();
		list_activities.removeAllViews();
		
		LinearLayout convertView ;
		for(int i=0;i<totalcount;i++){
			
			ActivityObj activityObj = activityObjList.get(i);
			
			// A crowdmeter of 0 or more selects the layout with the extra crowd meter header. -1
			// means a plain check-in or review row.
			if(activityObj.crowdmeter>-1){
				
				 convertView = (LinearLayout)LayoutInflater.from(appEx).inflate(R.layout.location_activity_checkin_img_crowdmeter, null);
			}else{
				
				convertView = (LinearLayout)LayoutInflater.from(appEx).inflate(R.layout.location_activity_checkin_img, null);
			}
				
			
			convertView.findViewById(R.id.panel_like).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.panel_like).setOnClickListener(this);
			convertView.findViewById(R.id.panel_like).setTag(activityObj);
			
			TextView action_like = (TextView)convertView.findViewById(R.id.action_like);
			TextView action_comment = (TextView)convertView.findViewById(R.id.action_comment);
				
			convertView.findViewById(R.id.action_dot).setVisibility(View.VISIBLE);
				
			// Liked rows use pink text and the filled icon. Others use grey and the outline icon.
			action_like.setTextColor(appEx.getResources().getColor((activityObj.liked ? R.color.text_pink : R.color.text_grey_dark)));
			action_like.setText(activityObj.liked ? R.string.txt_liked :  R.string.txt_like);
				
			ImageView like_icon = (ImageView)convertView.findViewById(R.id.like_icon);
			like_icon.setImageResource((activityObj.liked ? R.drawable.icon_like_c : R.drawable.icon_like));
			
			action_like.setVisibility(View.VISIBLE);
			action_like.setOnClickListener(this);
			action_like.setTag(activityObj);
			
			action_comment.setVisibility(View.VISIBLE);
			action_comment.setOnClickListener(this);
			action_comment.setTag(activityObj);
			
			
			 // The counters area is hidden only when both counts are zero. Each counter is then
			 // shown or hidden on its own.
			 if(activityObj.likecounter==0 && activityObj.commentcounter==0){

				 convertView.findViewById(R.id.panel_like_right).setVisibility(View.GONE);
			 }else{
				 
				 convertView.findViewById(R.id.panel_like_right).setVisibility(View.VISIBLE);
			 }
			 
			 if(activityObj.likecounter==0){
				 
				 convertView.findViewById(R.id.like_icon).setVisibility(View.GONE);
				 convertView.findViewById(R.id.like_text).setVisibility(View.GONE);
			 }else{
				 convertView.findViewById(R.id.like_icon).setVisibility(View.VISIBLE);
				
				 TextView like_text = (TextView)convertView.findViewById(R.id.like_text);
				 like_text.setVisibility(View.VISIBLE);
				 like_text.setText(""+activityObj.likecounter);
			 }
			 
			 if(activityObj.commentcounter==0){
				
				 convertView.findViewById(R.id.comment_icon).setVisibility(View.GONE);
				 convertView.findViewById(R.id.comment_text).setVisibility(View.GONE);
			 }else{
				 convertView.findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
				 
				 TextView comment_text = (TextView)convertView.findViewById(R.id.comment_text);
				 comment_text.setVisibility(View.VISIBLE);
				 comment_text.setText(""+activityObj.commentcounter);
			 }
				
			ImageView activity_avatar = (ImageView) convertView.findViewById(R.id.activity_avatar);
			LinkTextView user_name = (LinkTextView) convertView.findViewById(R.id.user_name);
			ImageView activity_icon = (ImageView) convertView.findViewById(R.id.activity_icon);
			TextView activity_time = (TextView) convertView.findViewById(R.id.activity_time);
			TextView activity_text = (TextView) convertView.findViewById(R.id.activity_text);
				
			ResizableImageView activity_image = (ResizableImageView) convertView.findViewById(R.id.activity_image);
				
			activity_avatar.setTag(activityObj);
			activity_avatar.setOnClickListener(this);
			
			// Fills the crowd meter header: a name link built from the template, a read-only bar,
			// the time and the avatar.
			if(activityObj.crowdmeter>-1){
			
				SeekBar img_slider_bar = (SeekBar)convertView.findViewById(R.id.img_slider_bar);
				ImageView crowdmeter_avatar = (ImageView)convertView.findViewById(R.id.activity_avatar_crowdmeter);
				LinkTextView crowdmeter_username = (LinkTextView)convertView.findViewById(R.id.user_name_crowdmeter);
     		    TextView crowdmeter_time = (TextView) convertView.findViewById(R.id.crowdmeter_time);
				
    		    crowdmeter_avatar.setTag(activityObj);
    		    crowdmeter_avatar.setOnClickListener(this);
    		    
				String text= appEx.getText(R.string.checkin_whoadjustedcrowdmeter).toString();
	    		int index = text.indexOf("WHO");
	    		text = text.replace("WHO",activityObj.username);
	    		List<Link> links = new ArrayList<Link>();
	    		
	    		links.add(new Link(activityObj.member_id,activityObj.username,0,index));
	    		crowdmeter_username.setText(text);
	    		crowdmeter_username.setLinks(links,appEx.getResources().getColor(R.color.text_link),this);
	    		
	    		// The clamp writes back into the shared ActivityObj, and the colour is chosen
	    		// after it. A reading of 0 therefore becomes 5 and shows green, and no branch
	    		// picks the transparent drawable.
	    		activityObj.crowdmeter = activityObj.crowdmeter<5 ?5 : activityObj.crowdmeter;
	        	img_slider_bar.setProgress(activityObj.crowdmeter);
				if(activityObj.crowdmeter>75){
					img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_red_style));
				}else if(activityObj.crowdmeter>50){
					img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_orange_style));
				}else if(activityObj.crowdmeter>25){
					img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_yellow_style));
				}else if(activityObj.crowdmeter>0){
					img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_green_style));
				}
				
				img_slider_bar.setOnTouchListener(new View.OnTouchListener() {
					 
	        		@Override
	        		public boolean onTouch(View v, MotionEvent event) {
	            		return true; 
	        		}
	    		});
				
				crowdmeter_time.setText(Tools.getUpdatedXAgo(activityObj.date,MySession.getInstance().deviceServerDt));
				
				// displayimage must be non-null here. Without an image, Const.GENDER_ARR[0] picks
				// the male placeholder and anything else the female one.
				if(!activityObj.displayimage.equals("")){
					
	    			String image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
	    			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
	    			
	    			if(tmpBitmap==null){
	    				
	    				appEx.getImageCache().loadImage(image_url, crowdmeter_avatar);
	    			}else{
	    				crowdmeter_avatar.setImageBitmap(tmpBitmap);
	    			}
					
				}else{
					crowdmeter_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[0]) ? R.drawable.default_male : R.drawable.default_female);
				}
				
	    		
				
			}
				
				
				
			if(!activityObj.displayimage.equals("")){
				
	    			String image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
	    			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
	    			
	    			if(tmpBitmap==null){
	    				
	    				appEx.getImageCache().loadImage(image_url, activity_avatar);
	    			}else{
	    				activity_avatar.setImageBitmap(tmpBitmap);
	    			}
					
			}else{
					activity_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[0]) ? R.drawable.default_male : R.drawable.default_female);
			}
				
				
			String text;
			// Activity type 2 uses a check-in template, with a "with friends" variant when friends
			// is non-null. Every other type uses a review template chosen by isrecommended == 1.
			if(activityObj.activitytype==2){
					
				if(activityObj.friends==null){
					text= appEx.getText(R.string.checkin_whocheckedin).toString();
				}else{
					text= appEx.getText(R.string.checkin_whocheckedinwith).toString();
				}
				activity_icon.setImageResource(R.drawable.icon_activity_checkin);
			}else{
					
				if(activityObj.isrecommended==1){
					text= appEx.getText(R.string.review_whorecommendsthis).toString();
					activity_icon.setImageResource(R.drawable.tick_red);
				}else{
					text= appEx.getText(R.string.review_whowroteareview).toString();
					activity_icon.setImageResource(R.drawable.pencil);
				}
			}
				
				
    		// The first "WHO" in the template marks where the username link starts once the text
    		// is substituted.
    		int index = text.indexOf("WHO");
    		text = text.replace("WHO",activityObj.username);

    		AppLog.log("text::"+text);
    		List<Link> links = new ArrayList<Link> ();
    		
    		links.add(new Link(activityObj.member_id,activityObj.username,0,index));
    		
    		if(activityObj.friends!=null){
				
				// index3 is found after the username has been substituted, so friend link offsets
				// match the final text.
				int index3 =  text.indexOf("FRIENDS");
				
				if(activityObj.friends.length!=1){
					
		    		String replacetext = "";
		    		for(int z=0;z<activityObj.friends.length;z++){

		    			
		    			// Each friend link starts at index3 plus the text built so far. For [A, B,
		    			// C] the offsets are +0, +3 and +9, and the result is "A, B and C". For
		    			// [A, B] the result is "A and B".
		    			links.add(new Link(activityObj.activity_id,activityObj.friends[z],2,index3+replacetext.length()));
						
						replacetext = replacetext+activityObj.friends[z];
						// The friend before the last is followed by " and ", and earlier ones by
						// ", ".
						if(z+1==activityObj.friends.length-1)
							replacetext = replacetext+" and ";
						else if(z<activityObj.friends.length-1)
							replacetext = replacetext+", ";
					}
		    		
		    		text = text.replace("FRIENDS",replacetext);
				}else{
					text = text.replace("FRIENDS",activityObj.friends[0]);
					
					 
					links.add(new Link(activityObj.activity_id,activityObj.friends[0],2,index3));
				}
			}
    		user_name.setText(text);
    		user_name.setLinks(links,appEx.getResources().getColor(R.color.text_link),this);
    		
		
    		AppLog.log("activityObj.date::"+activityObj.date+"MySession.getInstance().deviceServerDt::"+MySession.getInstance().deviceServerDt);
    		activity_time.setText(Tools.getUpdatedXAgo(activityObj.date,MySession.getInstance().deviceServerDt));
		
				
			// image must be non-null. An empty value hides the picture view.
			if(!activityObj.image.equals("")){
				activity_image.setVisibility(View.VISIBLE);
    			String image_url = Tools.getFinalActivityImageURL(activityObj.image);
    			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
    			
    			if(tmpBitmap==null){
    				
    				appEx.getImageCache().loadImage(image_url, activity_image);
    			}else{
    				activity_image.setImageBitmap(tmpBitmap);
    			}
					
			}else{
					activity_image.setVisibility(View.GONE);
			}
			
			// Tapping anywhere on the row opens the activity detail through the row_content case.
			convertView.findViewById(R.id.row_content).setTag(activityObj);
			convertView.findViewById(R.id.row_content).setOnClickListener(this);
			
			// Uses the same 120-character word-boundary truncation as reviews. An empty message
			// hides both the text and the "read more" marker.
			String displayText = activityObj.message.trim();
			
			if(displayText.equals("")){
				activity_text.setVisibility(View.GONE);
				convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				
			}else{
				activity_text.setVisibility(View.VISIBLE);
				 
				 
			   	if(displayText.length()>120){
					 
					String[] results = displayText.split(" ");
					String newdisplayText="";
					for(String tmp:results){
						if(newdisplayText.length()+tmp.length()>120){
							break;
						}
						 
						newdisplayText = newdisplayText+(newdisplayText.length()==0? "" : " ")+tmp;
					}
				
					if(newdisplayText.length()!=0){
					 	displayText = newdisplayText+"...";
					}else{
						displayText = displayText.substring(0,120)+"...";
					}
					
					convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
				 }else{
					
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				}
			
				activity_text.setText(displayText);
			}
		
			list_activities.addView(convertView);
			
		}
		
	}
	
	/**
	 * Shows a two-item list dialog. Only "Delete", at position 0, starts the global spinner and
	 * sends the delete request. EVENT_DELETEREVIEW_STATUS then triggers a full refresh. Both
	 * choices dismiss the dialog.
	 */
	private void showReviewDialog(final long activity_id) {
		final String items[] = {"Delete", "Cancel"};
		
		@SuppressWarnings("serial")
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
		      R.layout.dialog_selection,items) {
		 // Holder for the single title view, kept in the row's tag so a recycled row skips its
		 // findViewById.
		 ViewHolder holder;
		 
		 class ViewHolder {
		        TextView title;
		 }
		 
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
		    
			 LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  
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
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		   
		    		if(item==0){
		    			Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		    			appEx.sendBroadcast(startIntent);
		    			MemberAPIManager.getInstance(appEx).sendDeleteReviewRequest(eatery_id, activity_id);
		    		}
	        	dialog.dismiss();
		    }
		});
		
		builder.show();
	}
	
	/**
	 * Runs on the Timer thread, so the redraw is posted to the UI thread. Once the fragment is
	 * detached, getActivity() returns null, and the exception that follows is caught and logged.
	 */
	private class MyTimerTask extends TimerTask {         
		@Override
		public  void run() {     
			try{
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setUserReviews();
			
					}
		               });
			} catch(Exception e){
				AppLog.log("onResumeEx>> MyTimerTask Exception::"+e.getMessage());
			}
		}
	}
	
	/**
	 * Listens for layouts until the current slider page's eatery_discount_img fits. It needs
	 * img_slider and vpwrapper to be set, and exceptions are swallowed.
	 */
	private class ViewPagerContentWrapper implements ViewTreeObserver.OnGlobalLayoutListener{
	    public ViewPagerContentWrapper() {}

	    @Override
	    public void onGlobalLayout() {
	        check();
	    }
	    private void check() {
	    	
	    	try{
		    	// The current item is used as a child index of the pager, and a missing child
		    	// skips the check.
		    	ViewGroup vg = (ViewGroup) img_slider.getChildAt(img_slider.getCurrentItem());
		    	if(vg!=null){
		    		
		    		View imageView = vg.findViewById(R.id.eatery_discount_img);	 
			    	if(imageView!=null){
			    		
			    		 // The required height is the image's bottom edge plus Tools.getPixels(10,
			    		 // screenScale). With a bottom at 300 px and a 20 px margin the slider
			    		 // needs 320 px.
			    		 int minHeight = (imageView.getTop()+imageView.getMeasuredHeight())+Tools.getPixels(10,ApplicationEx.screenScale);
			
				         // A taller requirement resizes the slider, which triggers another layout
				         // and another check. Once the height suffices, for example 320 against
				         // 320, the listener removes itself.
				         if(minHeight>img_slider.getHeight()){
				        	 resize(minHeight);
				         }else{
				 			//remove view tree observer
				 			 img_slider.getViewTreeObserver().removeGlobalOnLayoutListener(vpwrapper); 
				 			 vpwrapper=null;
				         }
				        
			    	}
		    	}
	    	}catch(Exception e){}
	    	 
	    }
	    /**
	     * Sets full width and a fixed height, using LinearLayout parameters that assume the
	     * slider's parent is a LinearLayout.
	     */
	    private void resize(int height) {
	         img_slider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

	    }

	}
	

	

}
