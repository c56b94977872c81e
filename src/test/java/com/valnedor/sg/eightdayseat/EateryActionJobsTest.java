/*
 * Tests the actions on an eatery: reviews, its activity feed with likes and comments, bucket list
 * and favourites, sharing, check-in and the crowd meter. open, next and back move activity
 * controllers through their lifecycles in the order the system would, and record them in the
 * static lists OPEN and PAUSED. close reads those lists after each test to tear everything down.
 * The @Before method sets the shared APP and waits for the partner list, which marks the launch
 * sync as done. Results are checked both on screen and through Backend.table rows.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.velneria.backend.Backend;
import com.velneria.twitterapi.TwitterServer;
import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.valnedor.sg.eightdayseat.ui.activity.CheckInActivity;
import com.valnedor.sg.eightdayseat.ui.activity.CheckinWithActivity;
import com.valnedor.sg.eightdayseat.ui.activity.CrowdMeterActivity;
import com.valnedor.sg.eightdayseat.ui.activity.LocationActivity;
import com.valnedor.sg.eightdayseat.ui.activity.LocationDetail;
import com.valnedor.sg.eightdayseat.ui.activity.LocationDetailReviewDetail;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;

/**
 * Reviews, the eatery's activity, bucket list and favourites, share, check-in, crowd meter.
 * A tall screen, so that a list lays out all of its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class EateryActionJobsTest {

	static ApplicationEx APP;
	/**
	 * OPEN holds every controller that open built. PAUSED holds the controllers next paused that
	 * back has not resumed yet, so close does not pause them a second time.
	 */
	static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>(), PAUSED = new ArrayList<ActivityController<?>>();

	/** The app as after its start: the reference lists (celebs, food types...) it syncs at launch are in. */
	@Before
	public void app() throws Exception {
		APP = (ApplicationEx) RuntimeEnvironment.getApplication();
		// Used as the sign that the launch sync of reference lists has finished, so no test starts
		// while it is still writing.
		AppRun.until(() -> Shared.getInstance().getPartnerList(APP) != null && !Shared.getInstance().getPartnerList(APP).isEmpty());
	}

	/** Closes the screens a test left open, so that their late image loads do not redraw them in the next test. */
	@After
	public void close() {
		// Newest first, like a back stack. Controllers already destroyed by back are skipped.
		for (int i = OPEN.size() - 1; i >= 0; i--) {
			if (OPEN.get(i).get().isDestroyed()) continue;
			if (!PAUSED.contains(OPEN.get(i))) OPEN.get(i).pause();
			OPEN.get(i).stop().destroy();
		}
		OPEN.clear();
		PAUSED.clear();
	}

	@Test
	public void reviewsReadWriteAndDelete() throws Exception {
		logIn("alice@example.com", "alice123");
		ActivityController<?> detail = detail(2, "Sakura Sushi Bar");
		click(detail, R.id.layout_see_review);
		ActivityController<?> reviews = next(detail);
		final View list = root(reviews);
		AppRun.until(() -> AppRun.shows(list, "The salmon melts in the mouth.") && AppRun.shows(list, "Lovely sushi, friendly chefs."));
		// Only the logged-in member's own review shows a delete button.
		assertEquals(View.VISIBLE, near(list, "Lovely sushi", R.id.review_delete).getVisibility());
		assertEquals(View.GONE, near(list, "The salmon melts", R.id.review_delete).getVisibility());

		click(reviews, R.id.btn_right);
		final ActivityController<?> write = next(reviews);
		// Counted before posting, so both the refused empty review and the later delete can be
		// checked against it.
		final int before = Backend.table("activities").length();
		click(write, R.id.btn_right);
		assertEquals(APP.getString(R.string.dialog_noreview), message());
		assertEquals(before, Backend.table("activities").length());
		String text = "The omakase changes daily and every piece was cut with care; the uni was sweet, the rice warm and loosely packed, and the service kind.";
		((EditText) write.get().findViewById(R.id.review_edittext)).setText(text);
		// The tick marks the review as recommended, which appears as isrecommended 1 in the posted
		// row.
		click(write, R.id.tickicon);
		click(write, R.id.btn_right);
		AppRun.until(() -> APP.getString(R.string.dialog_newreview_success).equals(message()));
		JSONObject posted = last("activities");
		assertEquals(text, posted.getString("message"));
		assertEquals(1, posted.getInt("isrecommended"));
		assertEquals(1, posted.getInt("member_id"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> write.get().isFinishing());

		back(write, reviews);
		// The long review is shown cut short in the list: its start shows but its last word does
		// not.
		AppRun.until(() -> AppRun.shows(list, "The omakase changes daily") && !AppRun.shows(list, "kind."));
		near(list, "The omakase changes daily", R.id.review_panel).performClick();
		final ActivityController<?> full = next(reviews);
		assertEquals(LocationDetailReviewDetail.class, full.get().getClass());
		assertTrue(AppRun.shows(root(full), text));
		click(full, R.id.review_delete);
		// The first item of the list dialog deletes the review. The screen finishes at once,
		// before the backend row is gone.
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(full.get().isFinishing());
		AppRun.until(() -> Backend.table("activities").length() == before);

		back(full, reviews);
		AppRun.until(() -> !AppRun.shows(list, "The omakase changes daily"));
		// the list that the reviews screen asks for again as it comes back has landed
		AppRun.threadsDone("com.velneria.valnedor.api.");
		// Deletes the member's older review from the list itself, bringing the table one below its
		// starting size.
		near(list, "Lovely sushi", R.id.review_delete).performClick();
		shadowOf(dialog()).clickOnItem(0);
		AppRun.until(() -> !AppRun.shows(list, "Lovely sushi"));
		assertEquals(before - 1, Backend.table("activities").length());
		assertTrue(AppRun.shows(list, "The salmon melts in the mouth."));
	}

	@Test
	public void eateryActivityListLikeAndComment() throws Exception {
		logIn("carol@example.com", "carol123");
		ActivityController<?> detail = detail(1, "Golden Wok");
		click(detail, R.id.layout_see_activity);
		ActivityController<?> activity = next(detail);
		final View list = root(activity);
		AppRun.until(() -> AppRun.shows(list, "Lunch with Bob.") && AppRun.shows(list, "Great chicken rice, fair price."));

		TextView like = (TextView) near(list, "Lunch with Bob.", R.id.action_like);
		assertEquals(APP.getString(R.string.txt_like), like.getText().toString());
		like.performClick();
		// The like must reach the backend table before the label is checked for the liked text.
		AppRun.until(() -> Backend.table("activitylikes").toString().contains("[2,3]"));
		AppRun.until(() -> APP.getString(R.string.txt_liked).equals(((TextView) near(list, "Lunch with Bob.", R.id.action_like)).getText().toString()));

		near(list, "Great chicken rice", R.id.action_comment).performClick();
		ActivityController<?> comments = next(activity);
		final View c = root(comments);
		// The first page shows the newest comment only. The older comment needs load more.
		AppRun.until(() -> AppRun.shows(c, "Thanks both.") && !AppRun.shows(c, "Going tomorrow."));
		((EditText) comments.get().findViewById(R.id.comment_edittext)).setText("Me too, the chilli is great.");
		click(comments, R.id.comment_post);
		AppRun.until(() -> APP.getString(R.string.dialog_newcomment_success).equals(message()));
		assertEquals(3, last("activitycomments").getInt("member_id"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the reload that OK starts has come in (the spinner stops): a page asked for before it would be dropped by it
		AppRun.until(() -> c.findViewById(R.id.loadmore_panel).isShown() && !c.findViewById(R.id.progress).isShown());
		click(comments, R.id.loadmore_panel);
		// After load more, both the older page and the new comment show.
		AppRun.until(() -> AppRun.shows(c, "Going tomorrow.") && AppRun.shows(c, "Me too, the chilli is great."));
	}

	@Test
	public void eateryWithNoActivityShowsAnEmptyList() throws Exception {
		Intent intent = new Intent(APP, LocationActivity.class).putExtra("btn_left", R.drawable.button_left_location_style)
				.putExtra("eatery_id", 5L);
		ActivityController<?> activity = open(intent);
		final ListView list = (ListView) activity.get().findViewById(R.id.list);
		AppRun.until(() -> !activity.get().findViewById(R.id.progress).isShown());
		// The adapter counts the load-more footer too, so footers are taken away before comparing
		// with 0.
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void bucketListAndFavouritesFromTheDetailAndTheSidePane() throws Exception {
		logIn("alice@example.com", "alice123");
		// Built straight from an intent, without the splash screen.
		ActivityController<?> main = open(new Intent(APP, MainFragmentActivity.class));
		final View side = main.get().findViewById(R.id.sidemenu), content = main.get().findViewById(R.id.content_frame);
		click(main, R.id.side_menu_buckets_panel);
		AppRun.until(() -> AppRun.shows(side, "The Grill Room") && AppRun.shows(side, "Auntie May's Laksa"));

		near(side, "The Grill Room", R.id.panel_top_background).performClick();
		AppRun.until(() -> AppRun.shows(content, "1 Scotts Road"));
		// The bucket button on the detail pane takes the eatery off the bucket list, and the side
		// pane drops its row.
		content.findViewById(R.id.bucket_button).performClick();
		AppRun.until(() -> !AppRun.shows(side, "The Grill Room"));
		assertEquals("[[1,4],[3,1]]", Backend.table("buckets").toString());
		AppRun.until(() -> content.findViewById(R.id.favourite_button).isClickable());
		content.findViewById(R.id.favourite_button).performClick();
		AppRun.until(() -> Backend.table("faves").toString().contains("[1,3]"));
		AppRun.until(() -> MySession.getInstance().myfaveslist.contains(3L));

		near(side, "Auntie May's Laksa", R.id.bucketlist_checkbox).performClick();
		// The negative button is the one that goes ahead with the removal, as the table check
		// below shows.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// btn_left returns the side pane to the menu, whose faves panel is tapped next.
		side.findViewById(R.id.btn_left).performClick();
		AppRun.until(() -> side.findViewById(R.id.side_menu_faves_panel) != null);
		assertEquals("[[3,1]]", Backend.table("buckets").toString());

		click(main, R.id.side_menu_faves_panel);
		AppRun.until(() -> AppRun.shows(side, "Golden Wok") && AppRun.shows(side, "Sakura Sushi Bar") && AppRun.shows(side, "The Grill Room"));
	}

	@Test
	public void shareToFacebookTwitterAndTell8Days() throws Exception {
		logIn("alice@example.com", "alice123");
		LoginManager.setAccount(new JSONObject().put("id", "1000000001").put("name", "Alice Tan"), new JSONArray());
		// Reuses the Twitter sign-in helper, so this share can post without a login step.
		DealJobsTest.storeTwitterSession();
		ActivityController<?> detail = detail(1, "Golden Wok");

		click(detail, R.id.btn_right);
		click(detail, R.id.share_facebook);
		final ActivityController<?> share = next(detail);
		final int posts = GraphRequest.FEED.size();
		click(share, R.id.btn_right);
		// Waits for exactly one new post, so the entry read at the old size is this share's post.
		AppRun.until(() -> GraphRequest.FEED.size() == posts + 1);
		JSONObject post = GraphRequest.FEED.get(posts);
		assertEquals("Eating at Golden Wok. Come along!", post.getString("message"));
		assertEquals("12 Pagoda Street", post.getString("caption"));
		AppRun.until(() -> share.get().isFinishing());
		assertEquals("Successfully posted on Facebook.", ShadowToast.getTextOfLatestToast());
		back(share, detail);

		click(detail, R.id.btn_right);
		click(detail, R.id.share_twitter);
		ActivityController<?> tweet = next(detail);
		final int tweets = TwitterServer.TWEETS.size();
		click(tweet, R.id.btn_right);
		AppRun.until(() -> TwitterServer.TWEETS.size() == tweets + 1);
		assertEquals("Eating at Golden Wok. Come along! http://bit.ly/1bX0P0c", TwitterServer.TWEETS.get(tweets));
		AppRun.until(() -> "Successfully posted on Twitter.".equals(ShadowToast.getTextOfLatestToast()));
		back(tweet, detail);

		click(detail, R.id.btn_right);
		click(detail, R.id.share_8days);
		ActivityController<?> tell = next(detail);
		((EditText) tell.get().findViewById(R.id.edittext_message)).setText("Please review their curry rice.");
		click(tell, R.id.btn_right);
		// The test expects this table to be empty beforehand, so a length of 1 means the message
		// has arrived.
		AppRun.until(() -> Backend.table("tell8days").length() == 1);
		assertEquals(1, last("tell8days").getLong("eatery_id"));
		assertEquals("Please review their curry rice.", last("tell8days").getString("message"));
	}

	@Test
	public void shareWithoutAMethodOrAFacebookAccountPostsNothing() throws Exception {
		// With no Facebook account, posting must not reach the feed.
		LoginManager.setAccount(null, null);
		ActivityController<?> detail = detail(1, "Golden Wok");
		click(detail, R.id.btn_right);
		click(detail, R.id.share_facebook);
		ActivityController<?> share = next(detail);
		final ToggleButton facebook = (ToggleButton) share.get().findViewById(R.id.toggle_share_facebook);
		// Switching the only method off makes the next send be refused with a toast.
		facebook.performClick();
		click(share, R.id.btn_right);
		assertEquals("No sharing method selected.", ShadowToast.getTextOfLatestToast());
		int posts = GraphRequest.FEED.size();
		facebook.performClick();
		click(share, R.id.btn_right);
		// With the method on but no account, sending switches the toggle back off, posts nothing
		// and leaves the screen open.
		AppRun.until(() -> !facebook.isChecked());
		assertEquals(posts, GraphRequest.FEED.size());
		assertFalse(share.get().isFinishing());
	}

	@Test
	public void checkInFromTheNearbyListWithFriendsCrowdMeterAndPhoto() throws Exception {
		logIn("alice@example.com", "alice123");
		LoginManager.setAccount(new JSONObject().put("id", "1000000001").put("name", "Alice Tan"),
				new JSONArray().put(new JSONObject().put("id", "1000000002").put("name", "Bob Lee"))
						.put(new JSONObject().put("id", "1000000003").put("name", "Carol Ng")));
		// The nearby list is checked below for its order by distance from this fix.
		locateAt(1.3530, 103.9440);
		ActivityController<?> nearby = open(new Intent(APP, CheckInActivity.class));
		final View list = root(nearby);
		AppRun.until(() -> AppRun.shows(list, "Golden Wok"));
		List<String> shown = AppRun.texts(list);
		assertTrue(shown.indexOf("Auntie May's Laksa") < shown.indexOf("Little Kyoto Cafe"));
		assertTrue(shown.indexOf("Little Kyoto Cafe") < shown.indexOf("Golden Wok"));
		// The arrow expands the eatery's celebrity review; the up arrow folds it again.
		near(list, "Auntie May's Laksa", R.id.celeb_arrowdown).performClick();
		AppRun.until(() -> AppRun.shows(list, "Worth the queue."));
		near(list, "Worth the queue.", R.id.celeb_arrowup).performClick();
		AppRun.until(() -> !AppRun.shows(list, "Worth the queue."));

		near(list, "Auntie May's Laksa", R.id.panel_top_background).performClick();
		ActivityController<?> checkIn = next(nearby);
		final View form = root(checkIn);
		assertTrue(AppRun.shows(form, "201 Tampines Street 21"));
		((EditText) checkIn.get().findViewById(R.id.edittext_message)).setText("Short queue for once.");
		SeekBar meter = (SeekBar) checkIn.get().findViewById(R.id.img_slider_bar);
		// Aims at 80% of the track inside the padding. For example, width 300 and padding 20 on
		// each side give 20 + 0.8 × 260 = 228.
		float x = meter.getPaddingLeft() + 0.8f * (meter.getWidth() - meter.getPaddingLeft() - meter.getPaddingRight());
		// Sends a down and an up at the same point, which the slider treats as a tap that moves
		// its progress there.
		meter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, meter.getHeight() / 2f, 0));
		meter.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, meter.getHeight() / 2f, 0));
		assertTrue(meter.getProgress() > 50);

		click(checkIn, R.id.checkin_with);
		ActivityController<?> with = next(checkIn);
		final View friends = root(with);
		AppRun.until(() -> AppRun.shows(friends, "Bob Lee") && AppRun.shows(friends, "Carol Ng"));
		// The row is found by its layout id used as a view id.
		near(friends, "Bob Lee", R.layout.friend_filter_row).performClick();
		click(with, R.id.btn_right);
		back(with, checkIn);
		assertTrue(AppRun.shows(form, "Bob Lee"));

		click(checkIn, R.id.image_thumbnail);
		Intent camera = shadowOf(checkIn.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Returns the photo as a small bitmap in the "data" extra, as the camera app does.
		shadowOf(checkIn.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		click(checkIn, R.id.btn_right);
		AppRun.until(() -> APP.getString(R.string.checkin_success).equals(message()));
		JSONObject posted = last("activities");
		assertEquals(2, posted.getInt("activitytype"));
		assertEquals(4, posted.getLong("eatery_id"));
		assertEquals(meter.getProgress(), posted.getInt("crowdmeter"));
		// Holds only the ticked friend's Facebook id.
		assertEquals("[\"1000000002\"]", posted.getJSONArray("friends").toString());
		assertFalse(posted.getString("image").isEmpty());

		Intent intent = new Intent(APP, LocationActivity.class).putExtra("eatery_id", 4L);
		final View activity = root(open(intent));
		// The eatery's activity screen must list the new check-in with its message and the
		// friend's name.
		AppRun.until(() -> AppRun.shows(activity, "Short queue for once."));
		assertTrue(AppRun.shows(activity, "alice checked in here with bob."));
	}

	@Test
	public void checkInWithAFriendFoundBySearchTicksThatFriend() throws Exception {
		LoginManager.setAccount(new JSONObject().put("id", "1000000001").put("name", "Alice Tan"),
				new JSONArray().put(new JSONObject().put("id", "1000000002").put("name", "Bob Lee"))
						.put(new JSONObject().put("id", "1000000003").put("name", "Carol Ng")));
		ActivityController<?> with = open(new Intent(APP, CheckinWithActivity.class));
		final View friends = root(with);
		AppRun.until(() -> AppRun.shows(friends, "Bob Lee") && AppRun.shows(friends, "Carol Ng"));
		EditText search = (EditText) with.get().findViewById(R.id.searchbar_searchtext);
		search.setText("Car");
		// Typing filters the list without a search key. The tick made while filtered must survive
		// clearing the search.
		AppRun.until(() -> !AppRun.shows(friends, "Bob Lee"));
		near(friends, "Carol Ng", R.layout.friend_filter_row).performClick();
		search.setText("");
		AppRun.until(() -> AppRun.shows(friends, "Bob Lee"));
		assertTrue(ContentJobsTest.row(friends, "Carol Ng").findViewById(R.id.img_tick).isShown());
		assertFalse(ContentJobsTest.row(friends, "Bob Lee").findViewById(R.id.img_tick).isShown());
	}

	@Test
	public void checkInFromTheEateryDetailShowsInItsActivity() throws Exception {
		logIn("alice@example.com", "alice123");
		ActivityController<?> detail = detail(6, "Little Kyoto Cafe");
		final View d = root(detail);
		// Shown while the eatery has no activity yet.
		assertTrue(d.findViewById(R.id.txt_no_activity).isShown());
		click(detail, R.id.checkin_button);
		final ActivityController<?> checkIn = next(detail);
		assertTrue(AppRun.shows(root(checkIn), "Little Kyoto Cafe"));
		((EditText) checkIn.get().findViewById(R.id.edittext_message)).setText("Matcha time.");
		click(checkIn, R.id.btn_right);
		AppRun.until(() -> APP.getString(R.string.checkin_success).equals(message()));
		// With the crowd meter never touched, the check-in posts -1.
		assertEquals(-1, last("activities").getInt("crowdmeter"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> checkIn.get().isFinishing());
		// Resuming the detail pane reloads its activity, which now holds the check-in.
		back(checkIn, detail);
		AppRun.until(() -> AppRun.shows(d, "Matcha time.") && AppRun.shows(d, "alice checked in here."));
	}

	@Test
	public void crowdMeterInfoFromTheDetailIcon() throws Exception {
		ActivityController<?> detail = detail(1, "Golden Wok");
		click(detail, R.id.img_i_icon);
		ActivityController<?> info = next(detail);
		assertEquals(CrowdMeterActivity.class, info.get().getClass());
		assertTrue(AppRun.shows(root(info), "Red: packed."));
		click(info, R.id.btn_left);
		assertTrue(info.get().isFinishing());
	}

	@Test
	public void guestsAreAskedToLogInBeforeTheMemberActions() throws Exception {
		ActivityController<?> detail = detail(1, "Golden Wok");
		// Each member-only button opens the same dialog. It is dismissed before the next button is
		// tapped.
		for (int id : new int[] { R.id.bucket_button, R.id.favourite_button, R.id.checkin_button }) {
			click(detail, id);
			assertEquals(APP.getString(R.string.dialog_memberonly), message());
			dialog().dismiss();
		}
		click(detail, R.id.layout_see_review);
		ActivityController<?> reviews = next(detail);
		click(reviews, R.id.btn_right);
		assertEquals(APP.getString(R.string.dialog_memberonly), message());
		// Nothing is started and the bucket table is unchanged, so the guest's taps had no effect.
		assertEquals(null, shadowOf(APP).getNextStartedActivity());
		assertEquals("[[1,3],[1,4],[3,1]]", Backend.table("buckets").toString());
	}

	// ---- how a user drives the screens

	/** Logs in as LoginActivity does. */
	static void logIn(String email, String password) throws Exception {
		// Clearing the session first keeps the previous test's member from lingering. The login
		// request runs in the background, so the method waits for the logged-on state.
		MySession.getInstance().reset();
		MySession.getInstance().emailaddress = email;
		MySession.getInstance().password = password;
		PreloginAPIManager.getInstance(APP).sendLoginRequest(email, password);
		AppRun.until(() -> MySession.getInstance().isUserLogon());
	}

	/** The device's GPS fix, as GPSTracker reads it when the app starts it. */
	static void locateAt(double latitude, double longitude) {
		LocationManager gps = (LocationManager) APP.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and the fix is set before startGPS, so the app reads this fix
		// when it starts.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(gps).simulateLocation(fix);
		APP.startGPS();
	}

	/** The eatery detail as a search result row opens it. */
	static ActivityController<?> detail(long id, final String name) throws Exception {
		Intent intent = new Intent(APP, LocationDetail.class).putExtra("btn_left", R.drawable.button_left_searchresult_style)
				.putExtra("eatery_id", id);
		ActivityController<?> detail = open(intent);
		final View root = root(detail);
		// Waits for the name and a non-empty address, which shows the detail has loaded.
		AppRun.until(() -> AppRun.shows(root, name) && ((TextView) root.findViewById(R.id.eatery_address)).length() > 0);
		return detail;
	}

	/** The screen that "from" starts next, opened as the system does, with "from" paused under it. */
	static ActivityController<?> next(ActivityController<?> from) throws Exception {
		// The intent is taken before pausing, so the screen started is the one this step caused.
		Intent intent = AppRun.nextStarted();
		from.pause();
		PAUSED.add(from);
		return open(intent);
	}

	/** Starts the screen the intent names, as the system does. */
	static ActivityController<?> open(Intent intent) throws Exception {
		// asSubclass fails at once if the named class is not an Activity. The controller is
		// recorded in OPEN before setup, so close also finds it if setup throws.
		ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		OPEN.add(screen);
		return screen.setup();
	}

	/** Back from a finished screen to the one under it. */
	static void back(ActivityController<?> from, ActivityController<?> to) {
		// from is paused and to resumed before from stops, the order the system uses when going
		// back.
		from.pause();
		to.resume();
		PAUSED.remove(to);
		from.stop().destroy();
	}

	static void click(ActivityController<?> screen, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(screen.get().findViewById(id).performClick());
	}

	static View root(ActivityController<?> screen) {
		return screen.get().getWindow().getDecorView();
	}

	/** The view with the id nearest to the shown text (in the same list row or panel). */
	static View near(View root, String text, int id) {
		// Walks up from the first text view holding the text. findViewById also searches the view
		// itself and below it, so the innermost ancestor that holds the id wins; with no match the
		// error names the id and the text.
		for (View p = textView(root, text); p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.findViewById(id) != null) return p.findViewById(id);
		}
		throw new AssertionError("no view " + id + " near " + text);
	}

	static View textView(View v, String text) {
		// Depth first with a contains match, hidden views included, unlike the visibility-checked
		// search in DealJobsTest.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = textView(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		// Null with no dialog or a dismissed one, so polls comparing it with a string keep
		// waiting.
		return dialog() == null || !dialog().isShowing() ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	static JSONObject last(String table) throws Exception {
		JSONArray rows = Backend.table(table);
		// An empty table throws here instead of returning a row.
		return rows.getJSONObject(rows.length() - 1);
	}
}
