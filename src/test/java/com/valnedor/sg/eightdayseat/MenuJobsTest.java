/*
 * Runs the app under Robolectric from the splash to the main screen and checks the side menu and
 * what it opens: the members-only dialog a guest gets, every menu row and side panel, the
 * newsletter, notification settings with and without a network, the tour pages, web and video
 * pages, the exit prompt and logging out. start() sets the controller and activity that view,
 * pane, until, openMenu and tapRow all read, so each test calls it first. until draws the whole
 * window on every poll, which lets the sliding menu move, and openMenu and tapRow wait on the
 * menu's scroll position.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.UserSessionDAO;
import com.velneria.valnedor.object.UserSessionObj;
import com.valnedor.sg.eightdayseat.ui.activity.ActivityListFragment;
import com.valnedor.sg.eightdayseat.ui.activity.EditMyProfileActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysFeedFragment;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MenuFragment;
import com.valnedor.sg.eightdayseat.ui.activity.MyProfileFragment;
import com.valnedor.sg.eightdayseat.ui.activity.NewsletterFragment;
import com.valnedor.sg.eightdayseat.ui.activity.SearchFriendFragment;
import com.valnedor.sg.eightdayseat.ui.activity.SettingsFragment;
import com.valnedor.sg.eightdayseat.ui.activity.SplashActivity;
import com.valnedor.sg.eightdayseat.ui.activity.Tell8DaysFragment;
import com.valnedor.sg.eightdayseat.ui.activity.TourFragment;
import com.valnedor.sg.eightdayseat.ui.activity.VideosFragment;
import com.valnedor.sg.eightdayseat.ui.activity.WebViewActivity;
import com.valnedor.sg.eightdayseat.ui.activity.WelcomeActivity;

/** The members-only gate, the side menu and the screens it opens, exit and log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {

	/**
	 * Kept beside the activity so a test can drive its lifecycle, as the log-out test pauses,
	 * stops and restarts the main screen around the edit screen.
	 */
	ActivityController<MainFragmentActivity> controller;
	/**
	 * The activity that controller.get() gave; every view and fragment lookup below searches it.
	 */
	MainFragmentActivity main;

	/** Starts the app from its launcher with a session a login stored earlier (email null: a guest), on to the feed. */
	void start(String email, int memberId, String sessionId) throws Exception {
		// Only a member gets a stored session; with a null email nothing is stored here, the app
		// starts as a guest, and memberId and sessionId go unused.
		if (email != null) {
			StartSessionJobsTest.storedSession(email, memberId, sessionId);
		}
		// The splash runs first, and the intent it starts is what builds the main screen, so the
		// main screen receives whatever the splash passed on; AppRun.nextStarted hands over that
		// intent.
		Robolectric.buildActivity(SplashActivity.class).setup();
		controller = Robolectric.buildActivity(MainFragmentActivity.class, AppRun.nextStarted()).setup();
		main = controller.get();
		// Waits for a known feed post and, for a member, for the profile request to have finished,
		// so the menu's name and counts are filled before a test reads them.
		until(() -> AppRun.shows(view(R.id.content_frame), "Laksa that beats the queue.")
				&& (email == null || ProfileJobsTest.restored()));
	}

	/**
	 * The log-out test reads the stored session through this DAO to see what logging out left
	 * behind.
	 */
	static UserSessionDAO session() {
		return (UserSessionDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.USERSESSION, RuntimeEnvironment.getApplication());
	}

	/** Lets the app run until the condition holds, drawing the main screen each step as the display does (the menu slides as it is drawn). */
	void until(final Callable<Boolean> condition) throws Exception {
		// The bitmap is sized once from the window as laid out at the time of the call;
		// Bitmap.createBitmap throws for a zero width or height, so the activity must be set up
		// and measured first.
		final View root = main.getWindow().getDecorView();
		final Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		AppRun.until(() -> {
			// Drawing before each check is what advances the menu's slide, so a wait on the scroll
			// position depends on it.
			root.draw(new Canvas(frame));
			return condition.call();
		});
	}

	View view(int id) {
		return main.findViewById(id);
	}

	Fragment pane(int id) {
		return main.getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * The menu lies left of the content in one horizontal scroll view: scroll 0 shows the menu,
	 * and a scroll equal to the menu's width, which tapRow waits for, shows only the content.
	 */
	boolean menuOut() {
		return view(R.id.horizontalscrollview).getScrollX() == 0;
	}

	/** Taps the menu button of the screen shown and waits until the menu has slid out. */
	void openMenu() throws Exception {
		// Only member tests call this; for a guest the same tap shows the members-only dialog
		// instead of sliding the menu.
		view(R.id.btn_left).performClick();
		until(() -> menuOut());
	}

	/** Taps a menu row and waits until its screen is shown and the menu has slid away. */
	void tapRow(int row, final Class<?> screen) throws Exception {
		view(row).performClick();
		// All three must hold: the content pane has the expected fragment, that fragment is
		// resumed, and the menu has slid fully away, so the asserts that follow see a finished
		// screen.
		until(() -> screen.isInstance(pane(R.id.content_frame)) && pane(R.id.content_frame).isResumed()
				&& view(R.id.horizontalscrollview).getScrollX() == view(R.id.sidemenu).getWidth());
	}

	static AlertDialog dialog() {
		// ShadowDialog.getLatestDialog gives null until some dialog has been shown, which is why
		// the waits check for null before calling isShowing.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title(AlertDialog dialog) {
		// String.valueOf turns a missing title into the text "null" instead of throwing, so a
		// wrong dialog fails the equality assert with a readable message.
		return String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getTitle());
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getMessage());
	}

	@Test
	public void guestTapOnAMemberFeatureShowsTheGate() throws Exception {
		start(null, 0, null);
		view(R.id.btn_left).performClick();
		view(R.id.btn_left).performClick();
		// An always-true wait lets the work the two taps posted run before the dialogs are
		// counted, so a second dialog would be caught.
		AppRun.until(() -> true);
		// the main screen's gate shows once however often it is tapped, and its No closes it
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog gate = dialog();
		assertEquals("Members Only", title(gate));
		assertEquals("Please log in or sign up to use this.", message(gate));
		// The negative button is No.
		gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.until(() -> !gate.isShowing());
		// Closing the gate leaves the menu closed.
		assertFalse(menuOut());

		// the feed's notifications are for members too; Yes opens the welcome screen, whose Sign up later closes it
		view(R.id.btn_right).performClick();
		// Each gate is a new dialog, so dialog() now returns this one and not the closed gate.
		AlertDialog again = dialog();
		assertNotSame(gate, again);
		assertTrue(again.isShowing());
		// Yes starts the welcome screen, which is taken from the started intents and opened.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = AppRun.nextStarted();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity welcome = AppRun.open(next);
		welcome.findViewById(R.id.signup_later).performClick();
		// Sign up later finishes the welcome screen and leaves the user logged out.
		assertTrue(welcome.isFinishing());
		assertFalse(MySession.getInstance().isUserLogon());
	}

	@Test
	public void memberOpensTheMenuAndEachRowShowsItsScreen() throws Exception {
		// Member 1 with the session id the seed backend holds for that member.
		start("alice@example.com", 1, "seed-session-1");
		openMenu();
		// alice (seed): 2 faves, 2 bucket-list eateries, 3 public deals and 2 coupons of her own
		assertEquals("alice", ((TextView) view(R.id.sidemenu_profile_name)).getText().toString());
		assertEquals("2", ((TextView) view(R.id.side_menu_faves_text)).getText().toString());
		assertEquals("2", ((TextView) view(R.id.side_menu_buckets_text)).getText().toString());
		// The deals count adds the public deals to the member's own coupons: 3 + 2 = 5.
		assertEquals("5", ((TextView) view(R.id.side_menu_deals_text)).getText().toString());
		// her picture (32 px) from the backend's profile images takes the placeholder's (48 px) place
		until(() -> ((ImageView) view(R.id.sidemenu_profile_image)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view(R.id.sidemenu_profile_image)).getDrawable()).getBitmap().getWidth() == 32);

		// Each row holds the view to tap, the fragment that must fill the content pane and a text
		// that screen shows; the profile opens from a tap on the name, and the feed row comes last
		// so the loop ends back on the feed.
		Object[][] rows = { { R.id.panel_activity, ActivityListFragment.class, "Activity" },
				{ R.id.panel_video, VideosFragment.class, "Videos" }, { R.id.panel_search_friend, SearchFriendFragment.class, "Find Foodies" },
				{ R.id.panel_tour, TourFragment.class, "Tour" }, { R.id.panel_setting, SettingsFragment.class, "Settings" },
				{ R.id.panel_feedback, Tell8DaysFragment.class, "Tell 8 DAYS" }, { R.id.sidemenu_profile_name, MyProfileFragment.class, "Profile" },
				{ R.id.panel_8days, EightDaysFeedFragment.class, "8 DAYS EAT" } };
		for (Object[] row : rows) {
			tapRow((Integer) row[0], (Class<?>) row[1]);
			assertTrue(row[1] + " shows " + row[2], AppRun.shows(view(R.id.content_frame), (String) row[2]));
			// tapRow leaves the menu slid away, so it is opened again before the next row.
			openMenu();
		}
		// the newsletter row is for members who have not subscribed; alice has
		assertEquals(View.GONE, view(R.id.panel_newsletter).getVisibility());

		// faves, bucket list and deals take the menu's place, and their back brings the menu back
		Object[][] panels = { { R.id.side_menu_faves_panel, "Golden Wok" }, { R.id.side_menu_buckets_panel, "The Grill Room" },
				{ R.id.side_menu_deals_panel, "1-for-1 Chicken Rice" } };
		for (final Object[] panel : panels) {
			// A panel replaces the menu fragment inside the side menu's own container, which is
			// why its text is looked for under the side menu.
			view((Integer) panel[0]).performClick();
			until(() -> AppRun.shows(view(R.id.sidemenu), (String) panel[1]));
			view(R.id.btn_left).performClick();
			// The panel's back button restores the menu fragment; waiting until it is resumed
			// makes the next panel's view findable.
			until(() -> pane(R.id.sidemenu) instanceof MenuFragment && pane(R.id.sidemenu).isResumed());
		}
	}

	@Test
	public void subscribingToTheNewsletterSetsOptinAndHidesTheRow() throws Exception {
		// Member 3 has not subscribed, so the newsletter row shows.
		start("carol@example.com", 3, "seed-session-3");
		openMenu();
		assertEquals(View.VISIBLE, view(R.id.panel_newsletter).getVisibility());
		tapRow(R.id.panel_newsletter, NewsletterFragment.class);
		view(R.id.btn_subscribe).performClick();
		// Subscribing goes through the backend, so the confirmation is awaited before the stored
		// row is read.
		until(() -> dialog() != null && dialog().isShowing());
		assertEquals("You have subscribed to the newsletter.", message(dialog()));
		// Both the member's backend row and the in-memory session must say optin 1.
		assertEquals(1, StartSessionJobsTest.row("members", "member_id", 3).getInt("optin"));
		assertEquals(1, MySession.getInstance().optin);
		// OK goes back to the feed, and the menu no longer offers the newsletter
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The OK button puts the feed back in the content pane.
		until(() -> pane(R.id.content_frame) instanceof EightDaysFeedFragment);
		openMenu();
		assertEquals(View.GONE, view(R.id.panel_newsletter).getVisibility());
	}

	@Test
	public void notificationSettingsLoadFromTheBackendAndAToggleIsSaved() throws Exception {
		start("alice@example.com", 1, "seed-session-1");
		openMenu();
		tapRow(R.id.panel_setting, SettingsFragment.class);
		// The seven notification toggles, checked in turn against the settings loaded for member
		// 1.
		int[] toggles = { R.id.img_setting_follow_me, R.id.img_setting_new_all_deal, R.id.img_setting_new_jfm_deal,
				R.id.img_setting_new_8dayssays, R.id.img_setting_sendmegift, R.id.img_setting_likecomment_my_post,
				R.id.img_setting_comment_after_my_post };
		// alice (seed) turned off the just-for-me deals; the rest are on (the layout has them all off)
		until(() -> ((ToggleButton) view(R.id.img_setting_follow_me)).isChecked());
		// The layout starts all toggles off, so once the follow toggle is checked the backend
		// reply has been applied to every toggle.
		for (int id : toggles) {
			assertEquals(id != R.id.img_setting_new_jfm_deal, ((ToggleButton) view(id)).isChecked());
		}
		final ToggleButton followMe = (ToggleButton) view(R.id.img_setting_follow_me);
		// The toggle stops taking taps while its save is in flight and takes them again when the
		// reply arrives, so waiting on isClickable waits for the save.
		followMe.performClick();
		assertFalse(followMe.isClickable());
		until(() -> followMe.isClickable());
		assertFalse(followMe.isChecked());
		// only the toggled setting is sent and saved
		JSONObject settings = StartSessionJobsTest.row("members", "member_id", 1).getJSONObject("settings");
		// The seed already stored the just-for-me deals as off, so the stored object holds that
		// key plus the one toggled now: 2 keys.
		assertFalse(settings.getBoolean("followme_status"));
		assertFalse(settings.getBoolean("newjfmdeal_status"));
		assertEquals(2, settings.length());
	}

	@Test
	public void settingsStopTheirSpinnerWhenTheNetworkFails() throws Exception {
		start("alice@example.com", 1, "seed-session-1");
		// Kept so the finally block can put it back; ProxySelector.setDefault is JVM-wide and
		// would reach later tests.
		ProxySelector before = ProxySelector.getDefault();
		// the network is down: every request goes to a proxy that refuses it
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final Proxy nowhere = new Proxy(Proxy.Type.HTTP, closed.getLocalSocketAddress());
		closed.close();
		// Every URI is routed to that closed address, so every request the app makes fails at
		// connect.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(nowhere);
			}

			// Left empty; the failure reaches the app through its own request.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			openMenu();
			tapRow(R.id.panel_setting, SettingsFragment.class);
			// the settings could not be read: the spinner runs until the next reply
			assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
			// The settings read failed and the spinner stayed on; a toggle tap starts another
			// request, whose failure shows an Error dialog and hides the spinner.
			view(R.id.img_setting_follow_me).performClick();
			until(() -> dialog() != null && dialog().isShowing());
			assertEquals("Error", title(dialog()));
			assertTrue(view(R.id.progress).getVisibility() != View.VISIBLE);
		} finally {
			ProxySelector.setDefault(before);
		}
	}

	@Test
	public void theTourHasSixPagesWithTheIndicator() throws Exception {
		start("alice@example.com", 1, "seed-session-1");
		openMenu();
		tapRow(R.id.panel_tour, TourFragment.class);
		ViewPager pager = (ViewPager) view(R.id.tutorial_image_slider);
		View indicator = view(R.id.tutorial_indicator);
		assertEquals(6, pager.getAdapter().getCount());
		// A ViewPager keeps neighbouring pages as children too, so images are gathered in a set
		// over all children and compared once at the end.
		Set<Integer> shown = new HashSet<Integer>();
		for (int page = 0; page < 6; page++) {
			pager.setCurrentItem(page);
			// An always-true wait lets the page change settle and lay out before the children are
			// read.
			until(() -> true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				// getCreatedFromResId gives the drawable resource each image was loaded from.
				shown.add(shadowOf(((ImageView) pager.getChildAt(i).findViewById(R.id.tutorial_img)).getDrawable()).getCreatedFromResId());
			}
			// the indicator draws a dot a page, the current page's opaque and the others see-through
			Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
			indicator.draw(new Canvas(drawn));
			int dots = 0, current = -1, before = 0;
			// A dot starts where alpha rises from 0; an opaque pixel marks the current dot as the
			// count so far minus one. For page 2 the scan passes two faded dots, reaches the
			// third, dots becomes 3 and its opaque pixels set current to 2.
			for (int x = 0; x < drawn.getWidth(); x++) {
				int alpha = Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2));
				dots += alpha > 0 && before == 0 ? 1 : 0;
				current = alpha == 255 ? dots - 1 : current;
				before = alpha;
			}
			assertEquals(6, dots);
			assertEquals(page, current);
		}
		// Over the six pages all six tutorial images were shown.
		assertEquals(new HashSet<Integer>(Arrays.asList(R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4,
				R.drawable.img5, R.drawable.img6)), shown);
	}

	@Test
	public void videosAndWebPagesLoadTheirUrl() throws Exception {
		start("alice@example.com", 1, "seed-session-1");
		openMenu();
		tapRow(R.id.panel_video, VideosFragment.class);
		// The videos screen loads its fixed channel page into the web view.
		assertEquals("http://www.youtube.com/user/8DAYSEat", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());

		// the terms link on the welcome screen
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen is built on its own, outside the main screen.
		TextView terms = (TextView) welcome.findViewById(R.id.iagree_text);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		// The agree text carries the terms link as a clickable span; clicking the first span
		// starts the web page screen, opened here.
		WebViewActivity page = AppRun.open(AppRun.nextStarted());
		assertEquals("Terms of Use", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://www.portal.example/app/terms.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// a video opens in the web page when no YouTube app is there, else in that app
		page.openVideo("v1d30");
		// With no app resolving the video intent, openVideo started the web page screen on the
		// mobile watch page.
		WebViewActivity video = AppRun.open(AppRun.nextStarted());
		assertEquals("Video", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://m.youtube.com/watch?v=v1d30", shadowOf((WebView) video.findViewById(R.id.webview)).getLastLoadedUrl());
		// The package manager is told to resolve exactly the intent openVideo builds, so the next
		// call starts that intent instead of the web page.
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:v1d30"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.google.android.youtube";
		app.activityInfo.name = "Player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(youtube, app);
		page.openVideo("v1d30");
		assertEquals(Uri.parse("vnd.youtube:v1d30"), AppRun.nextStarted().getData());
	}

	@Test
	public void backOnTheMainScreenAsksAndYesEndsTheApp() throws Exception {
		start(null, 0, null);
		// The main screen listens for location updates, for a guest too.
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
		// Back shows an Exit dialog instead of leaving.
		main.onBackPressed();
		final AlertDialog ask = dialog();
		assertEquals("Exit", title(ask));
		assertEquals("Do you want to exit?", message(ask));
		// No closes it and the activity keeps running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.until(() -> !ask.isShowing());
		assertFalse(main.isFinishing());
		// A second back shows a new dialog, and its Yes finishes the main screen.
		main.onBackPressed();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> main.isFinishing());
		// the app no longer follows the location
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void logOutClearsTheSessionAndTheScreensShowAGuest() throws Exception {
		start("alice@example.com", 1, "seed-session-1");
		// alice likes one of the 8 Days Says in the feed
		assertTrue(AppRun.shows(view(R.id.content_frame), "Liked"));
		// The profile opens from the menu, and its right button starts the edit screen.
		openMenu();
		tapRow(R.id.sidemenu_profile_name, MyProfileFragment.class);
		view(R.id.btn_right).performClick();
		Intent next = AppRun.nextStarted();
		assertEquals(EditMyProfileActivity.class.getName(), next.getComponent().getClassName());
		// Paused and stopped as the system does when the edit screen covers it; restart and resume
		// later bring it back.
		controller.pause().stop();
		final EditMyProfileActivity edit = AppRun.open(next);
		edit.findViewById(R.id.edit_myprofile_logout).performClick();
		AlertDialog ask = dialog();
		assertEquals("Do you want to log out?", message(ask));
		// Yes logs out and finishes the edit screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> edit.isFinishing());
		assertFalse(MySession.getInstance().isUserLogon());
		// In memory the session id becomes null, while the stored session is kept with an empty
		// session id and member id -1.
		assertEquals(null, MySession.getInstance().sessionid);
		UserSessionObj stored = session().getUserSessionObj();
		assertEquals("", stored.sessionid);
		assertEquals(-1, stored.member_id);

		// back on the main screen: the feed as a guest sees it, an empty menu, and the menu button asks to log in
		controller.restart().resume();
		// After the restart the feed loads again as a guest sees it, without the earlier like.
		until(() -> pane(R.id.content_frame) instanceof EightDaysFeedFragment
				&& AppRun.shows(view(R.id.content_frame), "Laksa that beats the queue."));
		assertFalse(AppRun.shows(view(R.id.content_frame), "Liked"));
		assertEquals("", ((TextView) view(R.id.sidemenu_profile_name)).getText().toString());
		assertEquals("0", ((TextView) view(R.id.side_menu_faves_text)).getText().toString());
		// The menu button now shows the gate and the menu stays closed.
		view(R.id.btn_left).performClick();
		assertEquals("Members Only", title(dialog()));
		assertFalse(menuOut());
	}
}
