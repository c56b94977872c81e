/*
 * Shows the detail page for one eatery, whose id comes from the launching intent. It fills the
 * header, celebrity panel, opening hours, crowd meter, map thumbnail, editorial review, up to two
 * user reviews and up to two activities from objects cached by ContentAPIManager. Fresh data
 * arrives by broadcast: refresh asks the manager for the detail, and the receiver re-reads the
 * cache and calls updateUI when EVENT_RELOAD_EATERYDETAIL arrives. The receiver is registered in
 * onResumeEx and removed in onPauseEx, and while resumed a timer redraws the user reviews every
 * minute. Clicks from every part of the page go through onClickEvent, which switches on the view
 * id and reads its data from view tags.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
 * Implementing LinkAdapter lets the LinkTextView rows built here report taps on embedded names to
 * onLinkClicked.
 */
public class LocationDetail extends BaseActivity implements LinkAdapter {
	
	/**
	 * Built once, in the first updateUI call that has an eatery object, and dropped in
	 * onDestroyEx; the null check keeps later reloads from rebuilding the slider.
	 */
	LocationImageSliderAdapter imgAdapter;
	
	ViewPager img_slider;
	PageIndicator mIndicator;
	/**
	 * Global layout listener that grows the slider. It is set to null once the current page fits.
	 */
	ViewPagerContentWrapper vpwrapper;
	
	private ScrollView scrollView = null;
	/**
	 * Read from the "eatery_id" extra and 0 when absent. Every cache lookup and request on this
	 * page is keyed by it.
	 */
	private long eatery_id = 0;
	/**
	 * Stays null until the detail is cached, so updateUI skips most of its work in that state.
	 * Many onClickEvent cases dereference it without a check.
	 */
	private EateryDetailObj eateryObj = null;
	
	private TextView eatery_name = null;
	private TextView eatery_address= null;
	private TextView eatery_foodtype= null;
	private TextView eatery_recommendations_value= null;
	private TextView eatery_recommendations= null;
	private TextView title_distance = null;
	private ImageView img_i_icon = null;
	private TextView txt_opening_hr=null;
	private TextView txt_opening_hr2=null;
	private ImageView mapthumbnail = null;
	private RelativeLayout panel_share = null;
	private SeekBar img_slider_bar = null;
	
	private RelativeLayout panel_share_fb = null;
	private RelativeLayout panel_share_tw = null;
	private RelativeLayout panel_share_sms = null;
	private RelativeLayout panel_share_email = null;
	private RelativeLayout panel_share_8days = null;
	private RelativeLayout panel_share_cancel = null;
	
	private RelativeLayout layout_see_review = null;
	private RelativeLayout layout_see_activity = null;
	
	private ImageView icon_bucket = null;
	private ImageView icon_favourite = null;
	private TextView txt_crowd_meter_timer=null;
	/**
	 * The image written for the e-mail share. It stays set across share actions, and the cancel
	 * action deletes its file.
	 */
	private File fileAttachment=null;

	boolean ispicks = false;
	/**
	 * Maps food type ids to display names for getFoodTypeStr. It must be loaded before the first
	 * updateUI call.
	 */
	private Map<Integer, String> foodtypeMap = null;
	
	/**
	 * Created in onResumeEx and cancelled and nulled in onPauseEx, so it runs only while the page
	 * is in the foreground.
	 */
	private Timer myTimer = null;
	private MyTimerTask myTimerTask = null;
	
