/*
 * Exercises the app's 8 Days content screens through what they show: the main feed, Says with
 * comments, likes and who liked them, paged review and New + Noted lists, the celebrity filter,
 * and the Tell 8 DAYS form. Member tests call logIn first, and guest tests that need the start-up
 * lists wait with listsLoaded. Results are checked both on screen and in the backend's JSON
 * tables. The static helpers at the end serve ActivityJobsTest as well. row only finds children of
 * an AdapterView, which are the rows a list has laid out, so each test runs on a 2400dp-tall
 * screen.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.valnedor.sg.eightdayseat.ui.activity.CelebFavesActivity;
import com.valnedor.sg.eightdayseat.ui.activity.CelebFavesFilterActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysNewNotedActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysReviewActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysReviewDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysSaysActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysSaysDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.LocationDetail;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.Tell8DaysActivity;
import com.valnedor.sg.eightdayseat.ui.activity.UserProfileActivity;
import com.velneria.backend.Backend;
import com.velneria.util.Tools;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.EightDaysSaysObj;

/** The 8 Days content: feed, Says and their likes, reviews, New + Noted, celebrity faves and Tell 8 Days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ContentJobsTest {

	@Test
	public void feedOpensEachListAndDetail() throws Exception {
		// Runs as a guest, with no logIn, which is what the member-only check on the like below
		// relies on.
		listsLoaded();
		View feed = screen(Robolectric.buildActivity(MainFragmentActivity.class).setup().get());
		// Waits for a Says text and an eatery name from the top panel, so that both panels have
		// loaded before the clicks.
		AppRun.until(() -> AppRun.shows(feed, "Laksa that beats the queue.") && AppRun.shows(feed, "Golden Wok"));
		assertTrue(AppRun.shows(feed, "8 DAYS REVIEW Omakase sets at fair prices."));
		// the newest New + Noted eatery's image fills the first thumbnail
		ImageView thumb = (ImageView) feed.findViewById(R.id.image1);
		// The drawable has to be the very bitmap that the app's image cache holds for the final
		// URL of e5.png; a decode of the same image into another object would fail this identity
		// test.
		AppRun.until(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap()
				== ((ApplicationEx) RuntimeEnvironment.getApplication()).getImageCache().getGenericImage(Tools.getFinalEateryImageURL("e5.png")));
		// Each opened call both clicks and takes the started intent off the queue, so the checks
		// that follow never see an earlier intent.
		assertEquals(EightDaysSaysActivity.class.getName(), opened(feed.findViewById(R.id.button_eightdays_says)).getComponent().getClassName());
		assertEquals(EightDaysReviewActivity.class.getName(), opened(feed.findViewById(R.id.button_eightdays_reviews_arrow)).getComponent().getClassName());
		assertEquals(EightDaysNewNotedActivity.class.getName(), opened(feed.findViewById(R.id.image2)).getComponent().getClassName());
		assertEquals(CelebFavesActivity.class.getName(), opened(feed.findViewById(R.id.button_eightdays_celebfaves_text)).getComponent().getClassName());

		// a guest who likes a Says is asked to join, and nothing is sent
		showing(feed, R.id.panel_main_says, "Laksa that beats the queue.").findViewById(R.id.action_like).performClick();
		assertEquals(feed.getContext().getString(R.string.dialog_memberonly), message(ShadowAlertDialog.getLatestAlertDialog()));
		// sayslikes still holds its 3 rows, which shows that no like request went out.
		assertEquals(3, Backend.table("sayslikes").length());

		Intent says = opened(showing(feed, R.id.panel_main_says, "Laksa that beats the queue."));
		assertEquals(EightDaysSaysDetailActivity.class.getName(), says.getComponent().getClassName());
		// The Says travels as a serialized object under DATA_EATERY_OBJ; 3 is the says_id of the
		// laksa Says.
		assertEquals(3, ((EightDaysSaysObj) says.getSerializableExtra("DATA_EATERY_OBJ")).says_id);
		Intent review = opened(showing(feed, R.id.panel_main_review, "The Grill Room"));
		assertEquals(EightDaysReviewDetailActivity.class.getName(), review.getComponent().getClassName());
		// The texts are asserted right after setup with no wait, so the review detail has to show
		// them as soon as it is set up.
		View reviewScreen = screen(AppRun.open(review));
		assertTrue(AppRun.shows(reviewScreen, "Dry-aged steaks till late.") && AppRun.shows(reviewScreen, "1 Scotts Road"));
		Intent eatery = opened(showing(feed, R.id.panel_top_background, "Golden Wok"));
		assertEquals(LocationDetail.class.getName(), eatery.getComponent().getClassName());
		assertEquals(1, eatery.getLongExtra("eatery_id", 0));
		// The avatar is found through the parent of the Golden Wok panel, which makes it the
		// celebrity shown beside that eatery.
		View celeb = ((View) showing(feed, R.id.panel_top_background, "Golden Wok").getParent()).findViewById(R.id.celeb_avatar);
		Intent profile = opened(celeb);
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("Ann Tan", ((CelebObj) profile.getSerializableExtra("DATA_CELEB_OBJ")).name);
	}

	@Test
	public void saysListAndDetailWithComments() throws Exception {
		logIn(1, "alice@example.com");
		View list = screen(Robolectric.buildActivity(EightDaysSaysActivity.class).setup().get());
		// The list must be loaded before the row lookup, since row throws when no row shows the
		// text.
		AppRun.until(() -> AppRun.shows(list, "Our team's favourite chicken rice"));
		assertTrue(AppRun.shows(list, "Laksa that beats the queue.") && AppRun.shows(list, "New omakase menu worth a try."));
		row(list, "Our team's favourite chicken rice").performClick();
		// The row click starts the detail; nextStarted waits for that intent and open builds the
		// screen from it.
		Activity detail = AppRun.open(AppRun.nextStarted());
		View d = screen(detail);
		AppRun.until(() -> AppRun.shows(d, "Try the soup too."));
		// "Will do." comes only with the second page of comments.
		assertTrue(AppRun.shows(d, "Agree, the chilli is great!") && !AppRun.shows(d, "Will do."));
		d.findViewById(R.id.loadmore_panel).performClick();
		AppRun.until(() -> AppRun.shows(d, "Will do."));
		assertFalse(d.findViewById(R.id.loadmore_panel).isShown());

		// an empty comment is refused on the screen and never sent
		d.findViewById(R.id.comment_post).performClick();
		assertEquals(detail.getString(R.string.dialog_nocomment), message(ShadowAlertDialog.getLatestAlertDialog()));
		// The table still has 5 rows, so the empty comment never reached the backend.
		assertEquals(5, Backend.table("sayscomments").length());

		((EditText) d.findViewById(R.id.comment_edittext)).setText("Chilli is the best");
		d.findViewById(R.id.comment_post).performClick();
		AppRun.until(() -> detail.getString(R.string.dialog_newcomment_success).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// OK on the success dialog is what makes the list reload from its first page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the list starts again from its first page, with the count up by one
		AppRun.until(() -> !AppRun.shows(d, "Will do.") && d.findViewById(R.id.loadmore_panel).isShown());
		// The count is this Says' comment count, which reads 5 with the new one included.
		assertEquals("5", ((TextView) d.findViewById(R.id.comment_text)).getText().toString());
		assertEquals("Chilli is the best", last(Backend.table("sayscomments")).getString("usercomment"));
		assertEquals(1, last(Backend.table("sayscomments")).getInt("member_id"));

		// only one's own comment can be deleted, and the count follows
		assertFalse(row(d, "Going this weekend.").findViewById(R.id.comment_delete).isShown());
		row(d, "Try the soup too.").findViewById(R.id.comment_delete).performClick();
		// The first item of the delete's list dialog confirms the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.until(() -> !AppRun.shows(d, "Try the soup too."));
		assertEquals("4", ((TextView) d.findViewById(R.id.comment_text)).getText().toString());
		// Like ActivityJobsTest: the table went from 5 to 6 rows with the post and back to 5 with
		// the delete, while the count on screen fell to 4.
		assertEquals(5, Backend.table("sayscomments").length());
	}

	@Test
	public void likeSaysAndFollowWhoLikesIt() throws Exception {
		logIn(1, "alice@example.com");
		View list = screen(Robolectric.buildActivity(EightDaysSaysActivity.class).setup().get());
		AppRun.until(() -> AppRun.shows(list, "Laksa that beats the queue."));
		// With no likes the count view is hidden rather than showing "0".
		assertFalse(row(list, "Laksa that beats the queue.").findViewById(R.id.like_text).isShown());
		row(list, "Laksa that beats the queue.").findViewById(R.id.action_like).performClick();
		AppRun.until(() -> AppRun.shows(row(list, "Laksa that beats the queue."), "Liked"));
		assertEquals("1", ((TextView) row(list, "Laksa that beats the queue.").findViewById(R.id.like_text)).getText().toString());
		// The like shows in the table text as [3,1], which is Says 3 and member 1.
		assertTrue(Backend.table("sayslikes").toString().contains("[3,1]"));
		row(list, "Laksa that beats the queue.").findViewById(R.id.action_like).performClick();
		AppRun.until(() -> !AppRun.shows(row(list, "Laksa that beats the queue."), "Liked"));
		assertFalse(row(list, "Laksa that beats the queue.").findViewById(R.id.like_text).isShown());
		assertFalse(Backend.table("sayslikes").toString().contains("[3,1]"));

		// who likes the chicken rice Says: alice herself and bob, whom she follows
		row(list, "Our team's favourite chicken rice").performClick();
		View d = screen(AppRun.open(AppRun.nextStarted()));
		AppRun.until(() -> AppRun.shows(d, "Going this weekend."));
		// Two likes: member 1's own and bob's.
		assertEquals("2", ((TextView) d.findViewById(R.id.like_text)).getText().toString());
		d.findViewById(R.id.like_text).performClick();
		View foodies = screen(AppRun.open(AppRun.nextStarted()));
		AppRun.until(() -> AppRun.shows(foodies, "bob"));
		// One's own row has no follow toggle.
		assertFalse(row(foodies, "alice").findViewById(R.id.toggle_following).isShown());
		row(foodies, "bob").findViewById(R.id.toggle_following).performClick();
		// Member 1 already follows bob, so the first tap removes the [1,2] follows row.
		AppRun.until(() -> !Backend.table("follows").toString().contains("[1,2]"));
		// Once that request is done the toggle reads checked, which is how this screen shows the
		// changed state.
		AppRun.until(() -> ((ToggleButton) row(foodies, "bob").findViewById(R.id.toggle_following)).isChecked());
		row(foodies, "bob").findViewById(R.id.toggle_following).performClick();
		// The second tap puts the [1,2] row back.
		AppRun.until(() -> Backend.table("follows").toString().contains("[1,2]"));
		row(foodies, "bob").performClick();
		Intent profile = AppRun.nextStarted();
		// The profile gets the member id as an int extra and the name as a string.
		assertEquals(2, profile.getIntExtra("member_id", 0));
		assertEquals("bob", profile.getStringExtra("username"));
	}

	@Test
	public void saysOpenedByItsIdTakesACommentALikeAndOpensItsEatery() throws Exception {
		logIn(1, "alice@example.com");
		// as a notification opens a Says that the feed's list does not hold
		Activity detail = Robolectric.buildActivity(EightDaysSaysDetailActivity.class, new Intent().putExtra("DATA_8DAYSSAYS_ID", 3L)).setup().get();
		View d = screen(detail);
		AppRun.until(() -> AppRun.shows(d, "Laksa that beats the queue."));
		((EditText) d.findViewById(R.id.comment_edittext)).setText("Went today, 20 min queue.");
		d.findViewById(R.id.comment_post).performClick();
		AppRun.until(() -> detail.getString(R.string.dialog_newcomment_success).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// The comment is stored under says_id 3, the id from the intent.
		assertEquals(3, last(Backend.table("sayscomments")).getInt("says_id"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> AppRun.shows(d, "Went today, 20 min queue."));
		d.findViewById(R.id.action_like).performClick();
		// Waits for both the backend row and the count on screen, because they update at different
		// times.
		AppRun.until(() -> Backend.table("sayslikes").toString().contains("[3,1]") && ((TextView) d.findViewById(R.id.like_text)).getText().toString().equals("1"));
		// The contact panel opens the Says' eatery, whose id is 4.
		assertEquals(4, opened(d.findViewById(R.id.says_contact_panel)).getLongExtra("eatery_id", 0));
	}

	@Test
	public void reviewsPageOnToTheirDetail() throws Exception {
		// A guest list: reviews need no login.
		View list = screen(Robolectric.buildActivity(EightDaysReviewActivity.class).setup().get());
		AppRun.until(() -> AppRun.shows(list, "Auntie May's Laksa"));
		// The first page holds three reviews; Golden Wok comes with the second.
		assertTrue(AppRun.shows(list, "The Grill Room") && AppRun.shows(list, "Sakura Sushi Bar") && !AppRun.shows(list, "Golden Wok"));
		list.findViewById(R.id.loadmore_panel).performClick();
		AppRun.until(() -> AppRun.shows(list, "Golden Wok"));
		assertFalse(list.findViewById(R.id.loadmore_panel).isShown());
		// The detail is asserted with no wait, so it has to show the review's text and address as
		// soon as it is set up.
		View detail = screen(AppRun.open(opened(row(list, "Golden Wok"))));
		assertTrue(AppRun.shows(detail, "Silky chicken rice with a fiery chilli.") && AppRun.shows(detail, "12 Pagoda Street"));
	}

	@Test
	public void newNotedPagesOnToTheEatery() throws Exception {
		View list = screen(Robolectric.buildActivity(EightDaysNewNotedActivity.class).setup().get());
		AppRun.until(() -> AppRun.shows(list, "Harbour Noodle House"));
		// The first page stops before Sakura Sushi Bar, which the load-more page adds.
		assertTrue(AppRun.shows(list, "Hand-pulled noodles for night owls.") && !AppRun.shows(list, "Sakura Sushi Bar"));
		list.findViewById(R.id.loadmore_panel).performClick();
		AppRun.until(() -> AppRun.shows(list, "Sakura Sushi Bar"));
		assertFalse(list.findViewById(R.id.loadmore_panel).isShown());
		Intent eatery = opened(row(list, "Sakura Sushi Bar"));
		assertEquals(LocationDetail.class.getName(), eatery.getComponent().getClassName());
		// The row opens LocationDetail with eatery id 2, given as a long extra.
		assertEquals(2, eatery.getLongExtra("eatery_id", 0));
	}

	@Test
	public void celebFavesFilteredByCelebrity() throws Exception {
		// The filter lists the celebrities from the start-up lists, so those must be loaded before
		// the list is built.
		listsLoaded();
		ActivityController<CelebFavesActivity> faves = Robolectric.buildActivity(CelebFavesActivity.class).setup();
		View list = screen(faves.get());
		AppRun.until(() -> AppRun.shows(list, "Golden Wok") && AppRun.shows(list, "Sakura Sushi Bar") && AppRun.shows(list, "Auntie May's Laksa"));
		Intent filterIntent = opened(list.findViewById(R.id.btn_right));
		// The faves list is paused while the filter is open, as the system would do; the change in
		// the list is checked only after resume.
		faves.pause();
		CelebFavesFilterActivity filter = AppRun.open(filterIntent);
		View f = screen(filter);
		assertTrue(AppRun.shows(f, "Ann Tan") && AppRun.shows(f, "Ben Lim"));

		// the letter bar jumps to the celebs by B and shows the letter for a moment
		View bar = f.findViewById(R.id.myindexer);
		// The touch is made at x 1 and at y equal to 2.5/27 of the bar's height, which is the
		// middle of the third of 27 equal bands; the check below shows that band as B.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 2.5f / 27, 0));
		TextView letter = (TextView) f.findViewById(R.id.tvLetter);
		assertTrue(letter.isShown() && letter.getText().toString().equals("B"));
		// The letter hides after a delay that until lets pass on the looper's clock.
		AppRun.until(() -> !letter.isShown());

		// picking Ann and Ben adds a pill each, tapping Ann's pill takes her off again
		ViewGroup pills = (ViewGroup) f.findViewById(R.id.pill_layout);
		row(f, "Ann Tan").performClick();
		row(f, "Ben Lim").performClick();
		AppRun.until(() -> pills.getChildCount() == 2 && row(f, "Ben Lim").findViewById(R.id.img_tick).isShown());
		// Pills keep the order of picking, so Ann's pill comes first.
		assertEquals("Ann Tan", ((TextView) pills.getChildAt(0)).getText().toString());
		pills.getChildAt(0).performClick();
		AppRun.until(() -> !row(f, "Ann Tan").findViewById(R.id.img_tick).isShown());
		assertEquals(1, pills.getChildCount());
		assertEquals("Ben Lim", ((TextView) pills.getChildAt(0)).getText().toString());
		// The bar's right button keeps the picks and finishes the filter.
		f.findViewById(R.id.btn_right).performClick();
		assertTrue(filter.isFinishing());

		faves.resume();
		// With only Ben Lim picked, Golden Wok leaves the list while the other two eateries stay.
		AppRun.until(() -> !AppRun.shows(list, "Golden Wok"));
		assertTrue(AppRun.shows(list, "Sakura Sushi Bar") && AppRun.shows(list, "Auntie May's Laksa"));

		// a change left with Cancel is not kept
		View g = screen(AppRun.open(opened(list.findViewById(R.id.btn_right))));
		// Tapping Ben here unticks him, a change that Cancel should drop.
		row(g, "Ben Lim").performClick();
		g.findViewById(R.id.btn_left).performClick();
		View h = screen(AppRun.open(opened(list.findViewById(R.id.btn_right))));
		// A third opening still shows Ben ticked, so the cancelled change was not kept.
		AppRun.until(() -> row(h, "Ben Lim").findViewById(R.id.img_tick).isShown());
	}

	@Test
	public void celebFavesFilterSearchTicksTheTappedCeleb() throws Exception {
		listsLoaded();
		View f = screen(Robolectric.buildActivity(CelebFavesFilterActivity.class).setup().get());
		((EditText) f.findViewById(R.id.searchbar_searchtext)).setText("lim");
		// The search "lim" keeps Ben Lim and hides Ann Tan, so matching does not depend on letter
		// case.
		AppRun.until(() -> !AppRun.shows(f, "Ann Tan"));
		row(f, "Ben Lim").performClick();
		((EditText) f.findViewById(R.id.searchbar_searchtext)).setText("");
		AppRun.until(() -> AppRun.shows(f, "Ann Tan"));
		// A tick made while the search was filtering the list is kept once the search is cleared.
		assertTrue(row(f, "Ben Lim").findViewById(R.id.img_tick).isShown());
		assertFalse(row(f, "Ann Tan").findViewById(R.id.img_tick).isShown());
		((ViewGroup) f.findViewById(R.id.pill_layout)).getChildAt(0).performClick();
		AppRun.until(() -> !row(f, "Ben Lim").findViewById(R.id.img_tick).isShown());
	}

	@Test
	public void tell8DaysFromTheMenuAndFromAnEatery() throws Exception {
		logIn(1, "alice@example.com");
		ActivityController<MainFragmentActivity> mainRun = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		Activity main = mainRun.get();
		View m = screen(main);
		AppRun.until(() -> AppRun.shows(m, "Laksa that beats the queue."));
		m.findViewById(R.id.btn_left).performClick();
		m.findViewById(R.id.text_feedback).performClick();
		// The Tell 8 DAYS form replaces the content inside the same window.
		AppRun.until(() -> AppRun.shows(m, "Tell 8 DAYS"));
		// The send button is looked up inside content_frame, so that the form's btn_right is hit
		// and not another view in the window with that id.
		View send = m.findViewById(R.id.content_frame).findViewById(R.id.btn_right);
		send.performClick();
		// An empty message is refused with a dialog, and the single table row checked below
		// confirms that nothing was sent.
		assertEquals(main.getString(R.string.dialog_notell8days), message(ShadowAlertDialog.getLatestAlertDialog()));
		EditText text = (EditText) m.findViewById(R.id.edittext_message);
		text.setText("Please review Harbour Noodle House.");
		send.performClick();
		AppRun.until(() -> main.getString(R.string.dialog_tell8days_success).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After OK the form clears its text, so the wait is on an empty field.
		AppRun.until(() -> text.getText().length() == 0);
		assertEquals(1, Backend.table("tell8days").length());
		assertEquals("Please review Harbour Noodle House.", last(Backend.table("tell8days")).getString("message"));
		// Sent from the menu, the message carries eatery id 0.
		assertEquals(0, last(Backend.table("tell8days")).getLong("eatery_id"));

		// from an eatery's screen, which LocationDetail opens with the eatery's id
		mainRun.pause();
		Intent fromEatery = new Intent(main, Tell8DaysActivity.class).putExtra("eatery_id", 2L);
		Activity tell = AppRun.open(fromEatery);
		((EditText) screen(tell).findViewById(R.id.edittext_message)).setText("The sushi bar has moved.");
		// The earlier success dialog has the same message, so the new dialog can only be told
		// apart by its object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen(tell).findViewById(R.id.btn_right).performClick();
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(tell.getString(R.string.dialog_tell8days_success), message(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK on an eatery's form closes that screen.
		AppRun.until(() -> tell.isFinishing());
		assertEquals(2, last(Backend.table("tell8days")).getLong("eatery_id"));
		assertEquals(1, last(Backend.table("tell8days")).getLong("member_id"));
	}

	/** Logs a seed member in as the app restores a stored session at start, and loads the profile. */
	static void logIn(int member, String email) throws Exception {
		ProfileJobsTest.loggedIn(member, email);
		MemberAPIManager.getInstance((ApplicationEx) RuntimeEnvironment.getApplication()).sendMyProfileRequest(false, false, false);
		// A non-empty first name is the sign that the profile reply has arrived.
		AppRun.until(() -> MySession.getInstance().firstname != null && !MySession.getInstance().firstname.isEmpty());
	}

	/** Waits for the reference lists (celebrities among them) that the app loads from the backend as it starts. */
	static void listsLoaded() throws Exception {
		ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// Exactly two celebrities are expected, Ann Tan and Ben Lim, the ones the filter tests
		// show.
		AppRun.until(() -> Shared.getInstance().getCelebList(app) != null && Shared.getInstance().getCelebList(app).size() == 2);
	}

	/** The list row that shows the text. */
	static View row(View root, String text) {
		// The walk is in pre-order, so a row is met before its children; the parent check rules
		// out views nested inside a row.
		for (View v : all(root, new ArrayList<View>())) {
			if (v.getParent() instanceof AdapterView && AppRun.shows(v, text)) return v;
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The shown view with the id that shows the text itself. */
	static View showing(View root, int id, String text) {
		// The first match in pre-order is the outermost view with that id that shows the text.
		for (View v : all(root, new ArrayList<View>())) {
			if (v.getId() == id && AppRun.shows(v, text)) return v;
		}
		throw new AssertionError("no view " + id + " shows " + text);
	}

	/** The intent of the screen that a click on the view opens. */
	static Intent opened(View v) throws Exception {
		// performClick returns true only when a listener handled the click; without this check
		// nextStarted would wait until the time runs out.
		assertTrue(v.performClick());
		return AppRun.nextStarted();
	}

	static View screen(Activity a) {
		// The decor view is the root of the activity's window, but dialogs live in other windows,
		// so they are read with message instead.
		return a.getWindow().getDecorView();
	}

	static String message(AlertDialog dialog) {
		// No dialog gives null, while a dialog with no message gives the string "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static JSONObject last(JSONArray rows) throws Exception {
		// An empty table makes getJSONObject throw, because the index is -1.
		return rows.getJSONObject(rows.length() - 1);
	}

	static List<View> all(View v, List<View> out) {
		// Views that are INVISIBLE or GONE are skipped together with their subtrees, as in
		// AppRun.collect.
		if (v.getVisibility() != View.VISIBLE) return out;
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}
}
