/*
 * Logs in as a seed member, runs the profile-related screens and checks both what they show and
 * what the backend tables hold afterwards. loggedIn stores a session and loads it into MySession
 * before any screen starts; start builds the splash from the launcher intent and the main screen
 * from the intent the splash starts. myProfile, edit, choose and build chain further screens the
 * same way, pausing the one underneath as the system would. row, toggle, text and tagged find
 * views by shown text or tag, and the tall screen set on the class lets lists lay out more rows,
 * which row needs since it searches only laid-out rows.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.velneria.backend.Backend;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.DropdownItemObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.ui.activity.ActivityDetail;
import com.valnedor.sg.eightdayseat.ui.activity.EditMyProfileActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysSaysActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysSaysDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MyDealDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MyProfileActivity;
import com.valnedor.sg.eightdayseat.ui.activity.PushSplashActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SplashActivity;
import com.valnedor.sg.eightdayseat.ui.activity.UserProfileActivity;

/** Profiles, following lists, find foodies and notifications, run through the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2000dp")
public class ProfileJobsTest {

	@Test
	public void myProfileShowsDetailsAndActivityWithLoadMoreLikeAndComment() throws Exception {
		loggedIn(1, "alice@example.com");
		ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// alice writes two more reviews, so her activity runs past one page
		MemberAPIManager.getInstance(app).sendPostReviewRequest(3, "Best ribeye in town.", true);
		// The seed has seven activities and each post adds one, so the table reaches 8 and then 9;
		// waiting between the two posts keeps the second one the newest.
		AppRun.until(() -> Backend.table("activities").length() == 8);
		MemberAPIManager.getInstance(app).sendPostReviewRequest(5, "Noodles worth the late night.", true);
		AppRun.until(() -> Backend.table("activities").length() == 9);

		// start runs the splash and then the main screen.
		Activity main = start().get();
		final View root = main.getWindow().getDecorView();
		// Tapping the name in the side menu shows my profile inside the main screen.
		main.findViewById(R.id.sidemenu_profile_name).performClick();
		// Waits for a seed text and the newest post together, so both the profile and the first
		// page of activity have come in.
		AppRun.until(() -> AppRun.shows(root, "Noodles every day.") && AppRun.shows(root, "Noodles worth the late night."));
		// The six fields are joined into one string so a failure shows them all: name, posts,
		// check-ins, faves, following and followers.
		assertEquals("alice 3 1 2 3 3", text(root, R.id.myprofile_name) + " " + text(root, R.id.myprofile_reviews_number) + " "
				+ text(root, R.id.myprofile_checkins_number) + " " + text(root, R.id.myprofile_faves_number) + " "
				+ text(root, R.id.myprofile_following_point) + " " + text(root, R.id.myprofile_followers_point));
		final ImageView photo = (ImageView) root.findViewById(R.id.myprofile_image);
		// The bitmap must be the very object the image cache holds for the profile image URL, so
		// the comparison is by identity, not by pixels.
		AppRun.until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap() == app.getImageCache().getGenericImage(Tools.getFinalProfileImageURL("alice.png")));

		// load more brings the older review
		final ListView list = (ListView) root.findViewById(R.id.list);
		// The oldest post is not on the first page.
		assertTrue(!AppRun.shows(root, "Lovely sushi, friendly chefs."));
		root.findViewById(R.id.loadmore_panel).performClick();
		// Load more brings it in, and the panel is hidden once nothing is left to load.
		AppRun.until(() -> AppRun.shows(root, "Lovely sushi, friendly chefs."));
		assertEquals(View.GONE, root.findViewById(R.id.loadmore_panel).getVisibility());

		// like a check-in
		row(list, "Long queue today.").findViewById(R.id.action_like).performClick();
		// row is looked up again inside the wait because the list may rebuild its rows while the
		// like is sent.
		AppRun.until(() -> "Liked".equals(((TextView) row(list, "Long queue today.").findViewById(R.id.action_like)).getText().toString()));
		// The likes table printed as JSON holds the pair of activity 7 and member 1; 7 is the id
		// the comment intent carries next.
		assertTrue(Backend.table("activitylikes").toString().contains("[7,1]"));

		// comment on it
		row(list, "Long queue today.").findViewById(R.id.action_comment).performClick();
		// The comment button starts the activity detail with that activity's id and a flag to show
		// the keyboard.
		Intent next = AppRun.nextStarted();
		assertEquals(ActivityDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(7L, next.getLongExtra("DATA_ACTIVITY_ID", 0));
		assertTrue(next.getBooleanExtra("DATA_SHOWKEYBOARD", false));
		Activity detail = AppRun.open(next);
		((EditText) detail.findViewById(R.id.comment_edittext)).setText("Worth the wait.");
		// Posting the comment adds a row to the comments table.
		detail.findViewById(R.id.comment_post).performClick();
		AppRun.until(() -> Backend.table("activitycomments").toString().contains("Worth the wait."));
	}

	@Test
	public void editMyProfileIsKeptAndShown() throws Exception {
		loggedIn(1, "alice@example.com");
		ActivityController<MainFragmentActivity> main = myProfile();
		final View root = main.get().getWindow().getDecorView();
		// edit pauses the main screen and builds the edit screen from the intent its button
		// started.
		ActivityController<EditMyProfileActivity> edit = edit(main);
		EditMyProfileActivity e = edit.get();
		// The form opens filled from the seed profile.
		assertEquals("alice", ((EditText) e.findViewById(R.id.edit_username_fill)).getText().toString());
		assertTrue(AppRun.texts(e.getWindow().getDecorView()).containsAll(Arrays.asList("Female", "Singapore", "Student", "1 May 1990", "$15 - $30")));

		((EditText) e.findViewById(R.id.edit_username_fill)).setText("alicia");
		((EditText) e.findViewById(R.id.edit_password_fill)).setText("newpass1");
		((EditText) e.findViewById(R.id.edit_first_name_fill)).setText("Alicia");
		((EditText) e.findViewById(R.id.edit_last_name_fill)).setText("Lim");
		((EditText) e.findViewById(R.id.edit_mobileno_fill)).setText("98765432");
		((EditText) e.findViewById(R.id.edit_aboutme_fill)).setText("Dumplings on Sundays.");
		e.findViewById(R.id.edit_birthday_fill).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so updateDate(1988, 10, 23) is 23 November 1988,
		// shown as 23 Nov 1988 and stored as 1988-11-23.
		date.updateDate(1988, 10, 23);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the date listener update the form before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.edit_gender_fill).performClick();
		// Item 0 of the gender list is Male.
		pick(0);
		e.findViewById(R.id.edit_occupation_fill).performClick();
		// Item 2 of the occupation list is Business Owner, which the backend stores as occupation
		// 3.
		pick(2);
		e.findViewById(R.id.edit_country_fill).performClick();
		List<DropdownItemObj> countries = Shared.getInstance().getCountryList();
		// The country's index is found by its id MY in the shared list rather than written in, so
		// the list's order does not matter; getAsInt throws if no country has that id.
		pick(IntStream.range(0, countries.size()).filter(i -> countries.get(i).id.equals("MY")).findFirst().getAsInt());
		// Tapping a row toggles it; Chinese was ticked in the seed, so the saved food list holds
		// two ids, not three.
		choose(edit, R.id.panel_food, "Chinese", "Japanese");
		choose(edit, R.id.panel_location, "Orchard");
		// The price takes one choice, saved as favprice 4.
		choose(edit, R.id.panel_average, "Above $60");
		assertTrue(AppRun.texts(e.getWindow().getDecorView()).containsAll(Arrays.asList("23 Nov 1988", "Male", "Business Owner", "Malaysia", "Above $60")));

		// a new photo from the camera
		e.findViewById(R.id.image_thumbnail).performClick();
		// The photo button offers a list whose item 1 is the camera, started for a result.
		pick(1);
		ShadowActivity.IntentForResult camera = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 400 by 500 image of one colour is written as PNG to the file the capture intent named
		// in its output extra, as a camera app would.
		Bitmap shot = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(200, 30, 40));
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		// The result is delivered between pause and resume, the order the system uses when a
		// started screen returns.
		edit.pause();
		shadowOf(e).receiveResult(camera.intent, Activity.RESULT_OK, null);
		edit.resume();

		e.findViewById(R.id.btn_right).performClick();
		// The save goes through the backend, so the wait is on the confirmation dialog showing its
		// message.
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "Your profile has been updated!".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK finishes the edit screen.
		AppRun.until(() -> e.isFinishing());

		// Member 1 is the first row of the members table.
		JSONObject alice = Backend.table("members").getJSONObject(0);
		assertEquals("alicia", alice.getString("username"));
		// The password is stored as the MD5 hex of the new text.
		assertEquals(md5("newpass1"), alice.getString("password"));
		// Joined so one assert covers the fields; M and 3 are the stored codes for Male and
		// Business Owner.
		assertEquals("Alicia Lim 98765432 1988-11-23 M 3 MY Dumplings on Sundays.", alice.getString("firstname") + " " + alice.getString("lastname") + " "
				+ alice.getString("mobileno") + " " + alice.getString("dob") + " " + alice.getString("gender") + " " + alice.getString("occupation") + " "
				+ alice.getString("country") + " " + alice.getString("bios"));
		// Chinese and Local were ticked, Chinatown too
		assertEquals("[2, 4] [1, 2] 4", sorted(alice.getJSONArray("favfoodtypelist")) + " " + sorted(alice.getJSONArray("favlocationlist")) + " " + alice.getInt("favprice"));

		// the profile shows them, with the new photo from the backend
		main.resume();
		// Resuming the main screen makes my profile load again.
		AppRun.until(() -> AppRun.shows(root, "alicia") && AppRun.shows(root, "Dumplings on Sundays."));
		// The stored displayimage name gives the URL under which the image cache keeps the new
		// photo.
		final String photo = Tools.getFinalProfileImageURL(alice.getString("displayimage"));
		final ImageView shownPhoto = (ImageView) root.findViewById(R.id.myprofile_image);
		AppRun.until(() -> shownPhoto.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap() == ((ApplicationEx) RuntimeEnvironment.getApplication()).getImageCache().getGenericImage(photo));
		Bitmap shown = ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap();
		// The centre pixel keeps the photo's colour, showing the uploaded camera image is what
		// came back.
		assertEquals(Color.rgb(200, 30, 40), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		// Opening the edit screen again shows every saved value.
		View again = edit(main).get().getWindow().getDecorView();
		assertTrue(AppRun.texts(again).containsAll(Arrays.asList("alicia", "Alicia", "Lim", "98765432", "23 Nov 1988", "Male", "Business Owner", "Malaysia",
				"Dumplings on Sundays.", "2", "Above $60")));
	}

	@Test
	public void aboutMeOutsideAsciiIsKeptAndShown() throws Exception {
		loggedIn(1, "alice@example.com");
		ActivityController<MainFragmentActivity> main = myProfile();
		final View root = main.get().getWindow().getDecorView();
		EditMyProfileActivity e = edit(main).get();
		// The escapes are an accented e and a cup symbol, so the text is not plain ASCII.
		String about = "Caf\u00e9 hopper \u2615 & kopi-O kosong";
		((EditText) e.findViewById(R.id.edit_aboutme_fill)).setText(about);
		e.findViewById(R.id.btn_right).performClick();
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "Your profile has been updated!".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The backend keeps the text unchanged, and the profile shows it once resumed.
		assertEquals(about, Backend.table("members").getJSONObject(0).getString("bios"));
		main.resume();
		AppRun.until(() -> AppRun.shows(root, about));
	}

	@Test
	public void editRefusesBadInputLocallyAndShowsTheBackendRefusal() throws Exception {
		loggedIn(1, "alice@example.com");
		EditMyProfileActivity e = edit(myProfile()).get();
		// The first name set next must never reach the backend; the checks later prove nothing was
		// saved.
		View save = e.findViewById(R.id.btn_right);
		((EditText) e.findViewById(R.id.edit_first_name_fill)).setText("Refused");

		// a password outside 6 to 16 characters is not sent
		((EditText) e.findViewById(R.id.edit_password_fill)).setText("abc12");
		// Five characters is one short of the minimum of 6.
		save.performClick();
		// The alert icon shows, and tapping it shows why.
		assertEquals(View.VISIBLE, e.findViewById(R.id.signup_password_alert).getVisibility());
		e.findViewById(R.id.signup_password_alert).performClick();
		assertEquals("The password must have 6 to 16 characters.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		((EditText) e.findViewById(R.id.edit_password_fill)).setText("abcdefghijklmnopq");
		// Seventeen characters is one over the maximum of 16.
		save.performClick();
		// The spinner stays hidden, so no request was sent.
		assertEquals(View.INVISIBLE, e.findViewById(R.id.progress).getVisibility());

		// nor an empty last name, whose icon tells why
		((EditText) e.findViewById(R.id.edit_password_fill)).setText("");
		// The password is cleared so it no longer blocks the save and the empty last name is the
		// only reason for refusal.
		EditText last = e.findViewById(R.id.edit_last_name_fill);
		String lastName = last.getText().toString();
		last.setText("");
		save.performClick();
		e.findViewById(R.id.signup_last_name_alert).performClick();
		assertEquals("Please enter your last name.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(View.INVISIBLE, e.findViewById(R.id.progress).getVisibility());
		// The last name is put back for the next case.
		last.setText(lastName);

		// nor is a birthday from today on
		e.findViewById(R.id.edit_birthday_fill).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Today's date, which the form refuses.
		Calendar today = Calendar.getInstance();
		date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save.performClick();
		assertEquals(View.VISIBLE, e.findViewById(R.id.signup_birthday_alert).getVisibility());
		assertEquals(View.INVISIBLE, e.findViewById(R.id.progress).getVisibility());
		// A fixed wait, since nothing in the app signals that no request was sent; a stray save
		// would have reached the backend by then.
		Thread.sleep(500);
		// The backend still has the seed first name and password.
		assertEquals("Alice", Backend.table("members").getJSONObject(0).getString("firstname"));
		assertEquals(md5("alice123"), Backend.table("members").getJSONObject(0).getString("password"));

		// a username another member has is refused by the backend, which says why
		e.findViewById(R.id.edit_birthday_fill).performClick();
		// Month 4 is May: a valid birthday again, 1 May 1990.
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) e.findViewById(R.id.edit_username_fill)).setText("bob");
		// bob is another seed member's username, so only the backend can refuse it.
		save.performClick();
		// The refusal comes back from the backend, so the alert icon is awaited.
		AppRun.until(() -> e.findViewById(R.id.signup_username_alert).getVisibility() == View.VISIBLE);
		e.findViewById(R.id.signup_username_alert).performClick();
		assertEquals("This username is already taken.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The screen stays open and the stored username is unchanged.
		assertTrue(!e.isFinishing());
		assertEquals("alice", Backend.table("members").getJSONObject(0).getString("username"));
	}

	@Test
	public void memberProfileFromAPushShowsDetailsAndActivityAndFollows() throws Exception {
		loggedIn(1, "alice@example.com");
		// the push "bob is now following you" is tapped
		Intent push = new Intent(RuntimeEnvironment.getApplication(), PushSplashActivity.class).putExtra("actionid", 2L).putExtra("actiontype", 0)
				.putExtra("notifid", 1L);
		// The push carries action id 2, action type 0 and the notification id; its splash starts
		// the normal splash, which starts the profile screen the push points to.
		Robolectric.buildActivity(PushSplashActivity.class, push).setup();
		Robolectric.buildActivity(SplashActivity.class, AppRun.nextStarted()).setup();
		Intent next = AppRun.nextStarted();
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
		// the screen shows alice's faves and follows as the session has them: wait for the splash's restore of it
		AppRun.until(() -> restored());
		ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup();
		final View root = profile.get().getWindow().getDecorView();
		// The followers button shows only once the counts are in, so it is part of the wait.
		AppRun.until(() -> AppRun.shows(root, "Steak night!") && AppRun.shows(root, "Great chicken rice, fair price.")
				&& root.findViewById(R.id.myprofile_followers_point).isShown());
		assertTrue(AppRun.texts(root).containsAll(Arrays.asList("Profile", "bob", "Following", "2", "Followers", "1")));
		assertEquals("1 1 1", text(root, R.id.myprofile_reviews_number) + " " + text(root, R.id.myprofile_checkins_number) + " " + text(root, R.id.myprofile_faves_number));

		// alice follows bob: the toggle unfollows, then follows again
		final ToggleButton follow = (ToggleButton) root.findViewById(R.id.toggle_follow);
		// Checked means member 1 already follows member 2.
		assertTrue(follow.isShown() && follow.isChecked());
		follow.performClick();
		// The toggle is disabled while its request runs; the wait needs it enabled again and the
		// pair of members 1 and 2 gone from the follows table.
		AppRun.until(() -> follow.isEnabled() && !Backend.table("follows").toString().contains("[1,2]"));
		assertTrue(!MySession.getInstance().isMyFollowingList(2));
		follow.performClick();
		AppRun.until(() -> follow.isEnabled() && Backend.table("follows").toString().contains("[1,2]"));
		assertTrue(MySession.getInstance().isMyFollowingList(2) && follow.isChecked());
		// Following again writes a notification for member 2.
		assertTrue(Backend.table("notifications").toString().contains("\"member_id\":2"));

		// back from a push goes to the main screen
		root.findViewById(R.id.btn_left).performClick();
		// The profile came from a push, so back starts the main screen instead of just closing.
		assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void celebProfileFromTheFeed() throws Exception {
		loggedIn(1, "alice@example.com");
		// the feed names its celebs from the celeb list, which the app fetches in the background at its first start
		SearchJobsTest.listsLoaded();
		final View feed = start().get().getWindow().getDecorView();
		// The celeb's name is found through a shown view tagged with its celeb object.
		AppRun.until(() -> tagged(feed, R.id.celeb_obj, "Ann Tan") != null);
		tagged(feed, R.id.celeb_obj, "Ann Tan").performClick();
		// Tapping it opens the celeb profile.
		final View root = AppRun.open(AppRun.nextStarted()).getWindow().getDecorView();
		AppRun.until(() -> AppRun.shows(root, "The salmon melts in the mouth."));
		assertTrue(AppRun.texts(root).containsAll(Arrays.asList("Celeb Profile", "anntan", "Actress", "Actress.", "Following", "0", "Followers", "2")));
		assertTrue(((ToggleButton) root.findViewById(R.id.toggle_follow)).isChecked());
	}

	@Test
	public void followingAndFollowersListsFollowUnfollowAndOpenProfiles() throws Exception {
		loggedIn(1, "alice@example.com");
		ActivityController<MainFragmentActivity> main = myProfile();
		// With no member id and followerFlag false, the list is the logged-in member's own
		// follows.
		main.get().findViewById(R.id.myprofile_following_point).performClick();
		Intent next = AppRun.nextStarted();
		assertTrue(!next.hasExtra("member_id") && !next.getBooleanExtra("followerFlag", true));
		// build pauses the main screen under the list.
		ActivityController<Activity> following = build(next, main);
		final ListView list = (ListView) following.get().findViewById(R.id.list);
		// anntan is waited for as the last of the three rows.
		AppRun.until(() -> row(list, "anntan") != null);
		assertTrue(AppRun.texts(list).containsAll(Arrays.asList("Following", "bob", "carol", "anntan")));

		// alice follows all three, so every toggle offers to follow again only after an unfollow
		final ToggleButton carol = toggle(list, "carol");
		// In this list a checked toggle offers to follow; carol is followed, so it is unchecked.
		assertTrue(carol.isShown() && !carol.isChecked());
		// a row redrawn meanwhile (an avatar came in) shows the session's follows until the reply's redraw
		carol.performClick();
		// The toggle is looked up again in the wait because the row may be redrawn; success needs
		// the follows pair gone, the session updated and the toggle checked.
		AppRun.until(() -> !Backend.table("follows").toString().contains("[1,3]") && !MySession.getInstance().isMyFollowingList(3) && toggle(list, "carol").isChecked());
		toggle(list, "carol").performClick();
		// Tapping again reverses all three.
		AppRun.until(() -> Backend.table("follows").toString().contains("[1,3]") && MySession.getInstance().isMyFollowingList(3) && !toggle(list, "carol").isChecked());

		// bob's profile, then his followers: alice herself, whose row opens her own profile
		row(list, "bob").performClick();
		// bob's row starts his profile with member id 2 and his username.
		next = AppRun.nextStarted();
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("member_id", 0));
		assertEquals("bob", next.getStringExtra("username"));
		ActivityController<Activity> bob = build(next, following);
		// the counts, and so the followers button, show once his profile is in
		AppRun.until(() -> AppRun.shows(bob.get().getWindow().getDecorView(), "Steak night!") && bob.get().findViewById(R.id.myprofile_followers_point).isShown());
		// His followers button starts the list with followerFlag true for member 2.
		bob.get().findViewById(R.id.myprofile_followers_point).performClick();
		next = AppRun.nextStarted();
		assertTrue(next.getBooleanExtra("followerFlag", false) && next.getIntExtra("member_id", 0) == 2);
		ActivityController<Activity> followersScreen = build(next, bob);
		final ListView followers = (ListView) followersScreen.get().findViewById(R.id.list);
		AppRun.until(() -> row(followers, "alice") != null);
		// One follower, and the row of the logged-in member has no follow toggle.
		assertEquals(1, followers.getAdapter().getCount());
		assertEquals(View.GONE, row(followers, "alice").findViewById(R.id.toggle_following).getVisibility());
		// That row starts MyProfileActivity rather than a member profile.
		row(followers, "alice").performClick();
		next = AppRun.nextStarted();
		assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<Activity> mine = build(next, followersScreen);
		final View me = mine.get().getWindow().getDecorView();
		AppRun.until(() -> AppRun.shows(me, "Noodles every day.") && AppRun.shows(me, "Lovely sushi, friendly chefs."));
		assertTrue(AppRun.texts(me).containsAll(Arrays.asList("alice", "Following", "3", "Followers", "Long queue today.")));

		// back to the following list, and bob's profile again, now held from the first visit
		mine.pause().stop().destroy();
		// The screens above the following list are torn down, top first, before it resumes.
		followersScreen.stop().destroy();
		bob.stop().destroy();
		following.resume();
		AppRun.until(() -> row(list, "bob") != null);
		row(list, "bob").performClick();
		// build pauses the following list again under the new profile.
		final View again = build(AppRun.nextStarted(), following).get().getWindow().getDecorView();
		AppRun.until(() -> AppRun.shows(again, "Steak night!") && AppRun.shows(again, "bob"));
	}

	@Test
	public void findFoodiesSearchesFollowsAndOpensAProfile() throws Exception {
		loggedIn(1, "alice@example.com");
		ActivityController<MainFragmentActivity> main = start();
		final View root = main.get().getWindow().getDecorView();
		// The side menu panel is tapped straight from the main screen's view tree.
		root.findViewById(R.id.panel_search_friend).performClick();
		AppRun.until(() -> AppRun.shows(root, "Suggested foodies to follow"));
		final ListView list = (ListView) root.findViewById(R.id.mylist);
		// The suggestions leave out the logged-in member.
		assertTrue(AppRun.texts(list).containsAll(Arrays.asList("bob", "carol", "anntan", "benlim")) && row(list, "alice") == null);

		final EditText search = (EditText) root.findViewById(R.id.searchbar_searchtext);
		search.setText("lim");
		// The search runs on the keyboard's search action, not as the text changes.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.until(() -> AppRun.shows(root, "Result for \"lim\""));
		// The adapter count includes header and footer rows, so they are taken off: one member
		// matches.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		final ToggleButton ben = (ToggleButton) row(list, "benlim").findViewById(R.id.toggle_following);
		// Checked means not yet followed.
		assertTrue(ben.isChecked());
		ben.performClick();
		// The follow is saved and in the session, then the row's toggle turns unchecked.
		AppRun.until(() -> Backend.table("follows").toString().contains("[1,5]") && MySession.getInstance().isMyFollowingList(5));
		AppRun.until(() -> !((ToggleButton) row(list, "benlim").findViewById(R.id.toggle_following)).isChecked());

		row(list, "benlim").performClick();
		Intent next = AppRun.nextStarted();
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("member_id", 0));
		assertEquals("benlim", next.getStringExtra("username"));

		// nobody by that name
		search.setText("zzz");
		// No match shows the empty-state text and leaves no rows.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.until(() -> root.findViewById(R.id.norecord_text).isShown());
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void notificationsPageMarkUnreadAndOpenWhereTheyPoint() throws Exception {
		loggedIn(1, "alice@example.com");
		final View feed = start().get().getWindow().getDecorView();
		AppRun.until(() -> AppRun.shows(feed, "Laksa that beats the queue.") && feed.findViewById(R.id.txt_notification).isShown());
		// The badge counts 5 unread notifications.
		assertEquals("5", text(feed, R.id.txt_notification));
		feed.findViewById(R.id.btn_right).performClick();
		Activity screen = AppRun.open(AppRun.nextStarted());
		final ListView list = (ListView) screen.findViewById(R.id.list);
		AppRun.until(() -> row(list, "1-for-1 Chicken Rice") != null);
		// The first page holds 3, not counting the load-more footer.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		final View more = screen.findViewById(R.id.loadmore_panel);
		more.performClick();
		// A second load brings the count to 6.
		AppRun.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 6);
		more.performClick();
		// A third load reaches the last one and hides the load-more panel.
		AppRun.until(() -> row(list, "bob is now following you.") != null);
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(unread(row(list, "New deal: 1-for-1")) && !unread(row(list, "are out")));

		// each opens where its action points; an unread one is marked read
		Object[][] opens = { { "following you", UserProfileActivity.class, "member_id", 2 }, { "likes your review", ActivityDetail.class, "DATA_ACTIVITY_ID", 3L },
				{ "new deal: Birthday", MyDealDetailActivity.class, "DATA_COUPON_ID", 2L }, { "are out", EightDaysSaysActivity.class, null, null },
				{ "8 Days says:", EightDaysSaysDetailActivity.class, "DATA_8DAYSSAYS_ID", 3L }, { "New deal: 1-for-1", MyDealDetailActivity.class, "DATA_DEAL_ID", 1L } };
		// Each entry gives a text in the row, the screen it must start, the extra naming its
		// target and that extra's value; null skips the extra check.
		for (Object[] open : opens) {
			View row = row(list, (String) open[0]).findViewById(R.id.row_panel);
			// Each tap only starts an intent, which is checked and not opened, so the list stays
			// in place for the next row.
			row.performClick();
			Intent next = AppRun.nextStarted();
			assertEquals(((Class<?>) open[1]).getName(), next.getComponent().getClassName());
			if (open[2] != null) assertEquals(open[3], next.getExtras().get((String) open[2]));
		}
		// Splitting the table's JSON on the unread marker gives one piece more than there are
		// matches, so 2 pieces means exactly one unread notification remains.
		AppRun.until(() -> Backend.table("notifications").toString().split("\"readflag\":false").length == 2 && !unread(row(list, "New deal: 1-for-1")));
		// That one is the comment notification, which was never tapped.
		assertTrue(unread(row(list, "commented on your review")));
	}

	/** Logs in as a seed member the way the app restores a stored session at start. */
	static void loggedIn(int member, String email) throws Exception {
		// The session id follows the seed's pattern, for member 1 "seed-session-1".
		StartSessionJobsTest.storedSession(email, member, "seed-session-" + member);
		// init loads that stored session into MySession, so screens see a logged-in member without
		// the login screen.
		MySession.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/** starts the app from the launcher, through the splash, to the main screen */
	static ActivityController<MainFragmentActivity> start() throws Exception {
		// The launcher intent from the package manager, as a launcher tap would give the splash.
		Robolectric.buildActivity(SplashActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
		// The main screen is built from the intent the splash started, which AppRun.nextStarted
		// hands over.
		return Robolectric.buildActivity(MainFragmentActivity.class, AppRun.nextStarted()).setup();
	}

	/** opens my profile from the side menu and waits for it to load */
	static ActivityController<MainFragmentActivity> myProfile() throws Exception {
		ActivityController<MainFragmentActivity> main = start();
		final View root = main.get().getWindow().getDecorView();
		// Tapping the menu's image opens my profile.
		main.get().findViewById(R.id.sidemenu_profile_image).performClick();
		// Waits for both the session restore and my profile's Following label.
		AppRun.until(() -> restored() && AppRun.shows(root, "Following"));
		return main;
	}

	/** whether the session's profile (names, counts, faves and follows) that the app asks for at start has all come in */
	static boolean restored() {
		// True once the API manager reports no my-profile request in flight.
		return !MemberAPIManager.getInstance((ApplicationEx) RuntimeEnvironment.getApplication()).isSendMyProfileRequest();
	}

	/** the edit screen, opened from my profile's edit button */
	static ActivityController<EditMyProfileActivity> edit(ActivityController<MainFragmentActivity> main) throws Exception {
		// The edit intent is taken before the main screen pauses, and the edit screen is built
		// from it.
		main.get().findViewById(R.id.btn_right).performClick();
		Intent next = AppRun.nextStarted();
		main.pause();
		return Robolectric.buildActivity(EditMyProfileActivity.class, next).setup();
	}

	/** ticks the named rows in the selection screen that a panel of the edit screen opens, then goes back */
	static void choose(ActivityController<EditMyProfileActivity> edit, int panel, String... names) throws Exception {
		// The panel starts its selection screen, and the edit screen pauses meanwhile.
		edit.get().findViewById(panel).performClick();
		edit.pause();
		Activity filter = AppRun.open(AppRun.nextStarted());
		ListView list = (ListView) filter.findViewById(R.id.mylist);
		// row returns null for a name that is not laid out, and the call then throws.
		for (String name : names) row(list, name).findViewById(R.id.row_content).performClick();
		// The back button must finish the selection screen before the edit screen resumes and
		// picks up the choices.
		filter.findViewById(R.id.btn_left).performClick();
		assertTrue(filter.isFinishing());
		edit.resume();
	}

	static void pick(int item) {
		// Clicks an item in the latest dialog's list, such as the gender or photo choices.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** starts the screen an intent names, as the system would, over a screen that pauses */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> build(Intent intent, ActivityController<?> under) throws Exception {
		// The screen underneath pauses first, the order the system uses.
		under.pause();
		// The class is loaded by the name the intent's component holds.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	/** the list row that shows the text */
	static View row(ListView list, String text) {
		// Only rows the list has laid out are children, so a row off screen never matches; null
		// when none shows the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.shows(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	static ToggleButton toggle(ListView list, String text) {
		// Throws if no row shows the text.
		return (ToggleButton) row(list, text).findViewById(R.id.toggle_following);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the shown view whose tag under key is the celeb */
	static View tagged(View view, int key, String celeb) {
		// Only shown views count, so a hidden view with the same tag is skipped; the search is
		// depth first and returns the first match.
		if (view.isShown() && view.getTag(key) instanceof CelebObj && ((CelebObj) view.getTag(key)).name.equals(celeb)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tagged(((ViewGroup) view).getChildAt(i), key, celeb);
			if (found != null) return found;
		}
		return null;
	}

	/** whether a notification row has the dark, unread background */
	static boolean unread(View row) {
		// getCurrent picks the drawable for the background's present state; the cast fails if that
		// is not a GradientDrawable.
		Drawable bg = row.findViewById(R.id.row_panel).getBackground().getCurrent();
		return ((GradientDrawable) bg).getColor().getDefaultColor() == 0xFFD6D6D6;
	}

	static String sorted(JSONArray ids) {
		// A TreeSet sorts and drops duplicates, and its toString gives the "[2, 4]" form the
		// asserts compare; optInt gives 0 for an entry that is not a number.
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (int i = 0; i < ids.length(); i++) set.add(ids.optInt(i));
		return set.toString();
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		// MD5 over the UTF-8 bytes; %02x writes each byte, negative ones too, as two lowercase hex
		// digits, so the result has 32 characters.
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
