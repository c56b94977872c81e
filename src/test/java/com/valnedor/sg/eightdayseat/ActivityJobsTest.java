/*
 * Drives the followed-members activity feed as logged-in member 1, checking each result on the
 * screen and in the backend's tables. The first test opens the list through the main screen's side
 * menu and reads its first page and its load-more page. It then sets and clears a like on one row,
 * and opens a row's detail. The other two tests start ActivityDetail straight from an intent that
 * carries an activity id, then page, post and delete its comments. Every wait goes through
 * AppRun.until, which lets the app's request threads answer before the main looper moves on; row,
 * opened, screen and message are the helpers in ContentJobsTest.
 */
package com.valnedor.sg.eightdayseat;

import static com.valnedor.sg.eightdayseat.ContentJobsTest.last;
import static com.valnedor.sg.eightdayseat.ContentJobsTest.logIn;
import static com.valnedor.sg.eightdayseat.ContentJobsTest.message;
import static com.valnedor.sg.eightdayseat.ContentJobsTest.opened;
import static com.valnedor.sg.eightdayseat.ContentJobsTest.row;
import static com.valnedor.sg.eightdayseat.ContentJobsTest.screen;
import static com.valnedor.sg.eightdayseat.DealJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.valnedor.sg.eightdayseat.ui.activity.ActivityDetail;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.velneria.backend.Backend;

