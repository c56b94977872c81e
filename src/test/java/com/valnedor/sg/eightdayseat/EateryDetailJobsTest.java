/*
 * Robolectric tests that walk the app the way a user would, to reach an eatery's detail and check
 * what it shows and the intents its buttons start. The detail helper gets to a detail screen
 * through the search screen's recommended results, and most tests start from it. shownColour and
 * serverColour compare pixels, so an image check passes only once the picture on screen matches
 * the one the app fetched into its image cache. Loading is asynchronous, so each step polls with
 * AppRun.until before it asserts. Started activities are not launched on their own:
 * AppRun.nextStarted takes the intent and AppRun.open builds it.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.valnedor.sg.eightdayseat.ui.activity.LocationDetail;
import com.valnedor.sg.eightdayseat.ui.activity.LocationDetailFragment;
import com.valnedor.sg.eightdayseat.ui.activity.LocationMap;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MyFavoriteFragment;
import com.valnedor.sg.eightdayseat.ui.activity.SearchActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SplashActivity;
import com.velneria.util.Tools;
import com.velneria.valnedor.application.ApplicationEx;

/** The eatery detail, its info card, 8 Days review, call, SMS and email; map and directions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EateryDetailJobsTest {

	/** Opens the detail of an eatery as a user does: the 8 Days picks, then the eatery's row. */
	static LocationDetail detail(String name) throws Exception {
		// This runs before any activity is built, so the results screen the recommended panel
		// opens has data to list.
		SearchJobsTest.listsLoaded();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.search_option_recommended_panel).performClick();
		// The click only records a started intent, and this builds the activity from it, so the
		// results screen exists only after this line.
		Activity results = AppRun.open(AppRun.nextStarted());
		final ListView list = results.findViewById(R.id.list);
		// Rows arrive after a load, so the test waits for the name to appear. Tapping earlier
		// would find no matching row.
		AppRun.until(() -> SearchJobsTest.names(list).contains(name));
		SearchJobsTest.tap(list, name);
		final LocationDetail detail = AppRun.open(AppRun.nextStarted());
		// Waiting for the name means the returned detail is already filled in, and callers can
		// assert on it at once.
		AppRun.until(() -> AppRun.shows(detail.findViewById(R.id.eatery_name), name));
		return detail;
	}

	/** The colour of the middle of the picture an image view shows. */
	static int shownColour(ImageView view) {
		// The cast assumes a BitmapDrawable and throws ClassCastException for any other drawable.
		// The centre is sampled, so a 200x100 bitmap is read at (100, 50).
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The colour of the server's picture at the image URL the app uses for the file, once the app has it. */
	static int serverColour(String file) {
		// The cache key is built with the same Tools.getFinalEateryImageURL call that gives the
		// image URL, so this reads exactly the entry the app fills.
		Bitmap bitmap = ((ApplicationEx) RuntimeEnvironment.getApplication()).getImageCache()
				.getGenericImage(Tools.getFinalEateryImageURL(file));
		// 0 stands for not cached yet, which is why callers check != 0 before comparing. Matching
		// this corner pixel against shownColour's centre pixel relies on the served picture having
		// the same colour at both points.
		return bitmap == null ? 0 : bitmap.getPixel(0, 0);
	}

	@Test
	public void detailFromAListShowsImagesAddressFoodTypeCelebFavesReviewsAndActivity() throws Exception {
		final LocationDetail detail = detail("Golden Wok");
		ViewPager pager = detail.findViewById(R.id.panel_image_slider);
		// With two images the page indicator is visible. The one-image case in the faves test
		// expects it GONE.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());
		final ImageView first = pager.getChildAt(0).findViewById(R.id.eatery_discount_img);
		// Both sides are polled, because the cache and the pager's image view fill at different
		// times.
		AppRun.until(() -> serverColour("e1.png") != 0 && shownColour(first) == serverColour("e1.png"));
		assertEquals("12 Pagoda Street", ((TextView) detail.findViewById(R.id.eatery_address)).getText().toString());
		assertEquals("Chinese", ((TextView) detail.findViewById(R.id.eatery_foodtype)).getText().toString());
		assertEquals("1", ((TextView) detail.findViewById(R.id.eatery_recommendations_value)).getText().toString());

		// celeb faves: an avatar each, and opened, the celeb's name and quote
		LinearLayout celebs = detail.findViewById(R.id.panel_celeb);
		assertEquals(1, ((LinearLayout) celebs.findViewById(R.id.panel_celeb_avatar)).getChildCount());
		celebs.findViewById(R.id.celeb_arrowdown).performClick();
		// AppRun.texts gives every text in the panel in order, so after the arrow is tapped this
		// checks the arrow's label and the celeb details together.
		assertEquals(List.of("Less", "Ann Tan", "My go-to lunch spot."), AppRun.texts(celebs));

		assertEquals(List.of("bob recommends this.", "20 Feb 2015", "Great chicken rice, fair price."),
				AppRun.texts(detail.findViewById(R.id.list_userreviews)));
		List<String> activity = AppRun.texts(detail.findViewById(R.id.list_activity));
		// containsAll skips order and extra entries. Passing the list as the message shows the
		// real activity texts when the check fails.
		assertTrue(activity.toString(), activity.containsAll(List.of("carol checked in here with bob.", "Lunch with Bob.",
				"bob recommends this.", "Great chicken rice, fair price.")));
	}

	@Test
	public void infoCardEightDaysReviewCallSmsAndEmail() throws Exception {
		LocationDetail detail = detail("Golden Wok");
		// A tap on the detail panel starts the info card, which is then built from the started
		// intent.
		detail.findViewById(R.id.panel_eatery_detail).performClick();
		Activity info = AppRun.open(AppRun.nextStarted());
		// Only the first five texts are pinned. Later texts are covered by the per-field checks
		// below.
		assertEquals(List.of("Location Info", "Golden Wok", "12 Pagoda Street", "62221111", "goldenwok.example.com"),
				AppRun.texts(info.getWindow().getDecorView()).subList(0, 5));
		// fills and ids are paired by index, so the two arrays must stay the same length and
		// order.
		String[] fills = { "Daily 10am - 9pm", "8.30pm", "Below $15", "Chinatown", "Yes", "No", "Chinese", "Chinatown" };
		int[] ids = { R.id.contact_hours_fill, R.id.contact_last_order_fill, R.id.contact_price_fill, R.id.contact_nearest_mrt_fill,
				R.id.contact_free_wifi_fill, R.id.contact_pet_friendly_fill, R.id.contact_food_type_fill, R.id.contact_location_fill };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(fills[i], ((TextView) info.findViewById(ids[i])).getText().toString());
		}
		info.findViewById(R.id.contact_button_phone).performClick();
		Intent call = AppRun.nextStarted();
		// The intent's data is a tel: URI built from the phone number shown on the card.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:62221111", call.getDataString());

		detail.findViewById(R.id.row_8daysreview_panel).performClick();
		Activity review = AppRun.open(AppRun.nextStarted());
		// The whole list is compared, so any extra text on the review screen fails the test.
		assertEquals(List.of("8 DAYS Review", "The chicken is tender and the rice fragrant."), AppRun.texts(review.getWindow().getDecorView()));

		// the share panel's SMS and email carry the name, address and food type; the email has the first image
		View share = detail.findViewById(R.id.panel_share);
		// btn_right shows the share panel, and picking SMS hides it again. That is why the button
		// is tapped once more before email.
		detail.findViewById(R.id.btn_right).performClick();
		assertEquals(View.VISIBLE, share.getVisibility());
		detail.findViewById(R.id.share_sms).performClick();
		assertEquals(View.GONE, share.getVisibility());
		Intent sms = AppRun.nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The body is name, address and food type joined by newlines.
		assertEquals("Golden Wok\n12 Pagoda Street\nChinese", sms.getStringExtra("sms_body"));
		// The email attaches the first image, which the app can only attach once it is cached, so
		// the test waits for it first.
		AppRun.until(() -> serverColour("e1.png") != 0);
		detail.findViewById(R.id.btn_right).performClick();
		detail.findViewById(R.id.share_email).performClick();
		// The started intent is a chooser, and the actual send intent travels in its EXTRA_INTENT.
		Intent email = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Golden Wok\n12 Pagoda Street\nChinese", email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(detail.getString(R.string.share_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is decoded from the file path in the stream URI, so the check covers the
		// written file, not just the URI.
		Bitmap attached = BitmapFactory.decodeFile(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(serverColour("e1.png"), attached.getPixel(0, 0));
	}

	@Test
	public void detailInTheMainScreenFromTheFaves() throws Exception {
		// alice's stored session, which the splash screen restores
		StartSessionJobsTest.storedSession("alice@example.com", 1, "seed-session-1");
		SearchJobsTest.listsLoaded();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen goes on to the main activity, which is built here from the intent it
		// started.
		final MainFragmentActivity main = AppRun.open(AppRun.nextStarted());
		main.findViewById(R.id.side_menu_faves_panel).performClick();
		// The fragment swap is not immediate, so the test waits until the side menu holds the
		// faves fragment before it looks for the list.
		AppRun.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.sidemenu) instanceof MyFavoriteFragment);
		final ListView faves = main.getSupportFragmentManager().findFragmentById(R.id.sidemenu).getView().findViewById(R.id.mylist);
		AppRun.until(() -> AppRun.shows(faves, "Sakura Sushi Bar"));
		SearchJobsTest.tap(faves, "Sakura Sushi Bar");
		// Tapping a fave puts the detail fragment into the content frame of the same activity, not
		// into a new activity.
		AppRun.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LocationDetailFragment);
		final View shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		AppRun.until(() -> AppRun.shows(shown.findViewById(R.id.eatery_name), "Sakura Sushi Bar"));
		// The review text in the activity list shows that the eatery's data has loaded, so the
		// checks below don't race it.
		AppRun.until(() -> AppRun.shows(shown.findViewById(R.id.list_activity), "The salmon melts in the mouth."));
		final ViewPager pager = shown.findViewById(R.id.panel_image_slider);
		assertEquals(1, pager.getAdapter().getCount());
		AppRun.until(() -> serverColour("e2.png") != 0
				&& shownColour((ImageView) pager.getChildAt(0).findViewById(R.id.eatery_discount_img)) == serverColour("e2.png"));
		// A single image hides the indicator.
		assertEquals(View.GONE, shown.findViewById(R.id.indicator).getVisibility());
		assertEquals("290 Orchard Road", ((TextView) shown.findViewById(R.id.eatery_address)).getText().toString());
		assertEquals("Japanese", ((TextView) shown.findViewById(R.id.eatery_foodtype)).getText().toString());
		assertEquals(1, ((LinearLayout) shown.findViewById(R.id.panel_celeb_avatar)).getChildCount());
		assertTrue(AppRun.shows(shown.findViewById(R.id.list_userreviews), "Lovely sushi, friendly chefs."));
	}

	@Test
	public void mapWithTheEateryAndDirectionsToIt() throws Exception {
		LocationDetail detail = detail("Golden Wok");
		final ImageView thumbnail = detail.findViewById(R.id.img_thumbnail);
		// The thumbnail is the map picture, so the test waits for it to be cached and shown before
		// tapping it.
		AppRun.until(() -> serverColour("map1.png") != 0 && shownColour(thumbnail) == serverColour("map1.png"));
		thumbnail.performClick();
		Activity map = AppRun.open(AppRun.nextStarted());
		// Markers and camera are read from the map that the map activity's fragment holds.
		GoogleMap shown = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, shown.getMarkers().size());
		assertEquals("Golden Wok", shown.getMarkers().get(0).getTitle());
		// The marker's latitude and the camera's longitude are checked to 1e-9, and the zoom must
		// be exactly 15.
		assertEquals(1.2838, shown.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(103.8436, shown.getCameraTarget().longitude, 1e-9);
		assertEquals(15, shown.getCameraZoom(), 0);

		// directions start from the device's location once there is one
		map.findViewById(R.id.btn_right).performClick();
		// With no location fix the URL has only daddr. This intent is only inspected, not opened.
		assertEquals("https://maps.google.com/maps?z=10&daddr=1.2838,103.8436", AppRun.nextStarted().getStringExtra("URL"));
		// A fix is set and GPS started so that the next tap can add saddr from the device's
		// location.
		SearchJobsTest.gpsFix(1.3, 103.8);
		((ApplicationEx) RuntimeEnvironment.getApplication()).startGPS();
		map.findViewById(R.id.btn_right).performClick();
		// This time the activity is opened so that the URL its WebView loaded can be checked.
		Activity directions = AppRun.open(AppRun.nextStarted());
		String route = "https://maps.google.com/maps?z=10&saddr=1.3,103.8&daddr=1.2838,103.8436";
		assertEquals(route, shadowOf((WebView) directions.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Get Direction", ((TextView) directions.findViewById(R.id.title_text)).getText().toString());

		// the web map screen (which no screen opens) shows its map and routes the same way
		Intent web = new Intent(detail, LocationMap.class).putExtra("URL", "https://maps.google.com/maps?q=1.2838,103.8436")
				.putExtra("LAT", "1.2838").putExtra("LON", "103.8436");
		// Built straight from an intent carrying URL, LAT and LON, since no screen starts it.
		Activity webMap = Robolectric.buildActivity(LocationMap.class, web).setup().get();
		assertEquals("https://maps.google.com/maps?q=1.2838,103.8436",
				shadowOf((WebView) webMap.findViewById(R.id.webview)).getLastLoadedUrl());
		webMap.findViewById(R.id.btn_right).performClick();
		// The GPS fix set earlier in this test is still there, so this route carries the same
		// saddr.
		assertEquals(route, AppRun.nextStarted().getStringExtra("URL"));
	}
}
