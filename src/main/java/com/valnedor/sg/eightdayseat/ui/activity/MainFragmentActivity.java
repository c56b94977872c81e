/*
 * Shows a side menu and a content pane inside a custom horizontal scroll view, and picks the
 * visible pane by scroll position: x = 0 shows the menu, and x = the menu's width shows the
 * content. Taps on menu rows pass through onClickEvent, which swaps in a new content fragment and
 * an index that highlights the matching menu entry. Some rows instead replace the menu pane itself
 * and keep it on screen. ClickListenerForScrolling holds the menu-out flag and does the scrolling.
 * Back presses go to the current content fragment first and reach an exit confirmation only when
 * that fragment does not handle them.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.MyHorizontalScrollView;

public class MainFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    
	MyHorizontalScrollView scrollView = null;
    boolean menuOut = false;
    Handler handler = new Handler();
    /**
     * This instance is kept so that menuShow can put the same menu back into the side pane after
     * showMenuView has replaced it.
     */
    MenuFragment menuFragment = null;
    ClickListenerForScrolling clickListenerForScrolling = null;
    boolean newLaunched = true;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    AppLog.log("MainFragmentActivity>>>>1");
	    setContentView(R.layout.activity_main);

	    scrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalscrollview);
		FragmentManager fragmentManager = getSupportFragmentManager();
	    menuFragment = new MenuFragment();
	    fragmentManager.beginTransaction().replace(R.id.sidemenu, menuFragment).commit();
	    FrameLayout menu = (FrameLayout)findViewById(R.id.sidemenu);
	    clickListenerForScrolling = new ClickListenerForScrolling(scrollView, menu);

	    // The feed is the first content shown. Index 1, used at the end of onCreate, is the feed's
	    // highlight index in onClickEvent.
	    fragmentManager.beginTransaction().replace(R.id.content_frame, new EightDaysFeedFragment()).commit(); 
	    
	    int scrollToViewIdx = 1;
	    // getViewSize makes the idx-0 (left, menu) pane narrower by the pixel width derived from
	    // 55. For example, if that comes to 110 on a 720-pixel-wide view, the menu is 610 wide and
	    // a strip of content stays visible.
	    scrollView.initViews(scrollToViewIdx, new SizeCallbackForMenu(Tools.getPixels(55, ApplicationEx.screenScale)));
	    menuFragment.setSideMenuBackground(1);
	}

	public void showEightDaysPanel() {
		showAppView(new EightDaysFeedFragment(), 1);
	}
	
	/**
	 * With the View constructor, onGlobalLayout sets btnWidth to 75% of that view's measured
	 * width, so 80 becomes 60. With the int constructor btnSlide is null, so the width stays
	 * fixed.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
	    int btnWidth;
	    View btnSlide;
	    
	    public SizeCallbackForMenu(View btnSlide) {
	       this.btnSlide = btnSlide;
	    }
	 
	    public SizeCallbackForMenu(int btnWidth) {
	       this.btnWidth = btnWidth;
	    }

	    @Override
		public void onGlobalLayout() {
	      if (btnSlide != null) {               
	         btnWidth = (int) (btnSlide.getMeasuredWidth() * 0.75);
	         System.out.println("btnWidth=" + btnWidth);
	      }   
	         
	 
	    }
	 
	    @Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
	    	dims[0] = w;
	    	dims[1] = h;
	    	
	    	if (idx == 0) {
	    	   // left view
	    	    dims[0] = w - btnWidth;
	    	}
	    }
	}
	 
	class ClickListenerForScrolling {
	    HorizontalScrollView scrollView;
	    View menu;
	    
	    boolean menuOut = false;
	    /**
	     * Menu must NOT be out prior to initializing
	     */     
	    public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
	       super();
	       this.scrollView = scrollView;
	       this.menu = menu;
	    }
	    
	    public boolean isMenuViewShown() {
	    	return menuOut;
	    }
	    
	    /**
	     * Each method here first pauses the calling thread for 100 ms; an interrupt is ignored and
	     * the method carries on.
	     */
	    public void changeView() {
	 
	    	try {
	    		Thread.sleep(100);
	    	} catch (InterruptedException e) {
	    	}
    		// The menu sits left of the content, so its measured width is the scroll offset at
    		// which the content pane begins.
    		int menuWidth = menu.getMeasuredWidth();

    		// Ensure menu is visible
    		menu.setVisibility(View.VISIBLE);
    		// menuOut decides the direction, so this stays correct only if every scroll goes
    		// through this class and keeps the flag up to date.
    		if (!menuOut) {
    			// Scroll to 0 to reveal menu
    			int left = 0;
    			scrollView.smoothScrollTo(left, 0);
    			menu.invalidate();
    			menuOut = true;
    		} else {
    			// Scroll to menuWidth so menu isn't on screen.
    			int left = menuWidth;
    			scrollView.smoothScrollTo(left, 0);
    			menuOut = false;
    		}
	 
    		AppLog.log("menuOut: " + menuOut);
	    }
	    
	    /**
	     * Unlike changeView, this forces the menu out whatever its current state.
	     */
	    public void showMenuView() {
	    	try {
	    		Thread.sleep(100);
	    	} catch (InterruptedException e) {
	    	}
			menu.setVisibility(View.VISIBLE);
			scrollView.smoothScrollTo(0, 0);
			menu.invalidate();
			menuOut = true;
	    }
	    
	    /**
	     * This always hides the menu, whatever its current state.
	     */
	    public void showAppView() {
	    	try {
	    		Thread.sleep(100);
	    	} catch (InterruptedException e) {
	    	}
			
	    	int menuWidth = menu.getMeasuredWidth();

			// Scroll to menuWidth so menu isn't on screen.
			int left = menuWidth;
			menu.setVisibility(View.VISIBLE);
			scrollView.smoothScrollTo(left, 0);
			menuOut = false;
	    }
	 
	}
	
	/**
	 * Each entry has a panel, an icon and a text id, so a tap anywhere on the row does the same
	 * thing. The second showAppView argument is the highlight index; the profile uses -1.
	 */
	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent:ID:" + v.getId());
		switch(v.getId()){
		case R.id.sidemenu_profile_image:
		case R.id.sidemenu_profile_name:
			showAppView(new MyProfileFragment(), -1);
			break;
		case R.id.side_menu_faves_panel:
			// Favourites, buckets and deals replace the side pane rather than the content pane, so
			// the menu stays out and shows that list.
			showMenuView(new MyFavoriteFragment());
			break;
			
		case R.id.side_menu_buckets_panel:
			showMenuView(new MyBucketListFragment());
			break;
			
		case R.id.side_menu_deals_panel:
			showMenuView(new MyDealsFragment());
			break;
			
			
		case R.id.panel_activity: 
		case R.id.icon_activity: 
		case R.id.text_activity:
			showAppView(new ActivityListFragment(), 0);
			break;
			
		case R.id.panel_8days: 
		case R.id.icon_8days: 
		case R.id.text_8days:
			showAppView(new EightDaysFeedFragment(), 1);
			break;
			
		case R.id.panel_video: 
		case R.id.icon_video: 
		case R.id.text_video:
			showAppView(new VideosFragment(), 2);
			break;
		
		case R.id.panel_search_friend:
		case R.id.icon_search_friend: 
		case R.id.text_search_friend: 
			showAppView(new SearchFriendFragment(), 3);
			break;
			
		case R.id.panel_newsletter: 
		case R.id.icon_newsletter: 
		case R.id.text_newsletter: 
			showAppView(new NewsletterFragment(), 4);
			break;
			
		case R.id.panel_tour: 
		case R.id.icon_tour: 
		case R.id.text_tour:
			showAppView(new TourFragment(), 5);
			break;
		
		case R.id.panel_setting: 
		case R.id.icon_setting: 
		case R.id.text_setting: 
			showAppView(new SettingsFragment(), 6);
			break;
			
		case R.id.panel_feedback: 
		case R.id.icon_feedback: 
		case R.id.text_feedback: 
			showAppView(new Tell8DaysFragment(), 7);
			break;
		}
	}
	
	/**
	 * After this, menuFragment is no longer in the side pane until menuShow puts it back.
	 */
	public void showMenuView(Fragment fragment){
		FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager.beginTransaction().replace(R.id.sidemenu, fragment).commit();
		clickListenerForScrolling.showMenuView();
	}
	
	public void showAppView(Fragment fragment, int sidemenu){
		AppLog.log("showAppView:sidemenu:"+sidemenu);
		FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		clickListenerForScrolling.showAppView();
		// The highlight is updated after the transaction is committed and the scroll has started.
		menuFragment.setSideMenuBackground(sidemenu);
	}
	
	public void menuShow(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.sidemenu, menuFragment).commit();
	    clickListenerForScrolling.showMenuView();
	}
	
	/**
	 * Only a logged-on session can open the menu. The newsletter entry is updated before the
	 * slide, and the profile after it.
	 */
	public void menuClicked(){   
		if (MySession.getInstance().isUserLogon()) {
			menuFragment.updateNewsletterMenu();
			clickListenerForScrolling.changeView();
			menuFragment.updateMyProfile();
		} else {
			showMemberOnlyDialog();
		}
		Tools.displayMemoryStatus("menuClicked");
	}
	
	public void logout() {
		// The session is reset before the broadcast, so screens that react to
		// EVENT_USERSTATUSCHANGED find it already cleared.
		MySession.getInstance().reset();
		FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager.beginTransaction().replace(R.id.content_frame, new EightDaysFeedFragment()).commit(); 
	    clickListenerForScrolling.showAppView();
	    Intent userStatusIntent = new Intent("EVENT_USERSTATUSCHANGED");
		appEx.sendBroadcast(userStatusIntent);
	}
	
	@Override
	public void onResumeEx(){
		AppLog.log("onResumeEx::");
		// The menu's profile is refreshed on every resume, and appEx.loadList is called each time
		// as well.
		menuFragment.updateMyProfile();
		appEx.loadList();
		
		
	}
	
	@Override
	public void onDestroyEx(){
		
	}
	
	@Override
	public void onPauseEx(){
		
	}
	
	@Override
	public void onBackPressed(){
		
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The content fragment's onBackPressed returns true when it has handled back itself. Only
		// when it returns false does the exit dialog appear.
		if (!fragment.onBackPressed()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getText(R.string.exit_title));
			builder.setMessage(getResources().getText(R.string.exit_message))
					.setCancelable(false)
					.setPositiveButton(getResources().getText(R.string.exit_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Yes calls exitApplication and then finishes this activity;
									// No only cancels the dialog.
									appEx.exitApplication();
									finish();
								}
							})
					.setNegativeButton(getResources().getText(R.string.exit_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	@Override
	public void refresh() {
		// The side pane may hold menuFragment or one of the list fragments placed there by
		// showMenuView. Each is cast to BaseFragment and refreshed, followed by the content pane.
		BaseFragment sidemenuFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.sidemenu);
		sidemenuFragment.refresh();
		
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		fragment.refresh();
	}
}
