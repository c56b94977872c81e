/*
 * Builds the home feed screen: a fragment that wires tap targets, hosts two view pagers (feed and
 * reviews), a strip of up to eight thumbnails, a list of eateries with celebrity quotes, and a
 * banner ad. Taps on views registered with this fragment are dispatched by view id in
 * onClickEvent, which reads its payload from view tags set when rows are built. updateUI redraws
 * everything from ContentAPIManager's data on resume, on the feed-reload broadcast and once a
 * minute from a timer. Receivers and the timer start in onResumeEx and stop in onPauseEx, and
 * eateryMap keeps which celebrity panels are open across redraws.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.velneria.valnedor.adapter.EightDaysReviewViewPagerAdapter;
import com.velneria.valnedor.adapter.EightDaysSaysViewPagerAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.CelebQuoteObj;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Members used here but not declared, such as mainView, appEx, isUserLogonWhenActivityCreated and
 * the progress and dialog helpers, come from BaseFragment, whose hooks onResumeEx, onPauseEx and
 * onDestroyEx drive the lifecycle work below.
 */
public class EightDaysFeedFragment extends BaseFragment {

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout_* attributes are not
		// applied against a container.
		return inflater.inflate(R.layout.activity_8days_feed, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here rather than in onCreateView because it reads getView() and the
		// activity's views, such as the ad panel, which exist only once the activity is created.
		initView();
	}
	
	ImageView imageViewTitle = null;
	RelativeLayout eightDaysSaysPanel = null;
	ImageView eightDaysSaysIcon = null;
	ImageView eightDaysSaysArrow = null;
	TextView eightDaysSaysText = null;
	RelativeLayout eightDaysReviewPanel = null;
	ImageView eightDaysReviewIcon = null;
	ImageView eightDaysReviewArrow = null;
	TextView eightDaysReviewText = null;
	RelativeLayout eightDaysNewNotedPanel = null;
	ImageView eightDaysNewNotedIcon = null;
	ImageView eightDaysNewNotedArrow = null;
	TextView eightDaysNewNotedText = null;
	
	/**
	 * Each pager pairs an adapter with a global-layout listener that grows the pager's height
	 * until its current page fits.
	 */
	EightDaysSaysViewPagerAdapter feedviewpager;
	ViewPager feedvpager;
	ViewPagerContentWrapper vpagerWrapper;
	EightDaysReviewViewPagerAdapter reviewviewpager;
	ViewPager reviewvpager;
	ReviewPagerContentWrapper reviewPageWrapper;
	
	/**
	 * Unopened-notification badge; hidden until updateUI finds a positive count.
	 */
	TextView txt_notification = null;
	
	/**
	 * A new Timer and task are made on every resume and both are cancelled on pause, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	private Timer myTimer = null;
	private MyTimerTask myTimerTask = null;
	/**
	 * Ids of eateries whose celebrity panel is expanded; only the presence of a key matters, a
	 * missing key (get returns null) means collapsed.
	 */
	private Map<Long, Boolean> eateryMap = new HashMap<Long, Boolean>();
	@Override
	public void initView() {
		// mainView is kept because the broadcast receiver later toggles the ad panel through it.
		mainView = getView();
		
		ImageView btn_left = (ImageView) mainView.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_menu_style);
		btn_left.setOnClickListener(this);
		
		mainView.findViewById(R.id.searchbar_panel).setOnClickListener(this);
		mainView.findViewById(R.id.searchbar_magnify_glass).setOnClickListener(this);
		mainView.findViewById(R.id.searchbar_hint).setOnClickListener(this);
		
