/*
 * Drives the search screens end to end under Robolectric: each test waits for the app's reference
 * lists, builds a SearchActivity, acts on its views as a user would, then follows the started
 * intent into the next screen and waits for the list there. The list helpers read a ListView in
 * two ways. rows() reads the laid-out child views' texts, and names() reads the adapter's
 * EateryObj items, so a check can cover either the shown text or the full order. gpsFix feeds the
 * shadowed location manager, and tests then wait for MySession to report a location before they
 * rely on distance. The app instance comes from DealJobsTest.app().
 */
package com.valnedor.sg.eightdayseat;

import static com.valnedor.sg.eightdayseat.DealJobsTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.valnedor.sg.eightdayseat.ui.activity.SearchActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SearchResultActivity;
import com.velneria.valnedor.api.ListAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.EateryObj;

/** Search by keyword, nearby and picks, browse, filter and sort. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/** Waits until the app has synced its reference lists (the partner list comes last). */
	static void listsLoaded() throws Exception {
		// The partner list serves as the sign that the sync has finished. A test that starts
		// before it would find empty choice and suggestion lists.
		AppRun.until(() -> Shared.getInstance().getPartnerList(app()).size() > 0);
	}

	/**
	 * Sends a full down-then-up pair of Enter events, so a key listener receives whichever action
	 * it handles, as from a real keyboard.
	 */
	static void enter(EditText box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The rows a list shows, each as its texts joined by " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Only children that are currently laid out count, so rows off screen are left out. A
		// child whose texts join to an empty string is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			String row = String.join(" | ", AppRun.texts(list.getChildAt(i)));
			if (!row.isEmpty()) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Taps the shown row of the list that holds the text, as a finger does. */
	static void tap(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppRun.shows(row, text)) {
				// A row holding one of these panels is clicked through that panel. Otherwise the
				// click goes to the list as an item click.
				View panel = row.findViewById(R.id.panel_top_background);
				if (panel == null) {
					panel = row.findViewById(R.id.row_content);
				}
				if (panel != null) {
					panel.performClick();
				} else {
					// The adapter position is the first visible position plus the child index. For
					// example, child 2 with position 5 first visible is item 7.
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				}
				return;
			}
		}
		// The failure message lists the rows that were shown, so it tells what the list held
		// instead.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** Waits until the list holds the eateries, and only them, in this order. */
	static void showsInOrder(final ListView list, final String... names) throws Exception {
		// Polls through AppRun.until, so results that load asynchronously pass once they arrive.
		// Exact list equality makes an extra, missing or reordered eatery fail.
		AppRun.until(() -> names(list).equals(List.of(names)));
	}

	/** The eateries the list holds, in the order it shows them. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Walks the adapter rather than the child views, so items scrolled out of view still
		// count. Items that are not EateryObj are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof EateryObj) {
				names.add(((EateryObj) list.getAdapter().getItem(i)).eatery_name);
			}
		}
		return names;
	}

	/** The GPS fix that the device's location manager hands to its listeners. */
	static void gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager passes the fix to the listeners registered with it, so only
		// code already listening receives it.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void keywordSearchFindsMatchesAndOffersTheKeywordNextTime() throws Exception {
		listsLoaded();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = search.findViewById(R.id.searchbar_searchtext);
		box.setText("noodle");
		enter(box);
		// Enter in the search box starts SearchResultActivity, and the search screen finishes
		// instead of staying under the results.
		Intent next = AppRun.nextStarted();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(search.isFinishing());
		SearchResultActivity results = AppRun.open(next);
		final ListView list = results.findViewById(R.id.list);
		showsInOrder(list, "Harbour Noodle House");

		// a suggestion taken in the results screen's own box
		EditText box2 = results.findViewById(R.id.searchbar_searchtext);
		box2.requestFocus();
		box2.setText("sus");
		final ListView suggestions = results.findViewById(R.id.mylist);
		// The results screen's own box, once focused, fills its suggestion list from the keyword
		// list; "sus" must match "sushi" alone.
		AppRun.until(() -> rows(suggestions).equals(List.of("sushi")));
		tap(suggestions, "sushi");
		showsInOrder(list, "Sakura Sushi Bar");

		// the next time the app checks its lists, the typed keyword comes with them
		ListAPIManager.getInstance(app()).lastUpdateTime = 0;
		app().loadList();
		AppRun.until(() -> Shared.getInstance().getSearchKeywordList(app()).contains("noodle"));
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		box = search.findViewById(R.id.searchbar_searchtext);
		// Typing "NOO" in capitals must still offer "noodle", so the suggestion matching ignores
		// case.
		box.setText("NOO");
		final ListView offered = search.findViewById(R.id.mylist);
		AppRun.until(() -> rows(offered).equals(List.of("noodle")));
	}

	@Test
	public void aKeywordWithoutMatchesOffersNothingAndFindsNothing() throws Exception {
		listsLoaded();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = search.findViewById(R.id.searchbar_searchtext);
		box.setText("zzz");
		final ListView suggestions = search.findViewById(R.id.mylist);
		// A keyword with no match shows a single "No result found." row in place of suggestions.
		AppRun.until(() -> rows(suggestions).equals(List.of("No result found.")));
		tap(suggestions, "No result found.");
		// A condition that is always true gives queued work one pass before the checks that
		// nothing was started and the screen stayed.
		AppRun.until(() -> true);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		assertFalse(search.isFinishing());

		// Enter still runs the search, and the results screen shows its no-results text with an
		// empty list.
		enter(box);
		final SearchResultActivity results = AppRun.open(AppRun.nextStarted());
		AppRun.until(() -> results.findViewById(R.id.text_noresults).getVisibility() == View.VISIBLE);
		assertEquals(List.of(), names((ListView) results.findViewById(R.id.list)));
	}

	@Test
	public void nearbyComesByDistanceFromTheGpsFixAndPicksAreTheFlaggedEateries() throws Exception {
		listsLoaded();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Without a location, the nearby panel raises the no-location dialog and stays on the
		// search screen.
		search.findViewById(R.id.search_option_nearby_panel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app().getString(R.string.dialog_nolocationservice), shadowOf(dialog).getMessage().toString());
		assertFalse(search.isFinishing());

		gpsFix(1.2840, 103.8440);
		// Waits until the session holds the fix before tapping nearby again.
		AppRun.until(() -> MySession.getInstance().hasLocation());
		search.findViewById(R.id.search_option_nearby_panel).performClick();
		SearchResultActivity results = AppRun.open(AppRun.nextStarted());
		ListView list = results.findViewById(R.id.list);
		showsInOrder(list, "Golden Wok", "Harbour Noodle House", "Sakura Sushi Bar", "The Grill Room", "Little Kyoto Cafe",
				"Auntie May's Laksa");
		// Index 1 is the second eatery. Its row texts begin with the name followed by the distance
		// to one decimal, "0.1 km".
		assertTrue(rows(list).get(1).startsWith("Harbour Noodle House | 0.1 km"));

		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Recommended lists only the flagged eateries, here three of the six.
		search.findViewById(R.id.search_option_recommended_panel).performClick();
		results = AppRun.open(AppRun.nextStarted());
		showsInOrder((ListView) results.findViewById(R.id.list), "Golden Wok", "The Grill Room", "Little Kyoto Cafe");
	}

	@Test
	public void browseByLocationFoodTypePriceOrMoodListsThatChoice() throws Exception {
		listsLoaded();
		// panels[i] pairs with picks[i]. Each pick holds the choice screen's title, the choice to
		// tap, then the two eateries expected, in order.
		int[] panels = { R.id.search_option_location_panel, R.id.search_option_foodtype_panel, R.id.search_option_price_panel,
				R.id.search_option_mood_panel };
		String[][] picks = { { "Location", "Tampines", "Auntie May's Laksa", "Little Kyoto Cafe" },
				{ "Food Type", "Japanese", "Little Kyoto Cafe", "Sakura Sushi Bar" },
				{ "Price", "$15 - $30", "Harbour Noodle House", "Little Kyoto Cafe" },
				{ "Mood", "Romantic", "Sakura Sushi Bar", "The Grill Room" } };
		for (int i = 0; i < panels.length; i++) {
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
			search.findViewById(panels[i]).performClick();
			Activity by = AppRun.open(AppRun.nextStarted());
			assertEquals(picks[i][0], ((TextView) by.findViewById(R.id.title_text)).getText().toString());
			final ListView choices = by.findViewById(R.id.mylist);
			// At least three rows means the choice list has loaded, so the tap that follows finds
			// its row.
			AppRun.until(() -> rows(choices).size() >= 3);
			tap(choices, picks[i][1]);
			SearchResultActivity results = AppRun.open(AppRun.nextStarted());
			// without a location the results come by price, then by name
			showsInOrder((ListView) results.findViewById(R.id.list), picks[i][2], picks[i][3]);
			// Only the last round, mood, also checks that the nearby sort without a location
			// leaves the order unchanged.
			if (i == panels.length - 1) {
				// sorting by distance needs a location: the screen asks for one and keeps its order
				results.findViewById(R.id.filter_nearby).performClick();
				assertEquals(app().getString(R.string.dialog_nolocationservice),
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
				showsInOrder((ListView) results.findViewById(R.id.list), picks[i][2], picks[i][3]);
			}
		}
	}

	/** In the filter screen, opens a list of choices, ticks the named ones and goes back to a new filter screen. */
	static Activity choose(Activity filter, int panel, String... names) throws Exception {
		// Opening a choice list finishes the filter screen, and the left button starts a new one.
		// Callers must use the returned activity, not the old one.
		filter.findViewById(panel).performClick();
		assertTrue(filter.isFinishing());
		Activity by = AppRun.open(AppRun.nextStarted());
		final ListView choices = by.findViewById(R.id.mylist);
		AppRun.until(() -> rows(choices).size() >= 3);
		for (String name : names) {
			tap(choices, name);
		}
		by.findViewById(R.id.btn_left).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/**
	 * Reads the text of the view with this id; the cast fails if the view is not a TextView.
	 */
	static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void filterChoicesDecideTheResultsAndComeBackForTheNextChange() throws Exception {
		listsLoaded();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.searchbar_button_filter).performClick();
		Activity filter = AppRun.open(AppRun.nextStarted());
		assertEquals("$31 - $60", shown(filter, R.id.pricebutton3));
		// Location starts at "All" before any choice is ticked.
		assertEquals("All", shown(filter, R.id.filter_location_fill));
		filter = choose(filter, R.id.panel_location, "Orchard", "Chinatown");
		// The location fill shows the count of ticked choices: Orchard and Chinatown give "2".
		assertEquals("2", shown(filter, R.id.filter_location_fill));
		filter.findViewById(R.id.filter_8days_reviews_toggle).performClick();
		filter.findViewById(R.id.pricebutton2).performClick();
		filter.findViewById(R.id.pricebutton3).performClick();
		// The price buttons act as a single choice: checking pricebutton3 after pricebutton2
		// unchecks pricebutton2.
		assertFalse(((ToggleButton) filter.findViewById(R.id.pricebutton2)).isChecked());
		// The right button applies the filter and starts the results. The search screen that
		// opened the filter is finished too.
		filter.findViewById(R.id.btn_right).performClick();
		SearchResultActivity results = AppRun.open(AppRun.nextStarted());
		assertTrue(search.isFinishing());
		showsInOrder((ListView) results.findViewById(R.id.list), "Sakura Sushi Bar");

		// the results screen's filter button brings the choices back for the next change
		results.findViewById(R.id.searchbar_button_filter).performClick();
		filter = AppRun.open(AppRun.nextStarted());
		// The reopened filter keeps the earlier review toggle and price choice.
		assertTrue(((ToggleButton) filter.findViewById(R.id.filter_8days_reviews_toggle)).isChecked());
		assertTrue(((ToggleButton) filter.findViewById(R.id.pricebutton3)).isChecked());
		// Tapping pricebutton3 again clears the price choice before the next run.
		filter.findViewById(R.id.pricebutton3).performClick();
		filter = choose(filter, R.id.panel_foodtype, "Chinese", "Western");
		filter = choose(filter, R.id.panel_mood, "Romantic");
		// Location keeps its 2 from the first run, food type has 2 and mood has 1.
		assertEquals(List.of("2", "2", "1"), List.of(shown(filter, R.id.filter_location_fill), shown(filter, R.id.filter_foodtype_fill),
				shown(filter, R.id.filter_mood_fill)));
		filter.findViewById(R.id.btn_right).performClick();
		results = AppRun.open(AppRun.nextStarted());
		showsInOrder((ListView) results.findViewById(R.id.list), "The Grill Room");
	}

	@Test
	public void sortOptionsReorderTheResults() throws Exception {
		listsLoaded();
		// The fix is sent after startGPS, and the wait confirms that the session took it before
		// any distance ordering.
		app().startGPS();
		gpsFix(1.3066, 103.8330);
		AppRun.until(() -> MySession.getInstance().hasLocation());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.search_option_recommended_panel).performClick();
		SearchResultActivity results = AppRun.open(AppRun.nextStarted());
		ListView list = results.findViewById(R.id.list);
		// With a location, the recommended results come nearest first.
		showsInOrder(list, "The Grill Room", "Golden Wok", "Little Kyoto Cafe");
		// The price sort reorders the same three eateries.
		results.findViewById(R.id.filter_price).performClick();
		showsInOrder(list, "Golden Wok", "Little Kyoto Cafe", "The Grill Room");
		// most recommended first, then the nearer
		results.findViewById(R.id.filter_toprated).performClick();
		showsInOrder(list, "Golden Wok", "The Grill Room", "Little Kyoto Cafe");
		// The nearby sort brings back the distance order shown first.
		results.findViewById(R.id.filter_nearby).performClick();
		showsInOrder(list, "The Grill Room", "Golden Wok", "Little Kyoto Cafe");
	}
}
