/*
 * Builds the side menu: it inflates the sidemenu layout, looks up the profile header, three
 * counters and eight menu rows, and makes this fragment the click listener of each row, its icon
 * and text, the profile name and picture, and the three counter panels. Clicks are passed on to
 * the hosting MainFragmentActivity, which decides what to open. Name, picture and counts come from
 * the shared MySession singleton and are reapplied on each onResumeEx. The host marks the current
 * row through setSideMenuBackground. initView must run before the other methods, since every view
 * field stays null until then.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Calendar;

public class MenuFragment extends BaseFragment {
	
	TextView myname = null;
	ImageView myimage = null;
	TextView myfaves = null;
	TextView mybuckets = null;
	TextView mydeals = null;
	RelativeLayout panel_activity = null;
	RelativeLayout panel_8days = null;
	RelativeLayout panel_setting = null;
	RelativeLayout panel_search_friend = null;
	RelativeLayout panel_tour = null;
	RelativeLayout panel_feedback = null;
	RelativeLayout panel_videos=null;
	RelativeLayout panel_newsletter = null;	
	/**
	 * Index last passed to setSideMenuBackground while the view existed; -1 means no row has been
	 * chosen yet.
	 */
	int selectedMenu = -1;
	/**
	 * Badge for a new item; initView shows or hides it once, by comparing the current time with a
	 * fixed cutoff.
	 */
	ImageView isNewIcon = null;
	
	public MenuFragment() {
		super();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating without a parent means the XML layout parameters of the root element are not
		// applied here.
		return inflater.inflate(R.layout.sidemenu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here and not in onCreateView because initView reads them through
		// getView(), which returns the inflated view only after onCreateView has returned.
		initView();
	}
	
	@Override
	public void initView() {
		mainView = getView();
		
		myfaves = (TextView) mainView.findViewById(R.id.side_menu_faves_text);
		mybuckets = (TextView) mainView.findViewById(R.id.side_menu_buckets_text);
		mydeals = (TextView) mainView.findViewById(R.id.side_menu_deals_text);
		myname = (TextView) mainView.findViewById(R.id.sidemenu_profile_name);
		myimage = (ImageView) mainView.findViewById(R.id.sidemenu_profile_image);
		panel_activity = (RelativeLayout) mainView.findViewById(R.id.panel_activity);
		panel_8days = (RelativeLayout) mainView.findViewById(R.id.panel_8days);
		panel_setting = (RelativeLayout) mainView.findViewById(R.id.panel_setting);
		panel_search_friend = (RelativeLayout) mainView.findViewById(R.id.panel_search_friend);
		panel_tour = (RelativeLayout) mainView.findViewById(R.id.panel_tour);
		panel_feedback = (RelativeLayout) mainView.findViewById(R.id.panel_feedback);
		panel_videos = (RelativeLayout)mainView.findViewById(R.id.panel_video);
		panel_newsletter = (RelativeLayout) mainView.findViewById(R.id.panel_newsletter);	
		
		// Icon and text are registered apart from their row, so a tap on any of the three reaches
		// the same handler; the host must treat all three ids of a row alike.
		mainView.findViewById(R.id.panel_newsletter).setOnClickListener(this);
		mainView.findViewById(R.id.icon_newsletter).setOnClickListener(this);
		mainView.findViewById(R.id.text_newsletter).setOnClickListener(this);
		
		mainView.findViewById(R.id.sidemenu_profile_name).setOnClickListener(this);
		mainView.findViewById(R.id.sidemenu_profile_image).setOnClickListener(this);
		mainView.findViewById(R.id.panel_video).setOnClickListener(this);
		mainView.findViewById(R.id.icon_video).setOnClickListener(this);
		mainView.findViewById(R.id.text_video).setOnClickListener(this);
		mainView.findViewById(R.id.panel_activity).setOnClickListener(this);
		mainView.findViewById(R.id.icon_activity).setOnClickListener(this);
		mainView.findViewById(R.id.text_activity).setOnClickListener(this);
		mainView.findViewById(R.id.panel_8days).setOnClickListener(this);
		mainView.findViewById(R.id.icon_8days).setOnClickListener(this);
		mainView.findViewById(R.id.text_8days).setOnClickListener(this);
		mainView.findViewById(R.id.panel_setting).setOnClickListener(this);
		mainView.findViewById(R.id.icon_setting).setOnClickListener(this);
		mainView.findViewById(R.id.text_setting).setOnClickListener(this);
		mainView.findViewById(R.id.panel_search_friend).setOnClickListener(this);
		mainView.findViewById(R.id.icon_search_friend).setOnClickListener(this);
		mainView.findViewById(R.id.text_search_friend).setOnClickListener(this);
		mainView.findViewById(R.id.panel_tour).setOnClickListener(this);
		mainView.findViewById(R.id.icon_tour).setOnClickListener(this);
		mainView.findViewById(R.id.text_tour).setOnClickListener(this);
		mainView.findViewById(R.id.panel_feedback).setOnClickListener(this);
		mainView.findViewById(R.id.icon_feedback).setOnClickListener(this);
		mainView.findViewById(R.id.text_feedback).setOnClickListener(this);
		mainView.findViewById(R.id.side_menu_faves_panel).setOnClickListener(this);
		mainView.findViewById(R.id.side_menu_buckets_panel).setOnClickListener(this);
		mainView.findViewById(R.id.side_menu_deals_panel).setOnClickListener(this);

		isNewIcon = (ImageView) mainView.findViewById(R.id.img_isnew);

		// The badge is visible only while now is before the cutoff set below; once that moment
		// passes it is hidden every time the menu is built.
		Calendar cal = Calendar.getInstance();
		Calendar expiredate = Calendar.getInstance();
		expiredate.set(2014, 7, 31, 23, 59, 59);

		isNewIcon.setVisibility(cal.before(expiredate) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * An optin of 1 hides the newsletter row and any other value, 0 included, shows it; onResumeEx
	 * applies the same rule.
	 */
	public void updateNewsletterMenu() {
		panel_newsletter.setVisibility(MySession.getInstance().optin == 1 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Refreshes the header from MySession: name, a gender-based placeholder picture, the real
	 * picture when a URL is set, then the favourites, bucket list and deals counters.
	 */
	public void updateMyProfile() {
		myname.setText(MySession.getInstance().username);
		AppLog.log("MySession.getInstance().gender=="+MySession.getInstance().gender);
		// A null gender or the first GENDER_ARR entry gets the male placeholder; any other value
		// gets the female one.
		if(MySession.getInstance().gender==null||MySession.getInstance().gender.equals(Const.GENDER_ARR[0])) {
			myimage.setImageResource(R.drawable.default_male);
		}else {
			myimage.setImageResource(R.drawable.default_female);
		}
		String imgurl = MySession.getInstance().displayimage;
		AppLog.log("updateMyProfile:imgurl:"+imgurl);
		// A null or empty URL keeps the placeholder. Otherwise a cached bitmap replaces it at
		// once, or the image cache loads the picture into myimage and the placeholder stays until
		// that finishes.
		if(imgurl != null && !imgurl.equals("")) {
		    imgurl = Tools.getFinalProfileImageURL(imgurl);
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
			if(tmpBitmap==null) {
				appEx.getImageCache().loadImage(imgurl, myimage);
			}else {
				myimage.setImageBitmap(tmpBitmap);
			}
		}
			
		// A null list shows 0 instead of failing.
		myfaves.setText(""+(MySession.getInstance().myfaveslist==null?0:MySession.getInstance().myfaveslist.size()));
		mybuckets.setText(""+(MySession.getInstance().mybucketslist==null?0:MySession.getInstance().mybucketslist.size()));
		
		// Each count below 0 is taken as 0 before adding, so mydeals -1 with myjfmdeals 3 shows 3,
		// and 2 with 3 shows 5.
		int dealsno = (MySession.getInstance().mydeals<0?0:MySession.getInstance().mydeals)+
				      (MySession.getInstance().myjfmdeals<0?0:MySession.getInstance().myjfmdeals);
		AppLog.log("dealsno:"+dealsno);
		AppLog.log("MySession.getInstance().mydeals:"+MySession.getInstance().mydeals);
		AppLog.log("MySession.getInstance().myjfmdeals:"+MySession.getInstance().myjfmdeals);
		mydeals.setText(""+dealsno);		
	} 
	
	/**
	 * Resets all eight rows to the plain background, then highlights the one for menuIndex: 0
	 * activity, 1 eight days, 2 videos, 3 search friend, 4 newsletter, 5 tour, 6 settings, 7
	 * feedback. Any other index, such as -1, leaves every row plain.
	 */
	public void setSideMenuBackground(int menuIndex) {
		// Before initView has run the call changes nothing, and selectedMenu is not stored either.
		if(mainView !=null) {
		AppLog.log("setSideMenuBackground>>>>"+menuIndex);
		selectedMenu = menuIndex ;
		panel_activity.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_8days.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_setting.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_tour.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_feedback.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_search_friend.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_videos.setBackgroundResource(R.drawable.sidemenu_row_bg);
		panel_newsletter.setBackgroundResource(R.drawable.sidemenu_row_bg);
		switch(menuIndex) {
			case 0: 
					panel_activity.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;
			case 1: 
					panel_8days.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;
			case 2: panel_videos.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;
			case 3: 
					panel_search_friend.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;			
			case 4: panel_newsletter.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);				
					break;
			case 5: panel_tour.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;
			case 6: panel_setting.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;
			case 7: 
					panel_feedback.setBackgroundResource(R.drawable.sidemenu_row_bg_sel);
					break;
			default: break;
		}
		}
	}
	
	@Override
	public void refresh() {
		
	}

	@Override
	public void onResumeEx() {		
		// Runs on every resume, so the header follows the current MySession values each time the
		// menu comes back.
		updateMyProfile();
		panel_newsletter.setVisibility(MySession.getInstance().optin == 1 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onDestroyEx() {		
	}
	
	@Override
	public void onPauseEx() {
	}
	
	@Override
	public void onClickEvent(View v) {
		
		// The cast needs the fragment to be hosted by MainFragmentActivity, which tells clicked
		// items apart by the view passed in.
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.onClickEvent(v);		
	}
	
}