	/**
	 * Drawable for the back button, passed by the caller in the "btn_left" extra, with the back
	 * style as the default.
	 */
	private int leftBtnId = 0;
	/**
	 * Ensures tracking event 9 is sent once per activity instance, even though updateUI runs again
	 * on every reload.
	 */
	boolean hasTrack = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_detail);
		
		eatery_id = getIntent().getLongExtra("eatery_id",0);
		// May be null when nothing is cached yet. updateUI reads it again anyway, and onResumeEx
		// requests a load when it is null.
		eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
		
		// Lets each caller choose the look of the back button. The press itself always calls
		// onBackPressed.
		leftBtnId 	= getIntent().getIntExtra("btn_left",R.drawable.button_left_back_style);
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
	    btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);
		
		ImageView btn_right =(ImageView)findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_share_style);
		btn_right.setOnClickListener(this);
		
		img_slider = (ViewPager)findViewById(R.id.panel_image_slider);
		mIndicator= (CirclePageIndicator)findViewById(R.id.indicator);
		// Keeps one page on each side of the visible one alive while swiping.
		img_slider.setOffscreenPageLimit(1);
		
		// Tapping the detail panel opens LocationInfo with the whole eatery object, or does
		// nothing while the object is still null.
		findViewById(R.id.panel_eatery_detail).setOnClickListener(this);
		
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		panel_share = (RelativeLayout)findViewById(R.id.panel_share);
		
		eatery_name= (TextView)findViewById(R.id.eatery_name);
		eatery_address= (TextView)findViewById(R.id.eatery_address);
		eatery_foodtype= (TextView)findViewById(R.id.eatery_foodtype);
		eatery_recommendations_value= (TextView)findViewById(R.id.eatery_recommendations_value);
		eatery_recommendations= (TextView)findViewById(R.id.eatery_recommendations);
		title_distance = (TextView)findViewById(R.id.title_distance);
		img_i_icon = (ImageView)findViewById(R.id.img_i_icon);
		img_i_icon.setOnClickListener(this);
		
		txt_opening_hr = (TextView)findViewById(R.id.txt_opening_hr);
		txt_opening_hr2 = (TextView)findViewById(R.id.txt_opening_hr_two);
		mapthumbnail = (ImageView)findViewById(R.id.img_thumbnail);
		mapthumbnail.setOnClickListener(this);
		
		txt_crowd_meter_timer = (TextView)findViewById(R.id.txt_crowd_meter_timer);
		 
		img_slider_bar= (SeekBar)findViewById(R.id.img_slider_bar);
		// the crowd meter bar is display-only
		img_slider_bar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the SeekBar never sees a drag and its
				// progress changes only through code.
				return true;
			}
		});
		
		// Loaded before updateUI because updateUI formats the food types through this map.
		foodtypeMap = Shared.getInstance().getFoodTypeMap(appEx);
		
		panel_share_fb = (RelativeLayout)findViewById(R.id.share_facebook);
		panel_share_fb.setOnClickListener(this);
		
		panel_share_tw = (RelativeLayout)findViewById(R.id.share_twitter);
		panel_share_tw.setOnClickListener(this);
		
		panel_share_sms = (RelativeLayout)findViewById(R.id.share_sms);
		panel_share_sms.setOnClickListener(this);
		
		panel_share_email = (RelativeLayout)findViewById(R.id.share_email);
		panel_share_email.setOnClickListener(this);
		
		panel_share_8days = (RelativeLayout)findViewById(R.id.share_8days);
		panel_share_8days.setOnClickListener(this);
		
		panel_share_cancel = (RelativeLayout)findViewById(R.id.share_cancel);
		panel_share_cancel.setOnClickListener(this);
		
		layout_see_review = (RelativeLayout)findViewById(R.id.layout_see_review);
		layout_see_review.setOnClickListener(this);
		
		layout_see_activity = (RelativeLayout)findViewById(R.id.layout_see_activity);
		layout_see_activity.setOnClickListener(this);
		
		findViewById(R.id.layout_make_reservation).setOnClickListener(this);
    	findViewById(R.id.checkin_button).setOnClickListener(this);
    	findViewById(R.id.bucket_button).setOnClickListener(this);
    	findViewById(R.id.favourite_button).setOnClickListener(this);
    	
    	icon_bucket = (ImageView)findViewById(R.id.bucket_icon);
    	icon_favourite = (ImageView)findViewById(R.id.favourite_icon);
    	findViewById(R.id.layout_write_review).setOnClickListener(this);
		// Called last because it writes to almost every view field bound above.
		updateUI();
	}
	
	/**
	 * Rebuilds the celebrity panel as one collapsed row that holds a small avatar for each
	 * celebrity. The down arrow in that row leads to expandCelebPanel through onClickEvent. The
	 * caller must ensure eateryObj is not null.
	 */
	private void collapseCelebPanel()
	{
		LinearLayout panel_celeb = (LinearLayout)findViewById(R.id.panel_celeb);
		// Clearing first lets the panel toggle between collapsed and expanded without stacking
		// rows.
		panel_celeb.removeAllViews();
		
		RelativeLayout panel_celeb_collapse = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_collapse, panel_celeb, false);
		panel_celeb.addView(panel_celeb_collapse);
		panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setOnClickListener(this);
		
		LinearLayout panel_celeb_avatar = (LinearLayout)panel_celeb_collapse.findViewById(R.id.panel_celeb_avatar);
		if (eateryObj.celebs!=null) {
			for (int i = 0; i < eateryObj.celebs.length; i++) {
				// The lookup can return null. The avatar view is then still added, but it keeps
				// its layout image and gets no click listener.
				CelebObj celebObj = Shared.getInstance().getCelebObj(appEx, eateryObj.celebs[i].celeb_id);
				ImageView imageView = (ImageView)LayoutInflater.from(appEx).inflate(R.layout.celeb, panel_celeb_avatar, false);
				// Each avatar is inserted at index 0, so the row shows the celebrities in reverse
				// array order: celebs A, B, C appear as C, B, A.
				panel_celeb_avatar.addView(imageView,0);
				
				if (celebObj!=null&&(celebObj.image_url!=null&&!celebObj.image_url.equals(""))) {
					String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
					// A cached bitmap is set at once; otherwise the cache loads the URL into the
					// view asynchronously.
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					if (tmpBitmap==null) {
						appEx.getImageCache().loadImage(image_url, imageView);
					}else {
						imageView.setImageBitmap(tmpBitmap);
					}
				}
				if (celebObj!=null) {
					// The tag carries the celebrity object to the celeb_avatar case in
					// onClickEvent, which passes it to the profile screen.
					imageView.setTag(R.id.celeb_obj,celebObj);
					imageView.setOnClickListener(this);
				}
			}
		}
	}
	
	/**
	 * Replaces the collapsed row with one expanded row per celebrity, showing name, quote and
	 * avatar in array order. The quote comes from the eatery's own entry, so it still shows when
	 * the celebrity lookup fails and the name is blank.
	 */
	private void expandCelebPanel()
	{
		LinearLayout panel_celeb = (LinearLayout)findViewById(R.id.panel_celeb);
		panel_celeb.removeAllViews();
		
		if (eateryObj.celebs!=null) {
			for (int i = 0; i < eateryObj.celebs.length; i++) {
				CelebObj celebObj = Shared.getInstance().getCelebObj(appEx, eateryObj.celebs[i].celeb_id);
				 
				RelativeLayout panel_celeb_expand = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_expand, panel_celeb, false);
				
				TextView celeb_name = (TextView)panel_celeb_expand.findViewById(R.id.celeb_name);
	        	celeb_name.setText(celebObj!=null?celebObj.name:"");
				
				TextView celeb_quote = (TextView)panel_celeb_expand.findViewById(R.id.celeb_quote);
	        	celeb_quote.setText(eateryObj.celebs[i].celeb_quote);
	        	
	        	ImageView imageView = (ImageView)panel_celeb_expand.findViewById(R.id.celeb_avatar);
	        	if (celebObj!=null&&(celebObj.image_url!=null&&!celebObj.image_url.equals(""))) {
					String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					if (tmpBitmap==null) {
						appEx.getImageCache().loadImage(image_url, imageView);
					}else {
						imageView.setImageBitmap(tmpBitmap);
					}
				}
	        	
	        	// Only resolved celebrities become clickable, through both the avatar and the
	        	// name, and both carry the same tagged object.
	        	if (celebObj!=null) {
					imageView.setTag(R.id.celeb_obj,celebObj);
					imageView.setOnClickListener(this);
					
					celeb_name.setTag(R.id.celeb_obj,celebObj);
					celeb_name.setOnClickListener(this);
				}
	        	
	        	// Each row's up arrow gets the listener, and the celeb_arrowup case collapses the
	        	// panel again.
	        	panel_celeb_expand.findViewById(R.id.celeb_arrowup).setOnClickListener(this);
	        	
	        	// only the first row shows the collapse arrow
	        	if (i!=0) {
	        		panel_celeb_expand.findViewById(R.id.celeb_arrowup).setVisibility(View.GONE);
				}
	        	
	        	panel_celeb.addView(panel_celeb_expand);
			}
		}
	}
	
	/**
	 * Re-reads the cached detail and redraws the page from it. When nothing is cached, the detail
	 * block is skipped. The activity, user-status and review sections are still refreshed, because
	 * they can work from their own cached lists.
	 */
	private void updateUI()
	{
		eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
    	if (eateryObj!=null) {
    		if(!hasTrack)
    		{
    			hasTrack = true;
    			
    			TrackingHelper.getInstance(appEx).track(9,eateryObj.eatery_name);
    		}
    		// The reservation row is hidden on every redraw.
    		findViewById(R.id.layout_make_reservation).setVisibility(View.GONE);
    		
			// With no celebrity entries the panel is hidden and the detail panel keeps the plain
			// background. Otherwise the panel is shown collapsed, and the detail panel uses the
			// top-style background.
			if(eateryObj.celebs == null)
			{
				findViewById(R.id.panel_celeb).setVisibility(View.GONE);
				findViewById(R.id.panel_eatery_detail).setBackgroundResource(R.drawable.panel_bg_white_style);
			}
			else
			{
				findViewById(R.id.panel_celeb).setVisibility(View.VISIBLE);
				findViewById(R.id.panel_eatery_detail).setBackgroundResource(R.drawable.panel_bg_white_top_style);
				collapseCelebPanel();
			}
			
			eatery_name.setText(eateryObj.eatery_name);
			eatery_address.setText(eateryObj.address);
			eatery_foodtype.setText(getFoodTypeStr(eateryObj.foodtypes));
			eatery_recommendations_value.setText(""+eateryObj.recommendations);
			// Uses the singular for 0 as well as 1: 0 and 1 give "Recommendation" and 2 gives
			// "Recommendations".
			eatery_recommendations.setText(eateryObj.recommendations<=1?"Recommendation":"Recommendations");

			String distance = Tools.formatDistance(eateryObj.distance);
			// The formatter's null or empty result hides the whole distance panel, not just its
			// text.
			if(distance==null || distance.equals(""))
			{
				findViewById(R.id.panel_distance).setVisibility(View.GONE);
			}
			else {
				findViewById(R.id.panel_distance).setVisibility(View.VISIBLE);
				title_distance.setText(distance+" away");
			}
			
			// The slider is built only with the object from the first successful load. Later
			// reloads leave its pages as they are.
			if(imgAdapter==null)
			{
				imgAdapter = new LocationImageSliderAdapter(appEx, eateryObj,this);
				img_slider.setAdapter(imgAdapter);
				img_slider.setOffscreenPageLimit(1);
				img_slider.setCurrentItem(0, true);
				
				vpwrapper = new ViewPagerContentWrapper();
				// The wrapper re-checks the page height on every layout pass until the first
				// page's image fits.
				img_slider.getViewTreeObserver().addOnGlobalLayoutListener(vpwrapper);
				
				// The dot indicator appears only when there is more than one page. Exactly one
				// page hides it.
				if(imgAdapter.getCount()==1)
				{
					findViewById(R.id.indicator).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.indicator).setVisibility(View.VISIBLE);
					mIndicator.setViewPager(img_slider);
				}
			}
			
			// An empty or missing value for today's hours is shown as CLOSED with a blank second
			// line.
			if(eateryObj.todayopeninghours==null || eateryObj.todayopeninghours.equals(""))
			{
				txt_opening_hr.setText("CLOSED");
				txt_opening_hr2.setText("");
			}else
			{
				txt_opening_hr.setText("OPEN");
				txt_opening_hr2.setText(""+eateryObj.todayopeninghours);
			}
			
			// Progress is raised to at least 5 so some bar always shows. Values 0 and 3 become 5,
			// and 60 stays 60.
			img_slider_bar.setProgress(eateryObj.crowdmeter<5?5:eateryObj.crowdmeter);
			// Colour bands from the raw value: above 75 red, 51 to 75 orange, 26 to 50 yellow, 1
			// to 25 green, and 0 or below transparent. A value of 0 therefore draws progress 5
			// with the transparent style.
			if (eateryObj.crowdmeter>75) {
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_red_style));
			}else if (eateryObj.crowdmeter>50) {
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_orange_style));
			}else if (eateryObj.crowdmeter>25) {
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_yellow_style));
			}else if (eateryObj.crowdmeter>0) {
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_green_style));
			}else {
				img_slider_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_transparent_style));
			}
			
			// The "updated ago" text is written only for a non-negative reading with a date.
			// Otherwise the view keeps whatever text it had.
			if(eateryObj.crowdmeter>=0&&eateryObj.crowdmeter_date!=null&&!eateryObj.crowdmeter_date.equals(""))
			{
				txt_crowd_meter_timer.setText(Tools.getUpdatedXAgo(eateryObj.crowdmeter_date,MySession.getInstance().deviceServerDt));
			}
			
			String mapurl = eateryObj.mapurl;
			// Without a map URL from the server, a static map image request is built from the
			// eatery's coordinates, centred there with a single marker.
			if(mapurl==null || mapurl.equals(""))
			{
				mapurl = "http://maps.googleapis.com/maps/api/staticmap?center="+eateryObj.latitude+","+eateryObj.longitude+"&zoom=13\u00a7&size=200x200&maptype=roadmap&markers=color:red|label:A|"+eateryObj.latitude+","+eateryObj.longitude+"&sensor=false";
			}
			// The cache is keyed by the URL itself, so the built URL must stay the same between
			// redraws to get cache hits.
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(mapurl);
			if(tmpBitmap==null)
			{
				appEx.getImageCache().loadImage(mapurl, mapthumbnail,null,(short)0,0,0);
			}
			else {
				mapthumbnail.setImageBitmap(tmpBitmap);
			}
			
			LinearLayout list_reviews = (LinearLayout)findViewById(R.id.list_reviews);
			// The editorial review section holds a single row, or is hidden when there is no
			// review text.
			if(eateryObj.review_text==null || eateryObj.review_text.equals(""))
			{
				list_reviews.setVisibility(View.GONE);
			}
			else {
				list_reviews.removeAllViews();
				RelativeLayout convertView = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.row_location_review_8days, null);
				// Tapping the row opens the full editorial review with its text and date.
				convertView.findViewById(R.id.row_8daysreview_panel).setOnClickListener(this);
            	TextView review_text = (TextView)convertView.findViewById(R.id.review_text);
            	review_text.setText(eateryObj.review_text);
            	list_reviews.addView(convertView);
            	list_reviews.setVisibility(View.VISIBLE);
			}
    	}
    	
    	// Sends one category call per redraw, chosen by whether the eatery has celebrity entries.
    	if(eateryObj!=null) {
    		if (eateryObj.celebs!=null) {
    			new SplashActivity().callLotameCrowdControl("Celeb Fave", getResources());
			} else {
				new SplashActivity().callLotameCrowdControl("New+Noted", getResources());
			}
		}
    	
    	// Runs even when eateryObj is null, since each of these methods copes with a missing
    	// object.
    	updateActivityUI();
    	updateUserRelatedUI();
    	setUserReviews();
	}
	
	/**
	 * Shows the user reviews. The cached review list for the id wins when it is non-empty, and
	 * only its first two entries are kept. Otherwise the reviews embedded in the detail object are
	 * shown as they are, whatever their count. A null list gives the "no review" state, while an
	 * empty but non-null list still takes the shown-reviews branch.
	 */
	private void setUserReviews()
	{
		List<EateryReviewObj> reviewsList = null;
		LinearLayout list_reviews = (LinearLayout)findViewById(R.id.list_userreviews);
		
		if (eateryObj!=null) {
			reviewsList = eateryObj.reviews;
		}
		List<EateryReviewObj> contentList = ContentAPIManager.getInstance(appEx).getEateryReviews(eatery_id);

		// show at most the two latest reviews
		if (contentList!=null&&contentList.size()>0) {
			if (reviewsList!=null) {
				// Clearing empties the detail object's own list in place, so after this it holds
				// only the two kept reviews.
				reviewsList.clear();
			} else {
				reviewsList = new LinkedList<EateryReviewObj>();
			}
			// The smaller of the list size and 2: a list of 1 keeps 1, and a list of 5 keeps 2.
			int maxsize = contentList.size()<2?contentList.size():2;
		
			for(int i=0;i<maxsize;i++)
			{
				reviewsList.add(contentList.get(i));
			}	
		}
		// Cleared before refilling, because the timer calls this method every minute.
		list_reviews.removeAllViews();
		if (reviewsList!=null) {
			for(int i=0;i<reviewsList.size();i++)
			{
				EateryReviewObj reviewObj = reviewsList.get(i);
				RelativeLayout convertView = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.row_location_review_user, null);
				LinkTextView review_name = (LinkTextView)convertView.findViewById(R.id.review_name);
				ImageView review_avatar = (ImageView)convertView.findViewById(R.id.review_avatar);
				
				TextView review_time = (TextView)convertView.findViewById(R.id.review_time);
				TextView review_text = (TextView)convertView.findViewById(R.id.review_text);
				
				ImageView review_delete = (ImageView)convertView.findViewById(R.id.review_delete);
				// The delete icon carries the review under the R.id.activity tag key. It is
				// visible only to a signed-in member whose id matches the review's author.
				review_delete.setOnClickListener(this);
				review_delete.setTag(R.id.activity,reviewObj);
				
				if (MySession.getInstance().isUserLogon()&&MySession.getInstance().member_id == reviewObj.member_id) {
					review_delete.setVisibility(View.VISIBLE);
				}else {
					review_delete.setVisibility(View.GONE);
				}
				
				review_avatar.setOnClickListener(this);
				// Member id and username ride on the avatar for the review_avatar case in
				// onClickEvent.
				review_avatar.setTag(R.id.member_id,reviewObj.member_id);
				review_avatar.setTag(R.id.username,reviewObj.username);
					
				review_time.setText(Tools.getUpdatedXAgo(reviewObj.date,MySession.getInstance().deviceServerDt));
				
				// index marks where the username starts in the final text. For recommended reviews
				// it is the offset of the "WHO" placeholder before substitution, so a placeholder
				// at offset 6 puts the link at 6. Without a recommendation the name is the whole
				// text, so it stays 0.
				int index = 0;
	        	if (reviewObj.isrecommended) {
	        		String text = getText(R.string.review_whorecommendsthis).toString();
	        		index = text.indexOf("WHO");
	        		text = text.replace("WHO", reviewObj.username);
					review_name.setText(text);
				}else {
					review_name.setText(reviewObj.username);
				}
				List<Link> links = new ArrayList<Link>();
				// Link action 0 is the only action onLinkClicked handles; it opens the member's
				// profile.
				links.add(new Link(reviewObj.member_id, reviewObj.username, 0, index));
				review_name.setLinks(links, getResources().getColor(R.color.text_link), this);
					
				// Trimmed before the length check, so surrounding spaces do not count toward the
				// 120-character limit.
				String displayText = reviewObj.message.trim();
				if(displayText.length()>120)
				{
					// Only truncated reviews make their panel clickable, and the panel's plain tag
					// carries the review to the detail screen.
					convertView.findViewById(R.id.review_panel).setTag(reviewObj);
		        	convertView.findViewById(R.id.review_panel).setOnClickListener(this);
					
					// cut at a word boundary within 120 characters
					String[] results = displayText.split(" ");
					String newdisplayText = "";
					for(String tmp:results)
					{
						// Words are appended until the next one would take the count past 120, and
						// the loop stops at the first word that does not fit, even if shorter
						// words follow.
						if((newdisplayText.length()+tmp.length())>120)
						{
							break;
						}
						newdisplayText += (newdisplayText.length()==0?"":" ")+tmp;
					}
					
					// An empty result means the first word alone exceeds 120 characters, so the
					// text is hard-cut at 120 characters instead, e.g. a 150-character link
					// becomes its first 120 characters plus "...".
					if(newdisplayText.length()==0)
					{
						displayText = displayText.substring(0, 120)+"...";
					}
					else {
						displayText = newdisplayText+"...";
					}
					convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
				}
				else {
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				}
				review_text.setText(displayText);
				
				convertView.findViewById(R.id.review_tick).setVisibility(reviewObj.isrecommended?View.VISIBLE:View.GONE);
				
				boolean isMale = true;
				// Only an exact match with the second gender constant counts as female. A null or
				// any other value gets the male placeholder.
				if(reviewObj.gender!=null && reviewObj.gender.equals(Const.GENDER_ARR[1]))
				{
					isMale = false;
				}
				if(reviewObj.displayimage!=null && !reviewObj.displayimage.equals(""))
				{
					String thumbnailURL = Tools.getFinalProfileImageURL(reviewObj.displayimage);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
					if(tmpBitmap==null)
					{
						// The placeholder shows until the asynchronous load fills the view.
						review_avatar.setImageResource(isMale?R.drawable.default_male:R.drawable.default_female);
						appEx.getImageCache().loadImage(thumbnailURL, review_avatar);
					}
					else {
						review_avatar.setImageBitmap(tmpBitmap);
					}
				}
				else {
					review_avatar.setImageResource(isMale?R.drawable.default_male:R.drawable.default_female);
				}
				
				list_reviews.addView(convertView);
			}
			
			// Any non-null list, even an empty one, shows "see reviews" and hides both the write
			// prompt and the no-review text.
			findViewById(R.id.layout_see_review).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_write_review).setVisibility(View.GONE);
			findViewById(R.id.txt_no_review).setVisibility(View.GONE);
			
		}
		else {
			findViewById(R.id.layout_see_review).setVisibility(View.GONE);
			findViewById(R.id.layout_write_review).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_no_review).setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Resets both icons to their plain images, then colours each one whose list in the session
	 * contains this eatery id. A signed-out user always sees the plain icons. Both the receiver
	 * and updateUI call it after status changes.
	 */
	public void updateUserRelatedUI()
	{
		icon_bucket.setImageResource(R.drawable.icon_bucket);
    	icon_favourite.setImageResource(R.drawable.icon_favourite);
    	if (MySession.getInstance().isUserLogon()) {
    		AppLog.log("MySession.getInstance().mybucketslist:"+MySession.getInstance().mybucketslist);
        	if(MySession.getInstance().mybucketslist!=null)
        	{
        		for(long tmp_id:MySession.getInstance().mybucketslist)
    			{	
        			AppLog.log("tmp_id:"+tmp_id);
    				if(tmp_id==eatery_id)
    				{
    		    		icon_bucket.setImageResource(R.drawable.icon_bucket_color);
    					break;
    				}
    			}
        	}
    		
        	if(MySession.getInstance().myfaveslist!=null)
        	{
        		for(long tmp_id:MySession.getInstance().myfaveslist)
    			{
    				if(tmp_id==eatery_id)
    				{
    					icon_favourite.setImageResource(R.drawable.icon_favourite_color);
    					break;
    				}
    			}
        	}
		}
	}
	
	@Override
	public void onClickEvent(View v) {
		Intent i = null;
		boolean isExist = false;
		switch (v.getId()) {
		case R.id.celeb_name:
		case R.id.celeb_avatar:
			// The same tagged object arrives from either the avatar or the name in the expanded
			// celebrity rows.
			CelebObj celebObj = (CelebObj)v.getTag(R.id.celeb_obj);
			i = new Intent(this,UserProfileActivity.class);
			i.putExtra("btn_left", R.drawable.button_left_location_style);
			i.putExtra("DATA_CELEB_OBJ", celebObj);
			startActivity(i);
			
			break;
		case R.id.btn_left:
			onBackPressed();
			break;	
		case R.id.btn_right:
			// Toggles the share panel, and the scroll view's enabled flag changes along with it:
			// true while the panel is shown, false once hidden. Every share action below hides the
			// panel again the same way.
			if(panel_share.getVisibility()==View.VISIBLE)
			{
				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);
			}else {
				panel_share.setVisibility(View.VISIBLE);
				scrollView.setEnabled(true);
			}
			break;
			
		case R.id.btn_play:
		case R.id.eatery_discount_img:
			// The plain tag holds the video id as a String, and openVideo receives it.
			String video_id = (String)v.getTag();
			
			openVideo(video_id);
			
			break;	
		case R.id.img_thumbnail:
			// Tracking event 25 records the map tap before the map screen opens with the
			// coordinates, title and address.
			TrackingHelper.getInstance(appEx).track(25,eateryObj.eatery_name);
			
			i = new Intent(this,GenericMapViewActivity.class);
			i.putExtra("LON", eateryObj.longitude);
			i.putExtra("LAT", eateryObj.latitude);
			i.putExtra("TITLE", eateryObj.eatery_name);
			i.putExtra("ADDRESS", eateryObj.address);
			startActivity(i);
			break;		
		case R.id.row_content:
		case R.id.panel_like:
			// Both the row and its like panel carry the ActivityObj set in updateActivityUI, and
			// either opens the activity detail without the keyboard.
			ActivityObj activityObj = (ActivityObj)v.getTag();
			
			i = new Intent(this, LocationActivityDetail.class);
			i.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
			i.putExtra("DATA_SHOWKEYBOARD", false);
			i.putExtra("btn_left", R.drawable.button_left_location_style);
			startActivity(i);
			
			break;
		case R.id.review_avatar:
			// The tag holds a boxed Integer set in setUserReviews. A missing tag would fail on
			// unboxing.
			int member_id = (Integer)v.getTag(R.id.member_id);
			String username = (String)v.getTag(R.id.username);
			
			// The member's own avatar opens their own profile screen, and any other member's
			// avatar opens the public profile with id and name.
			if(member_id==MySession.getInstance().member_id)
			{
				i = new Intent(this,MyProfileActivity.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
			}
			else {
				i = new Intent(this,UserProfileActivity.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
				i.putExtra("member_id", member_id);
				i.putExtra("username", username);
			}
			startActivity(i);
			break;
		case R.id.layout_write_activity:
		case R.id.checkin_button:
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
			}
			else {
				i = new Intent(this,CheckInLocationActivity.class);
				// Here the back-button drawable id is passed as a String, while every other target
				// in this switch gets an int, so the check-in screen must read it as a String.
				i.putExtra("btn_left", String.valueOf(R.drawable.button_left_location_style));
				i.putExtra("eatery", eateryObj);
				startActivity(i);
			}

			break;
		case R.id.panel_eatery_detail:
			// Guards the only case here that checks for a missing eatery object.
			if(eateryObj==null)
			{
				break;
			}
			TrackingHelper.getInstance(appEx).track(22,eateryObj.eatery_name);
			
			i = new Intent(this,LocationInfo.class);
			i.putExtra("DATA_EATERY_OBJ", eateryObj);
			startActivity(i);
			
			break;
		case R.id.img_i_icon:
			i = new Intent(this,CrowdMeterActivity.class);
			startActivity(i);
			
			break;
		case R.id.bucket_button:
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
			}
			else {
				// The button stays disabled until the EVENT_MYBUCKET_STATUS broadcast re-enables
				// it, so taps cannot overlap one another.
				findViewById(v.getId()).setClickable(false);
				isExist = false;
				
		    	// isExist picks the request: 0 removes an eatery already in the list, and 1 adds
		    	// one that is absent.
		    	if(MySession.getInstance().mybucketslist!=null)
		    	{
		    		for(long tmp_id:MySession.getInstance().mybucketslist)
					{
						if(tmp_id==eatery_id)
						{
							isExist = true;
							break;
						}
					}
		    	}
		    	
		    	// The progress animation replaces the icon's background until the status broadcast
		    	// stops it. The request goes out only when the animation was not already running.
		    	icon_bucket.setBackgroundResource(R.anim.icon_progress);
				AnimationDrawable anim = (AnimationDrawable) icon_bucket.getBackground();
				if(!anim.isRunning())
				{
					anim.start();
					MemberAPIManager.getInstance(appEx).sendMyBucketAction(eatery_id, isExist?(short)0:(short)1);
				}
			}
			break;		
		case R.id.favourite_button:
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
			}
			else {
				// Same flow as the bucket button, with the favourites list and the
				// EVENT_MYFAV_STATUS broadcast.
				findViewById(v.getId()).setClickable(false);
				
				isExist = false;
		    	
		    	if(MySession.getInstance().myfaveslist!=null)
		    	{
		    		for(long tmp_id:MySession.getInstance().myfaveslist)
					{
		    			
						if(tmp_id==eatery_id)
						{
							isExist = true;
							break;
						}
					}
		    	}
		    	icon_favourite.setBackgroundResource(R.anim.icon_progress);
				AnimationDrawable anim = (AnimationDrawable) icon_favourite.getBackground();
				
				if(!anim.isRunning())
				{
					anim.start();
					MemberAPIManager.getInstance(appEx).sendMyFavoriteAction(eatery_id, isExist?(short)0:(short)1);
				}
			}
			break;		
		case R.id.layout_make_reservation:
	        // ACTION_CALL dials the eatery's number straight away rather than opening the dialer.
	        Intent intent = new Intent(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:"+eateryObj.tel));
	        startActivity(intent);
			
			break;
		case R.id.layout_write_review:
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
			}
			else {
				i = new Intent(this,LocationWriteReview.class);
				i.putExtra("eatery_id", eatery_id);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
			}
			break;
		case R.id.layout_see_review:
			i = new Intent(this,LocationDetailReview.class);
			i.putExtra("eatery_id", eatery_id);
			i.putExtra("eatery_name", eateryObj.eatery_name);
			startActivity(i);
			
			break;
		case R.id.layout_see_activity:
			i = new Intent(this,LocationActivity.class);
			i.putExtra("btn_left", R.drawable.button_left_location_style);
			i.putExtra("eatery_id", eatery_id);
			startActivity(i);
			
			break;
		case R.id.share_facebook:
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			
			i = new Intent(this,LocationDetailShare.class);
			// Share type 0 here and 1 in the next case tell LocationDetailShare which target to
			// use. Both get the full eatery object.
			i.putExtra("DATA_SHARE_TYPE", 0);
			i.putExtra("DATA_EATERY_OBJ", eateryObj);
			startActivity(i);
			
			break;
		case R.id.share_twitter:
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			
			i = new Intent(this,LocationDetailShare.class);
			i.putExtra("DATA_SHARE_TYPE", 1);
			i.putExtra("DATA_EATERY_OBJ", eateryObj);
			startActivity(i);	
			
			break;
		case R.id.share_sms:
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			TrackingHelper.getInstance(appEx).track(15,eateryObj.eatery_name);
			
			// The text message carries name, address and food types on separate lines.
			String smsBody = eateryObj.eatery_name+'\n'+eateryObj.address+'\n'+getFoodTypeStr(eateryObj.foodtypes);
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
		    sendIntent.putExtra("sms_body", smsBody);
		    sendIntent.setType("vnd.android-dir/mms-sms");
		    startActivity(sendIntent);
			
			break;
		case R.id.share_email:
			
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			
			// The e-mail body uses the same three lines as the text message.
			String body = eateryObj.eatery_name+'\n'+eateryObj.address+'\n'+getFoodTypeStr(eateryObj.foodtypes);
			TrackingHelper.getInstance(appEx).track(16,eateryObj.eatery_name);
			
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("jpeg/image");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getText(R.string.share_email_subject));
		    
		    // attach the first eatery image, saved to external storage
		    if(eateryObj.images!=null && eateryObj.images.length>0)
			{
				String thumbnailURL = Tools.getFinalEateryImageURL(eateryObj.images[0]);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
				
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			    fileAttachment = new File(extStorageDirectory, "image.png");
			    if (fileAttachment.exists()) {
			    	fileAttachment.delete();
			    	fileAttachment = new File(extStorageDirectory, "image.png");
			    }
			    OutputStream outStream = null;
			    try {
			      outStream = new FileOutputStream(fileAttachment);
			      tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			      outStream.flush();
			      outStream.close();
			    } catch (Exception e) {
			    	AppLog.log("Exception: "+e);
			    }
			}
			
		    // The stream extra is added whenever a file object exists, and the system chooser lets
		    // the user pick the sending app.
		    if(fileAttachment!=null)
		    {
		    	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileAttachment));
		    }
		    startActivity(Intent.createChooser(emailIntent, "Share via:"));
		    
			break;
		case R.id.share_8days:
			// Posting to the app's own sharing screen needs a signed-in member; the panel stays
			// open when the dialog is shown instead.
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
			} else {
				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);

				i = new Intent(this, Tell8DaysActivity.class);
				i.putExtra("eatery_id", eatery_id);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.hold);
			}
			break;
		case R.id.share_cancel:
			// Cancelling deletes the image saved by an earlier e-mail share before hiding the
			// panel.
			if(fileAttachment!=null)
			{
				fileAttachment.delete();
			}
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			break;
		case R.id.review_delete:
			// Asks for confirmation before deleting, passing the review's activity id.
			EateryReviewObj reviewObj = (EateryReviewObj)v.getTag(R.id.activity);
			showReviewDialog(reviewObj.activity_id);
			
			break;
		case R.id.review_panel:
			// This tag exists only on truncated reviews, the only ones whose panel gets a
			// listener.
			EateryReviewObj reviewObj1 = (EateryReviewObj)v.getTag();
			i= new Intent(this,LocationDetailReviewDetail.class);
			i.putExtra("eatery_id", eatery_id);
			i.putExtra("DATA_EATERYREVIEW_OBJ", reviewObj1);
			i.putExtra("btn_left", R.drawable.button_left_location_style);
			startActivity(i);
			
			break;
		case R.id.activity_avatar:
		case R.id.activity_avatar_crowdmeter:	
			// Both avatars of a crowd-meter row and the main activity avatar carry the ActivityObj
			// itself.
			ActivityObj activityObj1 = (ActivityObj)v.getTag();
			
			if(activityObj1.member_id==MySession.getInstance().member_id)
			{
				i = new Intent(this,MyProfileActivity.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
			}
			else {
				i = new Intent(this,UserProfileActivity.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
				i.putExtra("member_id", activityObj1.member_id);
				i.putExtra("username", activityObj1.username);
			}
			startActivity(i);
			
			break;	
		case R.id.action_like:
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
			}
			else {
				// The like text is disabled and recoloured at once. The EVENT_ACTIVITYLIKED_STATUS
				// reply rebuilds the rows, which brings back clickable views in the new state.
				v.setClickable(false);
				ActivityObj activityObj2 = (ActivityObj)v.getTag();
				
				TextView like_text = (TextView)v;
				like_text.setTextColor(getResources().getColor(activityObj2.liked?R.color.text_pink_light:R.color.text_grey_light));
				
				Intent intent2 = new Intent("EVENT_START_PROGRESSBAR");	
			    appEx.sendBroadcast(intent2);  
			    
				// Byte 0 unlikes an activity already liked, and 1 likes it.
				MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj2.activity_id, activityObj2.liked?(byte)0:(byte)1);
			}
			break;
			
		case R.id.action_comment:
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();
			}
			else {
				ActivityObj activityObj2 = (ActivityObj)v.getTag();
				i = new Intent(this, LocationActivityDetail.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
				i.putExtra("DATA_ACTIVITY_ID", activityObj2.activity_id);
				// Same screen as a row tap, but opened with the keyboard up for commenting.
				i.putExtra("DATA_SHOWKEYBOARD", true);
				startActivity(i);
			}
			break;
		case R.id.celeb_arrowdown:
			// Expanding is tracked with event 8; collapsing sends no tracking event.
			expandCelebPanel();
			TrackingHelper.getInstance(appEx).track(8,eateryObj.eatery_name);
			break;
		case R.id.celeb_arrowup:
			collapseCelebPanel();
			break;
			
		case R.id.row_8daysreview_panel:
			// Event 12 records opening the full editorial review.
			TrackingHelper.getInstance(appEx).track(12,eateryObj.eatery_name);
			i = new Intent(this, LocationDetail8DaysReview.class);
			i.putExtra("review_text", eateryObj.review_text);
			i.putExtra("review_date", eateryObj.review_date);
			startActivity(i);
			break;	
		}
	}
	
	
	@Override
	public void onResumeEx() {
		registerReceiver(receiver, new IntentFilter("EVENT_START_LOCATION_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_EATERYDETAIL"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		
		registerReceiver(receiver, new IntentFilter("EVENT_USERSTATUSCHANGED"));
		registerReceiver(receiver, new IntentFilter("EVENT_MYBUCKET_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_MYFAV_STATUS"));
		
		
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_EATERYREVIEWS"));
		
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		
		registerReceiver(receiver, new IntentFilter("EVENT_DELETEREVIEW_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
		
		
		if (eateryObj==null||ContentAPIManager.getInstance(appEx).isSendEateryDetail(eatery_id)||MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated) {
			AppLog.log("eateryObj==null || ContentAPIManager.getInstance(appEx).isSendEateryDetail(eatery_id) ");
			refresh();
		}
		// refresh the user reviews every minute
		try {
    		myTimerTask = new MyTimerTask();
    		myTimer= new Timer();
    		// First run comes one minute after resume, then every minute. The task runs on the
    		// timer's own thread, which is why MyTimerTask posts its work to the UI thread.
    		myTimer.scheduleAtFixedRate(myTimerTask, 60*1000, 60*1000);
		} catch (Exception e) {
			AppLog.log("onResumeEx>> MyTimerTask Exception::"+e.getMessage());
		}
		
		// Redraws the activity rows on every resume, using whatever is cached now.
		updateActivityUI();
	}

	@Override
	public void refresh() {
		Intent intent = new Intent("EVENT_START_LOCATION_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).sendEateryDetail(eatery_id);
	}	
	
	/**
	 * Handles every broadcast registered in onResumeEx, branching on the action string. Each
	 * branch stops or starts the progress bar and redraws the affected section.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
      	
          if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
          	stopProgressBar();
          }
          else if (intent.getAction().equals("EVENT_START_LOCATION_PROGRESSBAR")) {
          	startProgressBar();
          }else if (intent.getAction().equals("EVENT_RELOAD_EATERYDETAIL")) {
        	  stopProgressBar();
        	  
        	  eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
        	  updateUI();
          }else if (intent.getAction().equals("EVENT_USERSTATUSCHANGED")){
        	  updateUserRelatedUI();
          }else if (intent.getAction().equals("EVENT_MYBUCKET_STATUS")){
        	  
        	  // Stops the animation and clears the background started by the bucket click, then
        	  // re-enables the button disabled there.
        	  AnimationDrawable anim = (AnimationDrawable) icon_bucket.getBackground();
			  anim.stop();
        	  icon_bucket.setBackgroundDrawable(null);
        	  
        	  findViewById(R.id.bucket_button).setClickable(true);
        	  
        	  updateUserRelatedUI();
        	  // Status 0 means success. A missing status reads as -1 and, like any other failure,
        	  // shows the server's description in an alert.
        	  int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
        	  AppLog.log("loginStatus::"+loginStatus);
              if(loginStatus!=0)
              {
            	  String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
            	  showAlertDialog(loginStatusDesc);
              }
              else {
            	  short action = intent.getShortExtra("DATA_ACTION", (short)-1);
            	  AppLog.log("action::"+action);
            	  // Action 1 (an add) is tracked with event 10; removals are not tracked.
            	  if(action==1)
            	  {
            		  TrackingHelper.getInstance(appEx).track(10,eateryObj.eatery_name);
            	  }
              }
          }else if (intent.getAction().equals("EVENT_MYFAV_STATUS")){
              
        	  // Same clean-up as the bucket branch, for the favourite button.
        	  AnimationDrawable anim = (AnimationDrawable) icon_favourite.getBackground();
			  anim.stop();
        	  icon_favourite.setBackgroundDrawable(null);
        	  
        	  findViewById(R.id.favourite_button).setClickable(true);
        	  
        	  updateUserRelatedUI();
        	  int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
        	  AppLog.log("loginStatus::"+loginStatus);
              if(loginStatus!=0)
              {
            	  String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
            	  showAlertDialog(loginStatusDesc);
              }
              else {
            	  short action = intent.getShortExtra("DATA_ACTION", (short)-1);
            	  AppLog.log("action::"+action);
            	  if(action==1)
            	  {
            		  // A successful favourite add is tracked with event 11.
            		  TrackingHelper.getInstance(appEx).track(11,eateryObj.eatery_name);
            	  }
              }
          }else if (intent.getAction().equals("EVENT_RELOAD_EATERYREVIEWS")){
        	  stopProgressBar();
        	  // A finished review reload only redraws the user review section.
        	  setUserReviews();
          }else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {
        	  stopProgressBar();
          }else if (intent.getAction().equals("EVENT_DELETEREVIEW_STATUS")){
        	  stopProgressBar();
        	  // After a delete reply the whole detail is requested again, so the deleted review
        	  // disappears after the reload.
        	  refresh();
          }else if (intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS")){
        	  stopProgressBar();
        	  // On success the object is re-read and only the activity rows are rebuilt, showing
        	  // the new like state.
        	  int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
              if(likedStatus != 0)
              {
            	  String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
            	  showAlertDialog(loginStatusDesc);
              }
              else {
            	  
            	  eateryObj = ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
	            	  
            	  updateActivityUI();
              }
          }
      }
  };
  
  @Override
	public void onDestroyEx() {
	  	img_slider.setAdapter(null);
	  	imgAdapter=null;
	  	img_slider = null;
	}
	
	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
		try {
    		myTimer.cancel();
    		myTimer = null;
    		
    		myTimerTask.cancel();
    		myTimerTask = null;
		} catch (Exception e) {
			AppLog.log("onResumeEx>> MyTimerTask Exception::"+e.getMessage());
		}
	}
	
	private String getFoodTypeStr(int[] foodtype)
	{
		String strfoodtype;
		if(foodtype==null)
		{
			strfoodtype="-";
		}
		else {
			strfoodtype = "";
			for(int i=0;i<foodtype.length;i++)
			{
				String tmp = foodtypeMap.get(foodtype[i]);
				if(tmp!=null &&!tmp.equals(""))
				{
					strfoodtype += (strfoodtype.equals("")?"":", ")+tmp;
				}
			}
		}  
		return strfoodtype;
	}
	
	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		Intent i = null;
		if (action==0) {
			// The long id is narrowed to an int to compare with the session member id and to pass
			// on as the profile extra.
			int member_id = (int)id;
			String username = clickText;
			
			if(member_id==MySession.getInstance().member_id)
			{
				i = new Intent(this,MyProfileActivity.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
			}
			else {
				i = new Intent(this,UserProfileActivity.class);
				i.putExtra("btn_left", R.drawable.button_left_location_style);
				i.putExtra("member_id", member_id);
				i.putExtra("username", username);
			}
			startActivity(i);
		}
	}
	
	private void updateActivityUI()
	{
		AppLog.log("{Locationdetailactivity .... updateactivityui}");
		List<ActivityObj> activityObjList = null;
		if (eateryObj!=null) {
			activityObjList = eateryObj.activities;
		}
		// show at most the two latest activities
        List<Long> tmpactivityObjList = ContentAPIManager.getInstance(appEx).getEateryActivityList(eatery_id);
		if (tmpactivityObjList!=null) {
			if (activityObjList==null) {
				activityObjList = new LinkedList<ActivityObj>();
			} else {
				// Clearing empties the detail object's own list in place, so it ends up holding
				// only the entries added below.
				activityObjList.clear();
			}
			for(int i=0;i<tmpactivityObjList.size();i++)
			{
				ActivityObj obj=ContentAPIManager.getInstance(appEx).getActivityObj(tmpactivityObjList.get(i));
				activityObjList.add(obj);
				if(activityObjList.size()==2)
				{
					break;
				}
			}
		}
		LinearLayout list_activities = (LinearLayout)findViewById(R.id.list_activity);
		
		// An empty or missing list shows the "no activity" text and the write prompt and hides the
		// "see all" link.
		if(activityObjList!=null &&activityObjList.size()>0)
		{
			AppLog.log("1 activityObjList.size(): "+activityObjList.size());
			findViewById(R.id.txt_no_activity).setVisibility(View.GONE);
			findViewById(R.id.layout_write_activity).setVisibility(View.GONE);
			findViewById(R.id.layout_see_activity).setVisibility(View.VISIBLE);
		}
		else {
			AppLog.log("2 activityObjList.size(): NULL");
			findViewById(R.id.txt_no_activity).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_write_activity).setVisibility(View.VISIBLE);
			// The write prompt is made clickable only when it is shown, and its case in
			// onClickEvent opens the check-in screen.
			findViewById(R.id.layout_write_activity).setOnClickListener(this);
			findViewById(R.id.layout_see_activity).setVisibility(View.GONE);
			
		}

		if(activityObjList!=null && activityObjList.size()>0)
		{
			int totalcount = activityObjList.size();
			// Old rows are removed only when new rows will be drawn.
			list_activities.removeAllViews();
			for(int i=0;i<totalcount;i++)
			{
				ActivityObj activityObj = activityObjList.get(i);
				LinearLayout convertView;
				// A reading above -1 selects the layout with the crowd-meter bar. -1 or below uses
				// the plain check-in layout.
				if (activityObj.crowdmeter>-1) {
					convertView = (LinearLayout)LayoutInflater.from(appEx).inflate(R.layout.location_activity_checkin_img_crowdmeter, null);
				} else {
					convertView = (LinearLayout)LayoutInflater.from(appEx).inflate(R.layout.location_activity_checkin_img, null);
				}
				
				convertView.findViewById(R.id.panel_like).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.panel_like).setOnClickListener(this);
				convertView.findViewById(R.id.panel_like).setTag(activityObj);
				
				TextView action_like = (TextView)convertView.findViewById(R.id.action_like);
				TextView action_comment = (TextView)convertView.findViewById(R.id.action_comment);
				
				convertView.findViewById(R.id.action_dot).setVisibility(View.VISIBLE);
				
				// Colour, label and heart icon all follow the same liked flag, so the three always
				// agree.
				action_like.setTextColor(appEx.getResources().getColor(activityObj.liked?R.color.text_pink:R.color.text_grey_dark));
				action_like.setText(activityObj.liked?R.string.txt_liked:R.string.txt_like);
				
				ImageView like_icon = (ImageView)convertView.findViewById(R.id.like_icon);
				like_icon.setImageResource(activityObj.liked?R.drawable.icon_like_c:R.drawable.icon_like);
				action_like.setVisibility(View.VISIBLE);
				action_like.setOnClickListener(this);
				action_like.setTag(activityObj);
				
				action_comment.setVisibility(View.VISIBLE);
				action_comment.setOnClickListener(this);
				action_comment.setTag(activityObj);
				
				// The counter area is hidden when both counts are zero. Otherwise only the
				// non-zero counters show below.
				if(activityObj.likecounter==0 && activityObj.commentcounter==0)
				{
					convertView.findViewById(R.id.panel_like_right).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.panel_like_right).setVisibility(View.VISIBLE);
				}
				if(activityObj.likecounter==0)
				{
					convertView.findViewById(R.id.like_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.like_text).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.like_icon).setVisibility(View.VISIBLE);
					
					TextView like_text = (TextView)convertView.findViewById(R.id.like_text);
					like_text.setVisibility(View.VISIBLE);
					like_text.setText(""+activityObj.likecounter);
				}
				if(activityObj.commentcounter==0)
				{
					convertView.findViewById(R.id.comment_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.comment_text).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
					TextView comment_text = (TextView)convertView.findViewById(R.id.comment_text);
					comment_text.setVisibility(View.VISIBLE);
					comment_text.setText(""+activityObj.commentcounter);
				}
				
				ImageView activity_avatar = (ImageView)convertView.findViewById(R.id.activity_avatar);
				LinkTextView user_name = (LinkTextView)convertView.findViewById(R.id.user_name);
				ImageView activity_icon = (ImageView)convertView.findViewById(R.id.activity_icon);
				TextView activity_time = (TextView)convertView.findViewById(R.id.activity_time);
				TextView activity_text = (TextView)convertView.findViewById(R.id.activity_text);
				ResizableImageView activity_image = (ResizableImageView)convertView.findViewById(R.id.activity_image);
					
				activity_avatar.setTag(activityObj);
				activity_avatar.setOnClickListener(this);
				
				if (activityObj.crowdmeter>-1) {
					SeekBar img_slider_bar= (SeekBar)convertView.findViewById(R.id.img_slider_bar);
					ImageView crowdmeter_avatar = (ImageView)convertView.findViewById(R.id.activity_avatar_crowdmeter);
					LinkTextView crowdmeter_username = (LinkTextView)convertView.findViewById(R.id.user_name_crowdmeter);
					TextView crowdmeter_time = (TextView)convertView.findViewById(R.id.crowdmeter_time);
					
					crowdmeter_avatar.setTag(activityObj);
					crowdmeter_avatar.setOnClickListener(this);
					
					String text = appEx.getText(R.string.checkin_whoadjustedcrowdmeter).toString();
					// The link starts where "WHO" was, the same offset technique used for review
					// names.
					int index = text.indexOf("WHO");
            		text = text.replace("WHO", activityObj.username);
            		
					List<Link> links = new ArrayList<Link>();
					links.add(new Link(activityObj.member_id, activityObj.username, 0, index));
					
					crowdmeter_username.setText(text);
					crowdmeter_username.setLinks(links, appEx.getResources().getColor(R.color.text_link), this);
					
					// The clamp writes back into the activity object itself, so a reading of 3
					// becomes 5 there too and then draws green. After the clamp every reading is
					// at least 5, so one of the four colour bands always applies.
					activityObj.crowdmeter = activityObj.crowdmeter<5?5:activityObj.crowdmeter;
					img_slider_bar.setProgress(activityObj.crowdmeter);
						
					if (activityObj.crowdmeter>75) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_red_style));
					}else if (activityObj.crowdmeter>50) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_orange_style));
					}else if (activityObj.crowdmeter>25) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_yellow_style));
					}else if (activityObj.crowdmeter>0) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_green_style));
					}
						
					// Consumes all touches so the row's bar cannot be dragged.
					img_slider_bar.setOnTouchListener(new View.OnTouchListener() {
							
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					
					crowdmeter_time.setText(Tools.getUpdatedXAgo(activityObj.date,MySession.getInstance().deviceServerDt));
					
					// An empty image name falls back to a gendered placeholder. Here only an exact
					// match with the first gender constant is male, and any other value gets the
					// female image.
					if(!activityObj.displayimage.equals(""))
					{
						String image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
						Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
						if(tmpBitmap==null)
						{
							appEx.getImageCache().loadImage(image_url, crowdmeter_avatar);
						}
						else {
							crowdmeter_avatar.setImageBitmap(tmpBitmap);
						}
					}
					else
					{
						crowdmeter_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[0])?R.drawable.default_male:R.drawable.default_female);
					}
				}
				
				if(!activityObj.displayimage.equals(""))
				{
					String image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					if(tmpBitmap==null)
					{
						appEx.getImageCache().loadImage(image_url, activity_avatar);
					}
					else {
						activity_avatar.setImageBitmap(tmpBitmap);
					}
				}
				else
				{
					activity_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[0])?R.drawable.default_male:R.drawable.default_female);
				}
					
				String text;
				// Type 2 is a check-in. Its template includes friends only when the friends array
				// is non-null, and any other type is a review, recommended or not.
				if(activityObj.activitytype==2)
				{
					if (activityObj.friends==null) {
						text = appEx.getText(R.string.checkin_whocheckedin).toString();
					} else {
						text = appEx.getText(R.string.checkin_whocheckedinwith).toString();
					}
					activity_icon.setImageResource(R.drawable.icon_activity_checkin);
				}
				else {
					if(activityObj.isrecommended==1)
	        		{
						text = appEx.getText(R.string.review_whorecommendsthis).toString();
						activity_icon.setImageResource(R.drawable.tick_red);
	        		}
	        		else {
	        			text = appEx.getText(R.string.review_whowroteareview).toString();
	        			activity_icon.setImageResource(R.drawable.pencil);
	        		}
				}
				
				// The offset is taken before substitution, so it marks where the username begins
				// in the final text.
				int index = text.indexOf("WHO");
        		text = text.replace("WHO", activityObj.username);
        		
        		AppLog.log("text::"+text);
        		List<Link> links = new ArrayList<Link>();
				links.add(new Link(activityObj.member_id, activityObj.username, 0, index));
				
				// list the friends as "A, B and C", each name a link
				if(activityObj.friends!=null)
				{
					String replacetext = "";
					// index3 is found after the username was substituted, so it is already an
					// offset in the final text.
					int index3 = text.indexOf("FRIENDS");
					if (activityObj.friends.length==1) {
						text = text.replace("FRIENDS", activityObj.friends[0]);
						links.add(new Link(activityObj.activity_id, activityObj.friends[0], 2, index3));		
					} 
					else 
					{
	        			for(int z=0;z<activityObj.friends.length;z++)
	    				{
	    					// Each friend's link offset is index3 plus the text built so far. With
	    					// index3 10 and friends A, Bb, C, the links land at 10, 13 and 20,
	    					// giving "A, Bb and C". " and " goes after the second-to-last name and
	    					// ", " after earlier ones, so two friends read "A and B".
	    					links.add(new Link(activityObj.activity_id, activityObj.friends[z], 2, index3+replacetext.length()));
	    					replacetext += activityObj.friends[z];
	    					if (z+1==activityObj.friends.length-1) {
	    						replacetext += " and ";
							} else if(z<activityObj.friends.length-1)
	    					{
	    					        replacetext += ", ";
	    					}
	    				}
	        			text = text.replace("FRIENDS", replacetext);
					}
					
				}

				user_name.setText(text);
				user_name.setLinks(links, appEx.getResources().getColor(R.color.text_link), this);
				AppLog.log("activityObj.date::"+activityObj.date+"MySession.getInstance().deviceServerDt::"+MySession.getInstance().deviceServerDt);
				// The time is shown relative to the server time stored in the session, like every
				// other "ago" text on the page.
				activity_time.setText(Tools.getUpdatedXAgo(activityObj.date,MySession.getInstance().deviceServerDt));
				
				// An empty image name hides the picture. Otherwise a cached bitmap is used, or the
				// image is loaded asynchronously.
				if(!activityObj.image.equals(""))
				{
					activity_image.setVisibility(View.VISIBLE);
					
					String image_url = Tools.getFinalActivityImageURL(activityObj.image);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					if(tmpBitmap==null)
					{
						appEx.getImageCache().loadImage(image_url, activity_image);
					}
					else {
						activity_image.setImageBitmap(tmpBitmap);
					}
				}
				else
				{
					activity_image.setVisibility(View.GONE);
				}
				
				convertView.findViewById(R.id.row_content).setTag(activityObj);
				// Tapping the row body opens the activity detail, the same as the like panel.
				convertView.findViewById(R.id.row_content).setOnClickListener(this);
				
				String displayText = activityObj.message.trim();
				// An empty message hides both the text and the "read more" marker.
				if(displayText.equals(""))
				{
					activity_text.setVisibility(View.GONE);
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				}
				else {
					activity_text.setVisibility(View.VISIBLE);
					
					
					// Cut the same way as user reviews: whole words while the count stays at 120
					// or under, or a hard cut at 120 characters when the first word is already too
					// long.
					if(displayText.length()>120)
					{
						
						String[] results = displayText.split(" ");
						String newdisplayText = "";
						for(String tmp:results)
						{
							if((newdisplayText.length()+tmp.length())>120)
							{
								break;
							}
							newdisplayText += (newdisplayText.length()==0?"":" ")+tmp;
						}
						
						if(newdisplayText.length()==0)
						{
							displayText = displayText.substring(0, 120)+"...";
						}
						else {
							displayText = newdisplayText+"...";
						}
						convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
					}
					else {
						convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
					}
					
					activity_text.setText(displayText);
				}
				
				list_activities.addView(convertView);
			}
		}
	}
	
	/**
	 * Offers Delete and Cancel in a dialog. Delete starts the progress bar and sends the delete
	 * request, whose reply arrives as EVENT_DELETEREVIEW_STATUS and triggers a full refresh.
	 * Cancel only closes the dialog.
	 */
	private void showReviewDialog(final long activity_id) {
		String[] items = { "Delete", "Cancel" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.dialog_selection, items) {
			
			// The holder keeps the title view so a recycled row skips findViewById.
			class ViewHolder {
	            TextView title;
	        }
			ViewHolder holder;
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.dialog_selection, null);
                    holder = new ViewHolder();
                    holder.title = (TextView)convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }
                
                // Both inflated and recycled rows take their label from the captured items array
                // by position.
                holder.title.setText(items[position]);

				return convertView;

			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 is Delete; any other choice just falls through to dismiss.
				if (item==0) {
					Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");	
				    appEx.sendBroadcast(startIntent);
					MemberAPIManager.getInstance(appEx).sendDeleteReviewRequest(eatery_id,activity_id);
				}
				dialog.dismiss(); 
			}
		});
		builder.show();
	}
	
	// grows the image slider until the current page's image fits
	private class ViewPagerContentWrapper implements ViewTreeObserver.OnGlobalLayoutListener {

    	public ViewPagerContentWrapper() {
    		
		}
    	
		@Override
		public void onGlobalLayout() {
		    // Runs after every layout pass until check removes the listener.
		    check();
		}
		
		private void check()
		{
			try {
			    // Takes the slider's child at the current item's position and looks for the page
			    // image inside it; a missing child or image leaves the check for the next pass.
			    ViewGroup vg =(ViewGroup)img_slider.getChildAt(img_slider.getCurrentItem());
			    if(vg!=null)
			    {
			    	View imageView = vg.findViewById(R.id.eatery_discount_img) ;
			    	if(imageView!=null)
			    	{
			    		// Needed height is the image's top plus its measured height plus 10 dp in
			    		// pixels. With top 20, height 300 and a scale giving 20 px, it is 340, so
			    		// a 300-pixel slider is resized to 340.
			    		int minHeight = imageView.getTop()+imageView.getMeasuredHeight()+Tools.getPixels(10.0f, ApplicationEx.screenScale);
						if(minHeight>img_slider.getHeight())
				    	{
				    		// The resize causes another layout pass, which runs this check again
				    		// with the new height.
				    		resize(minHeight);
				    	}
				    	else {
				    		// Once the image fits, the listener is removed and cleared, and the
				    		// slider keeps the last height set.
				    		img_slider.getViewTreeObserver().removeGlobalOnLayoutListener(vpwrapper);
				    		vpwrapper = null;
				    	}
			    	}
			    }
		    } catch (Exception e) {
		    	
		    }
		}
		
		private void resize(int height)
    	{
    		// Full width, with the height fixed at the computed pixel value.
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    		img_slider.setLayoutParams(params);
    	}
    }
	
	/**
	 * Timer task that refreshes the user reviews. It runs on the timer's thread, so it posts
	 * setUserReviews to the UI thread, where views may be changed.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				LocationDetail.this.runOnUiThread(new Runnable(){
		            @Override
		            public void run() {
		            	
		                setUserReviews();
		            }
				});
			} catch (Exception e) {
				AppLog.log("onResumeEx>> MyTimerTask Exception::"+e.getMessage());
			}
			
	    }
	  }
	
}