		ImageView btn_right = (ImageView) mainView.findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_notify_style);
		btn_right.setOnClickListener(this);
		
		txt_notification = (TextView) mainView.findViewById(R.id.txt_notification);
		txt_notification.setVisibility(View.INVISIBLE);
		
		
		// Each section header has four tappable parts (panel, icon, arrow, text); all four ids
		// fall into the same case in onClickEvent.
		mainView.findViewById(R.id.button_eightdays_says).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_says_icon).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_says_arrow).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_says_text).setOnClickListener(this);
		
		mainView.findViewById(R.id.button_eightdays_reviews).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_reviews_icon).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_reviews_arrow).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_reviews_text).setOnClickListener(this);
		
		mainView.findViewById(R.id.button_eightdays_newnoted).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_newnoted_icon).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_newnoted_arrow).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_newnoted_text).setOnClickListener(this);
		
		mainView.findViewById(R.id.button_eightdays_celebfaves).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_celebfaves_icon).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_celebfaves_arrow).setOnClickListener(this);
		mainView.findViewById(R.id.button_eightdays_celebfaves_text).setOnClickListener(this);
		
		// The adapter is given this fragment along with the application object; an offscreen limit
		// of 1 keeps one page on each side of the current page built.
		feedviewpager = new EightDaysSaysViewPagerAdapter(appEx, this);
		feedvpager = (ViewPager) mainView.findViewById(R.id.feeds_view_pager);
		feedvpager.setAdapter(feedviewpager);
		feedvpager.setOffscreenPageLimit(1);
		feedvpager.setCurrentItem(0, true);
		
		// Starts the feed pager's height-fitting listener; it removes itself once the page fits
		// and its field is then set to null.
		vpagerWrapper = new ViewPagerContentWrapper();
		feedvpager.getViewTreeObserver().addOnGlobalLayoutListener(vpagerWrapper);
		
		reviewviewpager = new EightDaysReviewViewPagerAdapter(appEx, this);
		reviewvpager = (ViewPager) mainView.findViewById(R.id.reviews_view_pager);
		reviewvpager.setAdapter(reviewviewpager);
		reviewvpager.setOffscreenPageLimit(1);
		reviewvpager.setCurrentItem(0, true);
		
		// Same fitting scheme for the review pager, using the review page's own bottom spacer.
		reviewPageWrapper = new ReviewPagerContentWrapper();
		reviewvpager.getViewTreeObserver().addOnGlobalLayoutListener(reviewPageWrapper);
		
		mainView.findViewById(R.id.title_logo).setOnClickListener(this);
		
		// Logs tracking event 36 with an empty label through the shared TrackingHelper.
		TrackingHelper.getInstance(appEx).track(36, "");
		// Runs last because the banner is placed into the activity's advpanel, which must already
		// be laid out.
		initAd();
	}
	
	private AdView adView;
	/**
	 * Creates a banner, places it in the activity's ad panel and starts loading it. Load results
	 * are not applied here but broadcast as EVENT_ADBANNER_STATUS with this class's name, so the
	 * receiver, which is registered only while resumed, shows or hides the panel and ignores
	 * reports from other screens listening to the same action.
	 */
	private void initAd() {
		adView = new AdView(getActivity());
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	// Success reports true; the failure callback below sends the same intent with
	        	// false.
	        	Intent intent = new Intent("EVENT_ADBANNER_STATUS");
	        	intent.putExtra("DATA_ADBANNER_STATUS", true);
	        	intent.putExtra("DATA_FROM_ACTIVITY", EightDaysFeedFragment.this.getClass().getName());
	        	appEx.sendBroadcast(intent);
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	Intent intent = new Intent("EVENT_ADBANNER_STATUS");
	        	intent.putExtra("DATA_ADBANNER_STATUS", false);
	        	intent.putExtra("DATA_FROM_ACTIVITY", EightDaysFeedFragment.this.getClass().getName());
	        	appEx.sendBroadcast(intent);
	        }
	    });
	    
	    // The container is looked up on the activity's view hierarchy and the banner appended to
	    // it.
	    LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.advpanel);
	    layout.addView(adView);
	    // The request marks the emulator as a test device and attaches network extras built from
	    // SplashActivity's bundle.
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addNetworkExtras(new AdMobExtras(SplashActivity.getBundleForCustomeLomame())).build();
	    adView.loadAd(adRequest);
	}
	
	/**
	 * Marks the eatery expanded and rebuilds the whole celebrity list, not just the tapped row, so
	 * every row reflects eateryMap.
	 */
	public void expandEatery(long eatery_id){
		eateryMap.put(eatery_id, true);
		refreshCelebFavesPanel();
	}
	
	/**
	 * Removing an absent id is harmless, so a repeated collapse only triggers another rebuild.
	 */
	public void collapseEatery(long eatery_id){
		eateryMap.remove(eatery_id);
		refreshCelebFavesPanel();
	}
	
	@Override
	public void onClickEvent(View v){
		switch (v.getId()) {
		case R.id.btn_left:{
			// The button is made unclickable only for the duration of the menuClicked call; the
			// cast requires the host activity to be a MainFragmentActivity.
			getActivity().findViewById(R.id.btn_left).setClickable(false);
			MainFragmentActivity main = (MainFragmentActivity)getActivity();
			main.menuClicked();
			getActivity().findViewById(R.id.btn_left).setClickable(true);
		}	break;
		case R.id.btn_right:{
			// Guests get the member-only dialog, and the return skips tracking and navigation.
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
				return;
			}
			TrackingHelper.getInstance(appEx).track(41, "");
			// The unopened count is reset before opening notifications, so the next updateUI hides
			// the badge.
			ContentAPIManager.getInstance(appEx).resetNotificationCoount();
			Intent intent = new Intent(getActivity(), NotificationActivity.class);
			startActivity(intent);
		}   break;
		case R.id.searchbar_panel:
		case R.id.searchbar_magnify_glass:
		case R.id.searchbar_hint:
		{
			TrackingHelper.getInstance(appEx).track(27, "");
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);	
		}break;
		
		case R.id.button_eightdays_says:
		case R.id.button_eightdays_says_arrow:
		case R.id.button_eightdays_says_icon:
		case R.id.button_eightdays_says_text:
		{
			Intent intent = new Intent(getActivity(), EightDaysSaysActivity.class);
			startActivity(intent);
		}break;
		
		case R.id.button_eightdays_reviews:
		case R.id.button_eightdays_reviews_arrow:
		case R.id.button_eightdays_reviews_icon:
		case R.id.button_eightdays_reviews_text:
		{
			TrackingHelper.getInstance(appEx).track(2, "");
			Intent intent = new Intent(getActivity(), EightDaysReviewActivity.class);
			startActivity(intent);
		}break;
		case R.id.button_eightdays_newnoted:
		// The eight new-noted thumbnails filled by updateUI open the same list as the section
		// header.
		case R.id.image1:
		case R.id.image2:
		case R.id.image3:
		case R.id.image4:
		case R.id.image5:
		case R.id.image6:
		case R.id.image7:
		case R.id.image8:
		case R.id.button_eightdays_newnoted_icon:
		case R.id.button_eightdays_newnoted_text:
		case R.id.button_eightdays_newnoted_arrow:
		{
			TrackingHelper.getInstance(appEx).track(4, "");
			Intent intent = new Intent(getActivity(), EightDaysNewNotedActivity.class);
			startActivity(intent);
		}break;
		
		
		case R.id.button_eightdays_celebfaves:
		case R.id.button_eightdays_celebfaves_arrow:
		case R.id.button_eightdays_celebfaves_icon:
		case R.id.button_eightdays_celebfaves_text:
		{
			TrackingHelper.getInstance(appEx).track(6, "");
			Intent intent = new Intent(getActivity(), CelebFavesActivity.class);
			startActivity(intent);
		}break;
		case R.id.panel_top_background:{
			// The default tag holds the eatery id as a Long and the tag keyed by R.id.eatery_name
			// holds its name; both are set in refreshCelebFavesPanel.
			long eatery_id = (Long)v.getTag();
			String eatery_name = (String)v.getTag(R.id.eatery_name);
			TrackingHelper.getInstance(appEx).track(7, eatery_name);
			Intent intent = new Intent(getActivity(), LocationDetail.class);
			intent.putExtra("btn_left", R.drawable.button_left_feed_style);
			intent.putExtra("eatery_id", eatery_id);
			startActivity(intent);
		}break;
		case R.id.action_like:{
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
				return;
			}
			// The like control is disabled, coloured from the current liked flag and the request
			// sent with the opposite value: liked true gives pink text and sends 0, liked false
			// gives grey and sends 1. The EVENT_8DAYSSAYSLIKED_STATUS branch of the receiver
			// reloads the feed pager.
			v.setClickable(false);
			EightDaysSaysObj eateryobj = (EightDaysSaysObj)v.getTag();
			TextView like_text = (TextView) v;
			like_text.setTextColor(getResources().getColor((eateryobj.liked ? R.color.text_pink_light:R.color.text_grey_light)));
			
			MemberAPIManager.getInstance(appEx).send8DaysSaysLikedAction(eateryobj.says_id, (eateryobj.liked ? (byte)0:(byte)1));
		}break;
		case R.id.action_comment:{
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
				return;
			}
			// Same detail screen as a tap on the post itself, but with DATA_SHOWKEYBOARD set so
			// the comment box is ready.
			EightDaysSaysObj eateryObj = (EightDaysSaysObj)v.getTag();
			
			Intent intent = new Intent(getActivity(), EightDaysSaysDetailActivity.class);
			intent.putExtra("DATA_EATERY_OBJ", eateryObj);
			intent.putExtra("DATA_SHOWKEYBOARD", true);
			intent.putExtra("btn_left", R.drawable.button_left_feed_style);
			startActivity(intent);
		}	break;
		case R.id.panel_main_review:{
			// Review rows carry an EateryForFeedObj in their default tag, passed whole to the
			// detail screen.
			EateryForFeedObj eateryObj = (EateryForFeedObj)v.getTag();
			
			Intent intent = new Intent(getActivity(), EightDaysReviewDetailActivity.class);
			intent.putExtra("DATA_EATERY_OBJ", eateryObj);
			intent.putExtra("btn_left", R.drawable.button_left_feed_style);
			startActivity(intent);
		}	break;
		case R.id.panel_main_says:{
			EightDaysSaysObj eateryObj = (EightDaysSaysObj)v.getTag();
			
			Intent intent = new Intent(getActivity(), EightDaysSaysDetailActivity.class);
			intent.putExtra("DATA_EATERY_OBJ", eateryObj);
			intent.putExtra("btn_left", R.drawable.button_left_feed_style);
			startActivity(intent);
		}	break;
		case R.id.celeb_avatar:
		case R.id.celeb_name:{
			// The celebrity comes from the tag keyed by R.id.celeb_obj, which the collapse and
			// expand builders set only when the celebrity lookup succeeded.
			CelebObj celeb_obj = (CelebObj)v.getTag(R.id.celeb_obj);
			Intent intent = new Intent(getActivity(), UserProfileActivity.class);
			intent.putExtra("DATA_CELEB_OBJ", celeb_obj);
			startActivity(intent);
		}	break;
		case R.id.celeb_arrowdown:
		{
			// Arrow views carry the whole EateryObj in their default tag; only its id and name are
			// used.
			EateryObj eateryobj = (EateryObj)v.getTag();
			expandEatery(eateryobj.id);
			TrackingHelper.getInstance(appEx).track(8, eateryobj.eatery_name);
		}	break;
		case R.id.celeb_arrowup:
		{
			EateryObj eateryobj = (EateryObj)v.getTag();
			collapseEatery(eateryobj.id);
		}	break;
		
		}
	}

	@Override
	public void onResumeEx() {
		// The user-status receiver is registered once and unregistered only in onDestroyEx, so
		// login changes are still caught while paused; the feed receiver is registered on each
		// resume and removed in onPauseEx.
		if(!isUserReceiverRegistered){
			getActivity().registerReceiver(userReceiver, new IntentFilter("EVENT_USERSTATUSCHANGED"));
			isUserReceiverRegistered = true;
		}
		// The same receiver is registered with four filters; a single unregisterReceiver call in
		// onPauseEx removes all of them.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_8DAYSFEED"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_8DAYSSAYSLIKED_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_ADBANNER_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_OPTIN_STATUS"));
		if (adView != null)
			adView.resume();
		// Called on the UI thread, runOnUiThread runs updateUI at once rather than queueing it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		});
		
		try
		{
			myTimerTask = new MyTimerTask();
			myTimer = new Timer();
			// First tick after 60 seconds, then every 60 seconds; ticks run on the Timer's own
			// thread, so MyTimerTask posts updateUI back to the UI thread.
			myTimer.scheduleAtFixedRate(myTimerTask, 60000, 60000);
		}
		catch(Exception e)
		{
			AppLog.log(e.getMessage());
		}
		
		// A fresh feed is requested when the manager says one is due or the login state differs
		// from when the fragment was created; the progress bar is stopped when
		// EVENT_RELOAD_8DAYSFEED arrives.
		if (ContentAPIManager.getInstance(appEx).isSend8DaysFeedRequest() ||
				(MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated)) {
			startProgressBar();
			ContentAPIManager.getInstance(appEx).send8DaysFeedRequest(true);
		}
		
		// Setting the adapter again makes each pager rebuild its pages, and the saved index is
		// restored so the user stays on the page they were viewing.
		int currentItem = feedvpager.getCurrentItem();
		feedvpager.setAdapter(feedviewpager);
		feedvpager.setCurrentItem(currentItem);

		currentItem = reviewvpager.getCurrentItem();
		reviewvpager.setAdapter(reviewviewpager);
		reviewvpager.setCurrentItem(currentItem);
		
		AppLog.log("MySession.getInstance().optin::"+ MySession.getInstance().optin);
		// The dialog is offered only to logged-in users whose session optin value is 2.
		if(MySession.getInstance().isUserLogon() && MySession.getInstance().optin == 2) {
			showPDPADialog();
		}
	}
	/**
	 * Set on first display and never cleared, so the dialog appears at most once per fragment
	 * instance.
	 */
	boolean isShowPDPADialog = false;
	private void showPDPADialog(){
		if(!isShowPDPADialog) {
			isShowPDPADialog = true;
			final Dialog dialog = new Dialog(getActivity());
			// requestFeature has to come before setContentView, since window features cannot be
			// requested once content is added.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_pdpa);
			// With both cancel paths off, the button is the only way to close the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			final ToggleButton iagree_checkbox = (ToggleButton)dialog.findViewById(R.id.iagree_checkbox);
			iagree_checkbox.setChecked(true);
			
			TextView dialogButton = (TextView) dialog.findViewById(R.id.button);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Sends the session email with 1 when the box is checked and 0 when not; the
					// box starts checked.
					PreloginAPIManager.getInstance(appEx).sendNewsletterRequest(MySession.getInstance().emailaddress, (iagree_checkbox.isChecked()?(byte)0x1:(byte)0x0));
				}
			});
			 
			dialog.show();
		}
	}

	@Override
	public void onDestroyEx() {
		// Pairs with the one-time registration in onResumeEx and also frees the banner.
		getActivity().unregisterReceiver(userReceiver);
		if (adView != null)
			adView.destroy();
	}
	
	@Override
	public void onPauseEx() {
		// Stops feed broadcasts and the minute timer; any failure while cancelling is only logged.
		getActivity().unregisterReceiver(receiver);
		
		try {
			myTimer.cancel();
			myTimer = null;
			myTimerTask.cancel();
			myTimerTask = null;
		}
		catch (Exception e) {
			AppLog.log(e.getMessage());
		}
		if (adView != null)
			adView.pause();
	}
	
	
	/**
	 * Redraws the badge, both pagers, the thumbnail strip and the celebrity list from
	 * ContentAPIManager. The body is one try block, so an exception at any step is logged and the
	 * remaining steps are skipped for that pass.
	 */
	public synchronized void updateUI() {
		try {
			int count = ContentAPIManager.getInstance(appEx).getUnopenNotificationCoount();
			if (count <= 0) {
				txt_notification.setVisibility(View.INVISIBLE);
			}else{
				// The count is capped for display: 7 shows "7", 100 or more shows "99+"; zero or a
				// negative count hides the badge.
				txt_notification.setText(count < 100 ? ("" + count): "99+");
				txt_notification.setVisibility(View.VISIBLE);
			}
			
			
			feedviewpager.reloadContent();
			reviewviewpager.reloadContent();
			
			int[] ids = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5,
					R.id.image6, R.id.image7, R.id.image8};
			
			// Asks for at most eight thumbnail URLs; the loop stops at the shorter of the id array
			// and the list, so with 5 URLs only image1 to image5 change and the rest keep whatever
			// they last showed.
			List<String> contentList = ContentAPIManager.getInstance(appEx).getNewNNotedThumbnailList(8);
			if (contentList != null) {
				for (int i = 0; i < ids.length && i < contentList.size(); i++) {
					ResizableImageView img_eatery = (ResizableImageView)getActivity().findViewById(ids[i]);
					img_eatery.setOnClickListener(this);
					String thumbnailurl = contentList.get(i);
					// Null or empty URLs get the placeholder; on a cache miss the placeholder is
					// shown first and the image loads into the view later.
					if (thumbnailurl == null || thumbnailurl.equals("")) {
						img_eatery.setImageResource(R.drawable.default_eateryimg_newnnoted);
					}else{
						thumbnailurl = Tools.getFinalEateryImageURL(thumbnailurl);
						Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailurl);
						if (tmpBitmap == null) {
							img_eatery.setImageResource(R.drawable.default_eateryimg_newnnoted);
							appEx.getImageCache().loadImage(thumbnailurl, img_eatery);
						}else{
							img_eatery.setImageBitmap(tmpBitmap);
						}
					}
				}
			}
			
			
			refreshCelebFavesPanel();
		} catch (Exception e) {
			AppLog.log("updateUI:" + e);
		}
	}
	
	/**
	 * Rebuilds the celebrity list from scratch each call: clears the container, asks the manager
	 * for the list with argument 2, and hides both the list and its header when that list is null
	 * or empty. Each row's celebrity area is built collapsed or expanded according to eateryMap.
	 */
	private void refreshCelebFavesPanel(){
		try {
			LinearLayout celebFavesPanel = (LinearLayout)getActivity().findViewById(R.id.panel_eightdays_celebfaves);
			celebFavesPanel.removeAllViews();
			
			List<EateryObj> celebFavesList = ContentAPIManager.getInstance(appEx).getCelebFavesList(2);
			
			if (celebFavesList != null && celebFavesList.size() > 0) {
				celebFavesPanel.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.button_eightdays_celebfaves).setVisibility(View.VISIBLE);
				
				for (int i = 0; i < celebFavesList.size(); i++) {
					EateryObj eateryObj = celebFavesList.get(i);
					// Inflated against the container for its layout params but not attached yet;
					// addView below attaches it.
					RelativeLayout panel_celeb = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.list_eatery_row, celebFavesPanel, false);
					TextView lbl_name = (TextView)panel_celeb.findViewById(R.id.eatery_name);
					lbl_name.setText(eateryObj.eatery_name);
					TextView lbl_distance = (TextView)panel_celeb.findViewById(R.id.eatery_distance);
					String distance = Tools.formatDistance(eateryObj.distance);
					if (distance != null && !distance.equals("")) {
						panel_celeb.findViewById(R.id.eatery_distance).setVisibility(View.VISIBLE);
						lbl_distance.setText(distance);
					}else{
						panel_celeb.findViewById(R.id.eatery_distance).setVisibility(View.GONE);
					}
					
					TextView lbl_recommendations = (TextView)panel_celeb.findViewById(R.id.eatery_recommendations);
					// A number is concatenated with "" so setText receives a String rather than an
					// int.
					lbl_recommendations.setText(eateryObj.recommendations + "");
					
					TextView lbl_recommendations_label = (TextView)panel_celeb.findViewById(R.id.eatery_recommendations_label);
					// Plural only above one: 2 gives " Recommendations", while 1 and 0 both give "
					// Recommendation".
					lbl_recommendations_label.setText((eateryObj.recommendations>1?" Recommendations":" Recommendation"));
					
					TextView lbl_address = (TextView)panel_celeb.findViewById(R.id.eatery_address);
					lbl_address.setText(eateryObj.address);
					
					TextView lbl_foodtype = (TextView)panel_celeb.findViewById(R.id.eatery_foodtype);
					String strfoodtype = Shared.getInstance().getFoodTypeStr(appEx, eateryObj.foodtypes);
					lbl_foodtype.setText(strfoodtype);
					
					TextView lbl_price = (TextView)panel_celeb.findViewById(R.id.eatery_price);
					PriceObj priceObj = Shared.getInstance().getPriceObj(appEx, eateryObj.price_id);
					// Shows "-" when no price object matches the eatery's price id.
					String strprice = "-";
					if (priceObj!=null)
						strprice = priceObj.name;
					lbl_price.setText(strprice);
					
					panel_celeb.findViewById(R.id.img_ispick).setVisibility((eateryObj.is8dayspick)?View.VISIBLE:View.GONE);
					panel_celeb.findViewById(R.id.eatery_icons).setVisibility((eateryObj.isreview)?View.VISIBLE:View.GONE);
					panel_celeb.findViewById(R.id.eatery_icons2).setVisibility((eateryObj.isnewnnoted)?View.VISIBLE:View.GONE);
					
					String imgurl = eateryObj.thumbnail;
					// An eatery with a video uses that video's thumbnail, built by substituting
					// the video id into the URL template, instead of its own image.
					if (eateryObj.video_id != null && !eateryObj.video_id.equals("")) {
						String defaulturl = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
						imgurl = defaulturl.replace("%VIDEOID%", eateryObj.video_id);
					}
					ImageView img_thumbnail = (ImageView)panel_celeb.findViewById(R.id.img_thumbnail);
					if (imgurl == null || imgurl.equals("")) {
						img_thumbnail.setImageResource(R.drawable.default_eateryimg);
					}else{
						String thumbnailURL = Tools.getFinalEateryImageURL(imgurl);
						Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
						if (tmpBitmap == null) {
							img_thumbnail.setImageResource(R.drawable.default_eateryimg);
							// On a cache miss the image is requested with 132 by 132 arguments,
							// while the placeholder stays until it arrives.
							appEx.getImageCache().loadImage(thumbnailURL, img_thumbnail, 132, 132);
						}else{
							img_thumbnail.setImageBitmap(tmpBitmap);
						}
					}
					
					if (eateryObj.video_id != null && !eateryObj.video_id.equals("")) {
						panel_celeb.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
					}else{
						panel_celeb.findViewById(R.id.btn_play).setVisibility(View.GONE);
					}
					
					// Inserting at index 0 puts each row above the previous one, so the list shows
					// in reverse order: [A, B] appears as B over A.
					celebFavesPanel.addView(panel_celeb, 0);
					
					panel_celeb.findViewById(R.id.panel_top_background).setOnClickListener(this);
					// These tags feed the panel_top_background case in onClickEvent.
					panel_celeb.findViewById(R.id.panel_top_background).setTag(eateryObj.id);
					panel_celeb.findViewById(R.id.panel_top_background).setTag(R.id.eatery_name, eateryObj.eatery_name);
					
					View toppanel = panel_celeb.findViewById(R.id.panel_top_background);
					// Bottom padding is zeroed so the top panel sits directly on the celebrity
					// area below it.
					toppanel.setPadding(toppanel.getPaddingLeft(), toppanel.getPaddingTop(), toppanel.getPaddingRight(), 0);
					
					LinearLayout panel_celeb_bottom = (LinearLayout)panel_celeb.findViewById(R.id.panel_celeb);
					// With no celebrities the bottom area is hidden and the top panel takes the
					// plain white background; otherwise the top-style background joins it to the
					// celebrity area.
					if (eateryObj.celebs == null) {
						panel_celeb_bottom.setVisibility(View.GONE);
						panel_celeb.findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white);
					}else{
						if (eateryMap.get(eateryObj.id) == null) {
							collapseCelebPanel(panel_celeb_bottom, eateryObj, eateryObj.celebs);
						}else{
							expandCelebPanel(panel_celeb_bottom, eateryObj, eateryObj.celebs);
						}
						panel_celeb_bottom.setVisibility(View.VISIBLE);
						panel_celeb.findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white_top_style);
					}
				}
			}else{
				celebFavesPanel.setVisibility(View.GONE);
				getActivity().findViewById(R.id.button_eightdays_celebfaves).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppLog.log("refreshCelebFavesPanel:" + e);
		}
	}
	
	/**
	 * Builds the collapsed form: one row holding a down arrow tagged with the eatery and a strip
	 * of avatars. Avatars are inserted at index 0, so they appear in reverse order of the array.
	 * An avatar whose celebrity lookup fails or has no image URL keeps the inflated layout's
	 * image, and only avatars with a found celebrity are clickable.
	 */
	private void collapseCelebPanel(LinearLayout panel_celeb, EateryObj eateryobj, CelebQuoteObj[] celebs){
		try {
			panel_celeb.removeAllViews();
			
			RelativeLayout panel_celeb_collapse = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_collapse, panel_celeb, false);
			panel_celeb.addView(panel_celeb_collapse);
			
			panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setTag(eateryobj);
			panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setOnClickListener(this);
			
			LinearLayout panel_celeb_avatar = (LinearLayout)panel_celeb_collapse.findViewById(R.id.panel_celeb_avatar);
			if (celebs != null) {
				for (int i = 0; i < celebs.length; i++) {
					CelebObj celebObj = Shared.getInstance().getCelebObj(appEx, celebs[i].celeb_id);
					
					ImageView imageView = (ImageView)LayoutInflater.from(appEx).inflate(R.layout.celeb, panel_celeb_avatar, false);
					panel_celeb_avatar.addView(imageView, 0);
					
					if (celebObj != null && celebObj.image_url != null && !celebObj.image_url.equals("")) {
						String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
						AppLog.log(">>>" + image_url);
						Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
						if (tmpBitmap == null) {
							appEx.getImageCache().loadImage(image_url, imageView);
						}else{
							imageView.setImageBitmap(tmpBitmap);
						}
					}
					
					if (celebObj != null) {
						imageView.setTag(R.id.celeb_obj, celebObj);
						imageView.setOnClickListener(this);
					}
				}
			}
		} catch (Exception e) {
			AppLog.log("collapseCelebPanel:" + e);
		}
	}
	
	/**
	 * Builds the expanded form: one row per celebrity in array order (appended), showing name,
	 * quote and avatar, with avatar and name both tagged for the profile screen and every up arrow
	 * tagged with the eatery.
	 */
	private void expandCelebPanel(LinearLayout panel_celeb, EateryObj eateryobj, CelebQuoteObj[] celebs){
		try {
			panel_celeb.removeAllViews();
			
			if (celebs != null) {
				for (int i = 0; i < celebs.length; i++) {
					CelebObj celebObj = Shared.getInstance().getCelebObj(appEx, celebs[i].celeb_id);
					
					RelativeLayout panel_celeb_expand = (RelativeLayout)LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_expand, panel_celeb, false);
					
					TextView celeb_name = (TextView)panel_celeb_expand.findViewById(R.id.celeb_name);
					celeb_name.setText(celebObj.name);
					TextView celeb_quote = (TextView)panel_celeb_expand.findViewById(R.id.celeb_quote);
					celeb_quote.setText(celebs[i].celeb_quote);
					ImageView imageView = (ImageView)panel_celeb_expand.findViewById(R.id.celeb_avatar);
					if (celebObj.image_url != null && !celebObj.image_url.equals("")) {
						String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
						AppLog.log(">>>" + image_url);
						Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
						if (tmpBitmap == null) {
							appEx.getImageCache().loadImage(image_url, imageView);
						}else{
							imageView.setImageBitmap(tmpBitmap);
						}
					}
					
					if (celebObj != null) {
						imageView.setTag(R.id.celeb_obj, celebObj);
						imageView.setOnClickListener(this);
						
						celeb_name.setTag(R.id.celeb_obj, celebObj);
						celeb_name.setOnClickListener(this);
					}
					
					
					panel_celeb_expand.findViewById(R.id.celeb_arrowup).setTag(eateryobj);
					panel_celeb_expand.findViewById(R.id.celeb_arrowup).setOnClickListener(this);
					
					// only the first row keeps the collapse arrow
					if (i != 0) {
						panel_celeb_expand.findViewById(R.id.celeb_arrowup).setVisibility(View.GONE);
					}
					
					panel_celeb.addView(panel_celeb_expand);
				}
			}
		} catch (Exception e) {
			AppLog.log("expandCelebPanel:" + e);
		}
	}
	
	/**
	 * Handles the four actions registered in onResumeEx; it lives only between resume and pause.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_RELOAD_8DAYSFEED")) {
				stopProgressBar();
				updateUI();
			}else if (intent.getAction().equals("EVENT_8DAYSSAYSLIKED_STATUS")) {
				// A missing status reads as -1, so anything but an explicit 0 shows the
				// description as an alert; the feed pager is reloaded either way.
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				if (likedStatus != 0) {
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}
				feedviewpager.reloadContent();
			}else if (intent.getAction().equals("EVENT_ADBANNER_STATUS")) {
				boolean adStatus = intent.getBooleanExtra("DATA_ADBANNER_STATUS", false);
				String classname = intent.getStringExtra("DATA_FROM_ACTIVITY");
				String myclassname = EightDaysFeedFragment.this.getClass().getName();
				AppLog.log("classname:" + classname);
				AppLog.log("myclassname:" + myclassname);
				// Only banner reports sent from this class change the panel; reports from other
				// screens are ignored.
				if (classname != null && classname.equals(myclassname)) {
					AppLog.log("Show or hide ad banner:" + adStatus);
					mainView.findViewById(R.id.advpanel).setVisibility((adStatus?View.VISIBLE:View.GONE));
				}
			}else if (intent.getAction().equals("EVENT_OPTIN_STATUS")) {
				// Opt-in results only stop the progress bar here.
				stopProgressBar();
			}
		}
	};
	
	boolean isUserReceiverRegistered = false;

	/**
	 * Kept registered while paused; any user-status change triggers refresh.
	 */
	public BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("EVENT_USERSTATUSCHANGED")) {
				refresh();
			}
		}
	};
	
	@Override
	public void refresh(){
		ContentAPIManager.getInstance(appEx).send8DaysFeedRequest(true);
	}
	
	/**
	 * Runs on the Timer thread, so it posts updateUI to the UI thread. If the fragment has been
	 * detached, getActivity() returns null and the resulting exception is swallowed.
	 */
	class MyTimerTask extends TimerTask
	{
		@Override
		public void run() { 
			AppLog.log("MyTimerTask");
			
			try {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateUI();
					}
				});
			} catch (Exception e) {
				// no need to print log
			}
		}
	}
	
	// Grows the review pager until the current page's bottom spacer fits, then stops listening.
	private class ReviewPagerContentWrapper implements ViewTreeObserver.OnGlobalLayoutListener {
		
		public void onGlobalLayout() {
			AppLog.log("ReviewPagerContentWrapper:onGlobalLayout::");
			check();
		}
		
		/**
		 * Takes the pager child at the current item's index and finds its bottom spacer. The
		 * needed height is the spacer's top plus its measured height plus an 8-unit margin from
		 * Tools.getPixels; e.g. top 400, height 20 and a 16 px margin give 436. A 400 px pager is
		 * then resized to 436, which causes another layout pass and another check; once the pager
		 * is tall enough the listener removes itself.
		 */
		private void check() {
			ViewGroup vgroup = (ViewGroup)reviewvpager.getChildAt(reviewvpager.getCurrentItem());
			if (vgroup != null) {
				View bottomspacer = vgroup.findViewById(R.id.review_bottomspacer);
				if (bottomspacer != null) {
					int minheight = bottomspacer.getTop() + bottomspacer.getMeasuredHeight() + Tools.getPixels(8.0F, ApplicationEx.screenScale);
					
					if (minheight > reviewvpager.getHeight()) {
						resize(minheight);
					}else{
						reviewvpager.getViewTreeObserver().removeGlobalOnLayoutListener(reviewPageWrapper);
						reviewPageWrapper = null;
					}
				}
			}else{
				AppLog.log("v group is null");
			}
		}
		
		private void resize(int height) {
			// Replaces the layout params with LinearLayout params of full width and the given
			// height; the width is reset to MATCH_PARENT every time.
			reviewvpager.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height
					));
		}
	}
	
	// Grows the feed pager until the current page's bottom spacer fits, then stops listening.
	private class ViewPagerContentWrapper implements ViewTreeObserver.OnGlobalLayoutListener {
		
		public void onGlobalLayout() {
			AppLog.log("onGlobalLayout::");
			check();
		}
		
		/**
		 * Same as the review check, but it also requires the eatery image to be present and uses a
		 * 9-unit margin; exceptions are swallowed so a half-built page never breaks layout.
		 */
		private void check() {
			try
			{
				ViewGroup vg = (ViewGroup)feedvpager.getChildAt(feedvpager.getCurrentItem());
				if (vg != null) {
					View spacerView = vg.findViewById(R.id.eatery_bottomspacer);
					View imageView = vg.findViewById(R.id.eatery_image);
					if (imageView != null && spacerView != null) {
						int minHeight = spacerView.getTop() + spacerView.getMeasuredHeight() + Tools.getPixels(9.0F, ApplicationEx.screenScale);
						if (minHeight > feedvpager.getHeight()) {
							resize(minHeight);
						}else{
							feedvpager.getViewTreeObserver().removeGlobalOnLayoutListener(vpagerWrapper);
							vpagerWrapper = null;
						}
					}
				}
			} catch (Exception e) {
				// no need to print log
			}
		}
		
		/**
		 * Same params replacement as the review pager's resize, applied to the feed pager.
		 */
		private void resize(int height) {
			feedvpager.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height
					));
		}
	}
}