/** The activity of the members one follows, from the side menu: the paged list, likes, and one activity's comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ActivityJobsTest {

	@Test
	public void followedActivityPagedAndLiked() throws Exception {
		// The session has to be in place before the main screen is built, because the activity
		// list and the likes below belong to member 1.
		logIn(1, "alice@example.com");
		View m = screen(Robolectric.buildActivity(MainFragmentActivity.class).setup().get());
		// The main feed must have loaded before the menu is used; otherwise the taps below would
		// land on a half-built screen.
		AppRun.until(() -> AppRun.shows(m, "Laksa that beats the queue."));
		// The side menu's button and then its activity entry swap the content inside the same
		// window, so m stays the root to search.
		m.findViewById(R.id.btn_left).performClick();
		m.findViewById(R.id.text_activity).performClick();
		AppRun.until(() -> AppRun.shows(m, "The salmon melts in the mouth."));
		// The first page ends before "Lunch with Bob.", which arrives only with the load-more
		// page.
		assertTrue(AppRun.shows(m, "Too salty for me.") && AppRun.shows(m, "Steak night!") && !AppRun.shows(m, "Lunch with Bob."));
		assertFalse(AppRun.shows(m, "Lovely sushi, friendly chefs."));
		m.findViewById(R.id.loadmore_panel).performClick();
		// Both texts come with the second page, so waiting for both covers the whole page rather
		// than its first row.
		AppRun.until(() -> AppRun.shows(m, "Great chicken rice, fair price.") && AppRun.shows(m, "Lunch with Bob."));
		// Once the last page is in, the load-more panel hides, so no further page can be asked
		// for.
		assertFalse(m.findViewById(R.id.loadmore_panel).isShown());

		// The row is looked up anew after every wait, because an adapter may reuse a row view for
		// another entry when the list refreshes.
		row(m, "The salmon melts in the mouth.").findViewById(R.id.action_like).performClick();
		AppRun.until(() -> AppRun.shows(row(m, "The salmon melts in the mouth."), "Liked"));
		assertEquals("1", ((TextView) row(m, "The salmon melts in the mouth.").findViewById(R.id.like_text)).getText().toString());
		// A like is read from the table's JSON text as the pair [6,1], with member 1 second, as
		// the Says likes are in ContentJobsTest.
		assertTrue(Backend.table("activitylikes").toString().contains("[6,1]"));
		row(m, "The salmon melts in the mouth.").findViewById(R.id.action_like).performClick();
		AppRun.until(() -> !AppRun.shows(row(m, "The salmon melts in the mouth."), "Liked"));
		// At zero likes the count view is hidden rather than showing "0".
		assertFalse(row(m, "The salmon melts in the mouth.").findViewById(R.id.like_text).isShown());
		assertFalse(Backend.table("activitylikes").toString().contains("[6,1]"));

		// opened clicks the row's content and returns the intent it started, so the assertions
		// below read the extras without opening the screen.
		Intent detail = opened(row(m, "Great chicken rice, fair price.").findViewById(R.id.row_content));
		assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getLongExtra("DATA_ACTIVITY_ID", 0));
	}

	@Test
	public void activityDetailComments() throws Exception {
		logIn(1, "alice@example.com");
		// The id goes in as a long (1L) because a long extra cannot be read back by getLongExtra
		// from an int; the back-button drawable and DATA_SHOWKEYBOARD false are the other extras
		// ActivityDetail is given.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class).putExtra("DATA_ACTIVITY_ID", 1L)
				.putExtra("btn_left", R.drawable.button_left_activity_style).putExtra("DATA_SHOWKEYBOARD", false);
		Activity detail = AppRun.open(open);
		View d = screen(detail);
		AppRun.until(() -> AppRun.shows(d, "Thanks both."));
		// "Going tomorrow." is on the second page of comments only.
		assertTrue(AppRun.shows(d, "Great chicken rice, fair price.") && AppRun.shows(d, "Looks good!") && !AppRun.shows(d, "Going tomorrow."));
		d.findViewById(R.id.loadmore_panel).performClick();
		AppRun.until(() -> AppRun.shows(d, "Going tomorrow."));
		assertFalse(d.findViewById(R.id.loadmore_panel).isShown());

		// an empty comment is refused on the screen and never sent
		d.findViewById(R.id.comment_post).performClick();
		// The length still being 5 shows that the refused comment made no request.
		assertEquals(detail.getString(R.string.dialog_nocomment), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(5, Backend.table("activitycomments").length());

		((EditText) d.findViewById(R.id.comment_edittext)).setText("See you there");
		d.findViewById(R.id.comment_post).performClick();
		// The success dialog appears only after the backend's reply, so the wait is on its
		// message; its OK button sets off the reload described below.
		AppRun.until(() -> detail.getString(R.string.dialog_newcomment_success).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the list starts again from its first page, with the count up by one
		AppRun.until(() -> !AppRun.shows(d, "Going tomorrow.") && d.findViewById(R.id.loadmore_panel).isShown());
		// The count shown is this activity's own comment count, not the table's length.
		assertEquals("5", ((TextView) d.findViewById(R.id.comment_text)).getText().toString());
		assertEquals("See you there", last(Backend.table("activitycomments")).getString("usercomment"));
		assertEquals(1, last(Backend.table("activitycomments")).getInt("member_id"));

		// only one's own comment can be deleted
		assertFalse(row(d, "Agree.").findViewById(R.id.comment_delete).isShown());
		// "Looks good!" is member 1's own comment, since its delete button is shown and clickable.
		row(d, "Looks good!").findViewById(R.id.comment_delete).performClick();
		// clickOnItem(0) picks the first item of the list dialog that the delete brings up, which
		// the test uses as the confirming choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.until(() -> !AppRun.shows(d, "Looks good!"));
		assertEquals("4", ((TextView) d.findViewById(R.id.comment_text)).getText().toString());
		// The activitycomments table goes from 5 to 6 rows with the post and back to 5 with the
		// delete, while this activity's count on screen goes from 5 to 4.
		assertEquals(5, Backend.table("activitycomments").length());
	}

	@Test
	public void activityReopenedAfterItsOnlyCommentWasDeletedLoadsTheNewComments() throws Exception {
		logIn(1, "alice@example.com");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class).putExtra("DATA_ACTIVITY_ID", 4L)
				.putExtra("btn_left", R.drawable.button_left_activity_style).putExtra("DATA_SHOWKEYBOARD", false);
		// The screen is built through a controller so that it can be taken down before the
		// reopening.
		ActivityController<ActivityDetail> first = Robolectric.buildActivity(ActivityDetail.class, open).setup();
		View d = screen(first.get());
		AppRun.until(() -> AppRun.shows(d, "Steak night!"));
		((EditText) d.findViewById(R.id.comment_edittext)).setText("Which cut?");
		d.findViewById(R.id.comment_post).performClick();
		AppRun.until(() -> first.get().getString(R.string.dialog_newcomment_success).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the post the list reloads from its first page, where the new comment shows.
		AppRun.until(() -> AppRun.shows(d, "Which cut?"));
		row(d, "Which cut?").findViewById(R.id.comment_delete).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting it leaves activity 4 with no comment, the case the test's name is about.
		AppRun.until(() -> !AppRun.shows(d, "Which cut?"));
		// The first screen is destroyed fully, so that only the new instance below loads the
		// comments.
		first.pause().stop().destroy();

		// bob answers meanwhile, and the reopened activity shows it
		post("postactivitycomment", "sessionid=seed-session-2&member_id=2&activity_id=4&comment=Ribeye.");
		// A fresh ActivityDetail is started from the same intent and must load the comment posted
		// meanwhile.
		View again = screen(AppRun.open(open));
		AppRun.until(() -> AppRun.shows(again, "Ribeye."));
	}
}
