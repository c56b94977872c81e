/*
 * Drives the deal screens under Robolectric the way a user would and checks both what the screens
 * show and what the backend tables hold afterwards. A test puts a seed member into the shared
 * session with logIn and starts the splash and main screens with openDeals. It then taps views
 * that it finds by id and shown text. Every step polls with AppRun.until rather than sleeping, so
 * background loads and posts can finish before the next tap. The field main is set by openDeals
 * and reused by openFromList, shareScreen and the tests, so openDeals must run before any of them.
 * The post and rows helpers reach the same backend the app uses, which lets a test act as another
 * member's phone.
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
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MyDealDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MyDealDetailShare;
import com.valnedor.sg.eightdayseat.ui.activity.MyDealTermActivity;
import com.valnedor.sg.eightdayseat.ui.activity.ShareFriendActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SplashActivity;
import com.velneria.backend.Backend;
import com.velneria.twitter.Twitter;
import com.velneria.twitterapi.TwitterServer;
import com.velneria.util.Tools;
import com.velneria.util.ShareTwitterSessionStore;
import com.velneria.valnedor.api.ListAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.PartnerDAO;
import com.velneria.valnedor.object.ListItemObj;

/**
 * The deal jobs, run through the screens against the backend stand-in. Alice (member 1) is logged in unless a test says
 * otherwise; her friends in the share list are anntan, benlim and bob on the first page.
 */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {

	/**
	 * Set only by openDeals and null until it runs. Each later call replaces it without destroying
	 * the older controller.
	 */
	private ActivityController<MainFragmentActivity> main;

	@Test
	public void dealsFromTheSideMenuShowPublicAndOwnDeals() throws Exception {
		logIn(1, "alice@example.com");
		View menu = openDeals();
		waitShows(menu, "1-for-1 Chicken Rice");
		assertTrue(AppRun.shows(menu, "Free Dessert") && AppRun.shows(menu, "20% off Sushi"));
		assertFalse(AppRun.shows(menu, "Birthday Noodles"));
		// The session's deal count must equal the three rows shown on the default tab. The
		// just-for-me tab is checked against its own count of 2 below.
		assertEquals(3, MySession.getInstance().mydeals);

		// The chicken rice deal must disappear on this tab, which proves the tab lists only the
		// member's own deals and is not a wider list.
		menu.findViewById(R.id.tab_justforme).performClick();
		waitShows(menu, "Free Laksa for You");
		assertTrue(AppRun.shows(menu, "Birthday Noodles"));
		assertFalse(AppRun.shows(menu, "1-for-1 Chicken Rice"));
		assertEquals(2, MySession.getInstance().myjfmdeals);
	}

	@Test
	public void filterByLocationFoodTypeAndPartner() throws Exception {
		logIn(1, "alice@example.com");
		// Waits until the partner list is stored and its version is current. Otherwise the start's
		// own fetch could still be running when the test later makes the stored version stale.
		AppRun.until(() -> {
			try {
				return Shared.getInstance().getPartnerList(app()).size() == 2
						&& !ListAPIManager.getInstance(app()).checkListVersion("partner");
			} catch (NullPointerException e) {
				return false; // the start's list sync is still writing its version rows
			}
		});
		View menu = openDeals();
		waitShows(menu, "1-for-1 Chicken Rice");
		tap(menu, R.id.btn_right, "Filter");
		// choose returns only after the location count label reads "1", so Done is tapped with the
		// choice applied.
		choose(menu, R.id.panel_location, "Orchard", R.id.txt_location_count);
		tap(menu, R.id.btn_right, "Done");
		AppRun.until(() -> AppRun.shows(menu, "Free Dessert") && AppRun.shows(menu, "20% off Sushi"));
		assertFalse(AppRun.shows(menu, "1-for-1 Chicken Rice"));

		// Once a filter is applied, the Filter label sits on btn_left rather than btn_right. tap
		// keeps polling until some view with that id shows that text.
		tap(menu, R.id.btn_left, "Filter");
		choose(menu, R.id.panel_food_type, "Japanese", R.id.txt_foodtype_count);
		tap(menu, R.id.btn_right, "Done");
		AppRun.until(() -> AppRun.shows(menu, "20% off Sushi") && !AppRun.shows(menu, "Free Dessert"));

		// The server's partner list has changed since the app stored it: the partner screen fetches it again.
		PartnerDAO partners = (PartnerDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.PARTNER, app());
		// A one-row list and an old modification date make the stored partner list stale. Choosing
		// a partner missing from it can only succeed if the partner screen fetched the list again,
		// and the version check right after it confirms that the fetch was stored.
		ArrayList<ListItemObj> stale = new ArrayList<ListItemObj>();
		stale.add(new ListItemObj(1, "Eat Card"));
		partners.insertList(stale);
		ListAPIManager.getInstance(app()).updateListModDate("partner", "2015-01-01 00:00:00");
		tap(menu, R.id.btn_left, "Filter");
		choose(menu, R.id.panel_partner, "Dine Club", R.id.txt_partner_count);
		assertFalse(ListAPIManager.getInstance(app()).checkListVersion("partner"));
		tap(menu, R.id.btn_right, "Done");
		// The test expects no seed deal to match all three filters together, so the list ends on
		// its no-results view.
		AppRun.until(() -> menu.findViewById(R.id.text_noresults).getVisibility() == View.VISIBLE);
		assertFalse(AppRun.shows(menu, "20% off Sushi"));
	}

	@Test
	public void detailAndTermsFromAPushAndFromTheList() throws Exception {
		// A guest's push for a member's coupon asks for a login; No goes back to the main screen.
		Activity guest = Robolectric.buildActivity(MyDealDetailActivity.class, push("DATA_COUPON_ID", 2)).setup().get();
		dialog("This deal is for selected members only.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.until(guest::isFinishing);
		// nextStarted hands over the intent that the No button started, which must name the main
		// screen.
		assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		logIn(1, "alice@example.com");
		// The same push, now with a member session, opens the coupon's detail directly and offers
		// Redeem instead of a dialog.
		View pushed = Robolectric.buildActivity(MyDealDetailActivity.class, push("DATA_COUPON_ID", 2)).setup().get()
				.getWindow().getDecorView();
		waitShows(pushed, "Free noodles in your birthday month.");
		assertTrue(AppRun.shows(pushed, "Birthday Noodles") && AppRun.shows(pushed, "Offer valid through 31 Dec 2099"));
		assertTrue(AppRun.shows(pushed, "Redeem"));

		View content = openFromList("All", "Free Dessert");
		waitShows(content, "A free dessert with any main course.");
		content.findViewById(R.id.layout_coupon_terms).performClick();
		// Tapping the terms row starts a separate screen. AppRun.open builds it from the intent so
		// that its text can be read.
		Intent terms = AppRun.nextStarted();
		assertEquals(MyDealTermActivity.class.getName(), terms.getComponent().getClassName());
		assertTrue(AppRun.shows(AppRun.open(terms).getWindow().getDecorView(), "Redeem first, then share it with up to two friends."));
	}

	@Test
	public void redeemByTappingTheLabel() throws Exception {
		logIn(1, "alice@example.com");
		View content = openFromList("All", "1-for-1 Chicken Rice");
		tap(content, R.id.txt_redeem, "Redeem");
		// The staff confirmation comes first, and only its positive button sends the redemption.
		// The result dialog follows once the backend has answered.
		dialog("Show this screen to the staff").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("The deal has been redeemed.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Exactly one row for this deal and member, so the redemption is sent once and not once
		// per dialog.
		assertEquals(1, rows("redemptions", r -> r.optLong("deal_id") == 1 && r.optLong("member_id") == 1));
		waitShows(content, "Redeemed on ");
		assertEquals(View.GONE, content.findViewById(R.id.txt_redeem).getVisibility());
		// The side menu list must also mark the deal as redeemed, not just the detail pane.
		waitShows(main.get().findViewById(R.id.sidemenu), "Redeemed");
	}

	@Test
	public void redeemOfADealFullyRedeemedMeanwhileIsRefused() throws Exception {
		logIn(2, "bob@example.com");
		// Opens by deal id rather than coupon id, with member 2's session.
		View screen = Robolectric.buildActivity(MyDealDetailActivity.class, push("DATA_DEAL_ID", 3)).setup().get()
				.getWindow().getDecorView();
		waitShows(screen, "Redeem");
		// Alice takes the deal's last redemption on her phone.
		assertTrue(post("redeemdeal", "sessionid=seed-session-1&member_id=1&deal_id=3&coupon_id=0").contains("\"status\":0"));

		screen.findViewById(R.id.txt_redeem).performClick();
		dialog("Show this screen to the staff").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The refusal dialog is only waited for, not dismissed. The panel below has to appear
		// without any further tap.
		dialog("This deal has been fully redeemed.");
		AppRun.until(() -> screen.findViewById(R.id.panel_fullyredeemed).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.btn_redeem).getVisibility());
		// The count is taken after the refusal, so a row written for the refused tap would raise
		// it.
		assertEquals(2, rows("redemptions", r -> r.optLong("deal_id") == 3));
	}

	@Test
	public void unlockByShareWithTwoFriendsGivesThemTheDeal() throws Exception {
		logIn(1, "alice@example.com");
		View content = openFromList("Just for me", "Free Laksa for You");
		// On a locked deal the button reads Unlock, and its dialog's OK leads to the friend
		// picker.
		tap(content, R.id.txt_redeem, "Unlock");
		ShareFriendActivity share = shareScreen(dialog("Share this deal with two friends to unlock it."));
		View screen = share.getWindow().getDecorView();
		tap(screen, R.layout.share_friend_row, "bob");
		// An empty text makes tap match btn_right whatever its label is.
		tap(screen, R.id.btn_right, "");
		// One friend is too few and the screen stays open with its choice kept, so adding a second
		// friend below makes two.
		dialog("Choose two friends to unlock this deal.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(screen, R.layout.share_friend_row, "anntan");
		tap(screen, R.id.btn_right, "");
		dialog("The deal is unlocked.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(share::isFinishing);
		// shareScreen paused main. Resuming it is what lets the detail pane refresh its button
		// from Unlock to Redeem.
		main.resume();
		waitShows(content.findViewById(R.id.btn_redeem), "Redeem");

		// Coupon 1 is now unlocked, each of the two friends holds a coupon for deal 4, and both
		// are notified.
		assertEquals(1, rows("coupons", c -> c.optLong("coupon_id") == 1 && !c.optBoolean("islocked")));
		assertEquals(2, rows("coupons", c -> c.optLong("deal_id") == 4 && c.optLong("member_id") != 1));
		assertEquals(2, rows("notifications", n -> n.optString("message").endsWith("sent you a deal: Free Laksa for You")));
		// Bob finds it among his own deals, on the tab last chosen.
		logIn(2, "bob@example.com");
		waitShows(openDeals(), "Free Laksa for You");
	}

	@Test
	public void redeemThenShareAsGiftWithUpToTheLimit() throws Exception {
		ShareFriendActivity share = redeemFreeDessert();
		View screen = share.getWindow().getDecorView();
		waitShows(screen, "benlim");
		tap(screen, R.id.btn_right, "");
		// With no friend ticked, the share is refused and the list stays open.
		dialog("Choose at least one friend.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(screen, R.layout.share_friend_row, "anntan");
		tap(screen, R.layout.share_friend_row, "benlim");
		tap(screen, R.layout.share_friend_row, "bob");
		tap(screen, R.id.btn_right, "");
		// Three friends exceed the limit of two. Unticking one leaves two, which the next send
		// accepts.
		dialog("You can share this deal with up to two friends.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(screen, R.layout.share_friend_row, "benlim");
		tap(screen, R.id.btn_right, "");
		dialog("The deal has been shared with your friends").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(share::isFinishing);

		assertEquals(2, rows("coupons", c -> c.optLong("deal_id") == 2 && c.optLong("member_id") != 5));
		assertEquals(2, rows("notifications", n -> n.optString("message").endsWith("sent you a deal: Free Dessert")));
	}

	@Test
	public void aPillTappedAfterASearchDropsThatFriend() throws Exception {
		ShareFriendActivity share = redeemFreeDessert();
		View screen = share.getWindow().getDecorView();
		tap(screen, R.layout.share_friend_row, "anntan");
		tap(screen, R.layout.share_friend_row, "benlim");
		EditText search = (EditText) share.findViewById(R.id.searchbar_searchtext);
		// The search hides rows that do not match, while anntan and benlim stay chosen in the pill
		// bar above the list.
		search.setText("car");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.until(() -> find(screen, R.layout.share_friend_row, "bob") == null);
		tap(screen, R.layout.share_friend_row, "carol");
		// The pill removes benlim even though that friend's row is hidden by the search. The rows
		// below then expect coupons for members 4 and 3 and none for member 5.
		EateryActionJobsTest.textView(share.findViewById(R.id.pill_layout), "benlim").performClick();
		tap(screen, R.id.btn_right, "");
		dialog("The deal has been shared with your friends").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1, rows("coupons", c -> c.optLong("deal_id") == 2 && c.optLong("member_id") == 4));
		assertEquals(1, rows("coupons", c -> c.optLong("deal_id") == 2 && c.optLong("member_id") == 3));
		assertEquals(0, rows("coupons", c -> c.optLong("deal_id") == 2 && c.optLong("member_id") == 5));
	}

	@Test
	public void shareToFacebookTwitterBySmsAndByEmail() throws Exception {
		logIn(1, "alice@example.com");
		View content = openFromList("All", "1-for-1 Chicken Rice");
		waitShows(content, "Buy one plate, get one free.");

		// A fake Facebook account makes the share screen treat the user as signed in.
		// GraphRequest.FEED records every post.
		LoginManager.setAccount(new JSONObject().put("id", "1000000001").put("name", "Alice"), new JSONArray());
		Activity facebook = shareTo(content, R.id.share_facebook, "Facebook").get();
		assertTrue(AppRun.shows(facebook.getWindow().getDecorView(), "A deal at Golden Wok!"));
		// The feed size is taken before posting, so the index reads this test's post even if
		// earlier posts remain in the list.
		int feed = GraphRequest.FEED.size();
		facebook.findViewById(R.id.btn_right).performClick();
		AppRun.until(facebook::isFinishing);
		// Clears the account so that later steps start signed out of Facebook.
		LoginManager.setAccount(null, null);
		JSONObject posted = GraphRequest.FEED.get(feed);
		assertEquals("A deal at Golden Wok!", posted.getString("message"));
		assertEquals("1-for-1 Chicken Rice", posted.getString("name"));

		// Stores a Twitter session before the Twitter share screen opens, so the screen can post
		// without asking to sign in.
		storeTwitterSession();
		ActivityController<MyDealDetailShare> twitter = shareTo(content, R.id.share_twitter, "Twitter");
		int tweets = TwitterServer.TWEETS.size();
		twitter.get().findViewById(R.id.btn_right).performClick();
		AppRun.until(() -> "Successfully posted on Twitter.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("A deal at Golden Wok! http://bit.ly/1bX0P0c", TwitterServer.TWEETS.get(tweets));
		// This share screen is torn down here so it is not left resumed while the detail pane is
		// used again.
		twitter.pause().stop().destroy();

		// btn_right on the detail reopens the share panel; each way of sharing needs the panel
		// open again.
		tap(content, R.id.btn_right, "");
		tap(content, R.id.share_sms, "SMS");
		Intent sms = AppRun.nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body starts with the eatery line and then the deal name, each ending in a
		// newline.
		assertTrue(sms.getStringExtra("sms_body").startsWith("A deal at Golden Wok\n1-for-1 Chicken Rice\n"));
		tap(content, R.id.btn_right, "");
		tap(content, R.id.share_email, "E-mail");
		// The email is wrapped in a chooser, and the ACTION_SEND intent rides in its EXTRA_INTENT.
		Intent email = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("A deal at Golden Wok", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("1-for-1 Chicken Rice\n"));
	}

	@Test
	public void sharedDealCarriesTheDealImage() throws Exception {
		logIn(1, "alice@example.com");
		View content = openFromList("All", "1-for-1 Chicken Rice");
		String image = Tools.getFinalDealImageURL("d1.png");
		// The attachment and the Facebook preview come from the image cache, so the test waits
		// until the deal image is cached before sharing.
		AppRun.until(() -> app().getImageCache().getGenericImage(image) != null);
		tap(content, R.id.btn_right, "");
		tap(content, R.id.share_email, "E-mail");
		Intent email = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The attached stream must point at a file that has content, not an empty placeholder.
		assertTrue(new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		LoginManager.setAccount(new JSONObject().put("id", "1000000001").put("name", "Alice"), new JSONArray());
		Activity facebook = shareTo(content, R.id.share_facebook, "Facebook").get();
		ImageView preview = (ImageView) facebook.findViewById(R.id.location_image);
		// The preview must hold the very bitmap object from the cache.
		assertEquals(app().getImageCache().getGenericImage(image), ((BitmapDrawable) preview.getDrawable()).getBitmap());
		facebook.findViewById(R.id.btn_right).performClick();
		AppRun.until(facebook::isFinishing);
		// The post's picture field carries the image URL, not the bitmap.
		assertEquals(image, GraphRequest.FEED.get(GraphRequest.FEED.size() - 1).getString("picture"));
	}

	// ---- helpers

	static ApplicationEx app() {
		// Robolectric's application for the running test, cast to the app's own type.
		return (ApplicationEx) RuntimeEnvironment.getApplication();
	}

	/** Logs in as a seed member with its seed session, as the login screen does with the backend's answer. */
	static void logIn(int member, String email) {
		MySession session = MySession.getInstance();
		session.emailaddress = email;
		// Seed sessions follow the pattern "seed-session-" plus the member number, the same form
		// the post helper sends for member 1.
		session.sessionid = "seed-session-" + member;
		session.member_id = member;
		session.login(app());
	}

	/** Starts the app, which opens the main screen, and the deals from its side menu; returns the side menu pane. */
	View openDeals() throws Exception {
		// The splash screen is set up only so that it starts the main screen; main is then built
		// from that intent, with whatever extras the splash screen added.
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = Robolectric.buildActivity(MainFragmentActivity.class, AppRun.nextStarted()).setup();
		main.get().findViewById(R.id.side_menu_deals_panel).performClick();
		// Returns as soon as the tap is made. Callers wait for the deals to show.
		return main.get().findViewById(R.id.sidemenu);
	}

	/** Opens a deal from a deals tab into the main screen's content pane, which it returns once the deal shows. */
	View openFromList(String tab, String deal) throws Exception {
		View menu = openDeals();
		// Only "Just for me" needs a tab tap. Any other name stays on the default tab.
		if (tab.equals("Just for me")) {
			tap(menu, R.id.tab_justforme, "");
		}
		tap(menu, R.id.panel_top_background, deal);
		View content = main.get().findViewById(R.id.content_frame);
		// The content pane is ready once a visible btn_redeem exists, whatever its label.
		AppRun.until(() -> find(content, R.id.btn_redeem, "") != null);
		return content;
	}

	/** The intent SplashActivity builds for a deal push. */
	static Intent push(String key, long id) {
		// Carries the notification flag and left button drawable the splash screen adds, plus
		// either a coupon id or a deal id under the given key.
		return new Intent(app(), MyDealDetailActivity.class).putExtra("notification", true)
				.putExtra("btn_left", R.drawable.button_left_done_style).putExtra(key, id);
	}

	/** OK on the dialog opens the friends to share with; returns that screen once the friends show. */
	ShareFriendActivity shareScreen(AlertDialog dialog) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent intent = AppRun.nextStarted();
		// Pauses main before the share screen opens, as the system would. main stays paused until
		// a test resumes it.
		main.pause();
		ShareFriendActivity share = AppRun.open(intent);
		// Waits for a friend's name, so the friend list has loaded before the screen is returned.
		waitShows(share.getWindow().getDecorView(), "bob");
		return share;
	}

	/** Alice redeems the Free Dessert deal; returns the friends screen that then opens to share it. */
	ShareFriendActivity redeemFreeDessert() throws Exception {
		logIn(1, "alice@example.com");
		View content = openFromList("All", "Free Dessert");
		tap(content, R.id.btn_redeem, "Redeem");
		dialog("Show this screen to the staff").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shareScreen(dialog("The deal has been redeemed."));
	}

	/** Opens the detail's share panel and taps a way to share; returns the share screen it opens. */
	static ActivityController<MyDealDetailShare> shareTo(View content, int id, String label) throws Exception {
		// btn_right on the detail pane opens the share panel, and tap then waits for the chosen
		// way to show its label.
		tap(content, R.id.btn_right, "");
		tap(content, id, label);
		return Robolectric.buildActivity(MyDealDetailShare.class, AppRun.nextStarted()).setup();
	}

	/** Signs in to the Twitter stand-in as its user would and stores the session through the app's store. */
	static void storeTwitterSession() throws Exception {
		// The returned base is joined straight to the paths below, so it ends with a slash.
		String api = TwitterServer.start();
		Properties urls = new Properties();
		urls.setProperty("oauth.requestTokenURL", api + "oauth/request_token");
		urls.setProperty("oauth.accessTokenURL", api + "oauth/access_token");
		urls.setProperty("oauth.authorizationURL", api + "oauth/authorize");
		OAuthAuthorization oauth = OAuthAuthorization.newBuilder().oAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET")
				.load(urls).build();
		RequestToken request = oauth.getOAuthRequestToken("eightdayseat-twitter://callback");
		HttpURLConnection authorize = (HttpURLConnection) new URL(request.getAuthorizationURL()).openConnection();
		// Redirects are not followed, so the Location header that carries the verifier can be
		// read.
		authorize.setInstanceFollowRedirects(false);
		// The greedy pattern drops everything up to and including the last "oauth_verifier=",
		// leaving the rest of the header as the verifier.
		String verifier = authorize.getHeaderField("Location").replaceAll(".*oauth_verifier=", "");
		AccessToken token = oauth.getOAuthAccessToken(request, verifier);
		Twitter session = new Twitter();
		session.setAccessToken(token.getToken());
		session.setSecretToken(token.getTokenSecret());
		// Saves the tokens where the app's Twitter share reads its session.
		ShareTwitterSessionStore.save(session, app());
	}

	/** A request another member's phone sends to the backend. */
	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
		// Writing a body makes this a POST. The form is sent exactly as given, with no encoding
		// added.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a rejected request fails the test instead
		// of returning a body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** How many rows of a backend table match. */
	static int rows(String table, Predicate<JSONObject> match) throws Exception {
		// Reads the whole table as JSON and counts matching rows one by one. An empty table gives
		// 0.
		JSONArray rows = Backend.table(table);
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			n += match.test(rows.getJSONObject(i)) ? 1 : 0;
		}
		return n;
	}

	/** On the filter screen: taps a row, ticks a choice in its list, goes back and sees one choice counted. */
	static void choose(View menu, int row, String choice, int count) throws Exception {
		// An empty text matches the row by id alone. The choice is then ticked in the list the row
		// opens.
		tap(menu, row, "");
		tap(menu, R.id.row_content, choice);
		tap(menu, R.id.btn_left, "Done");
		// The count label reading "1" shows the choice was kept after going back.
		AppRun.until(() -> find(menu, count, "1") != null);
	}

	/** Waits until a dialog shows a message holding the text, and returns it. */
	static AlertDialog dialog(String text) throws Exception {
		AppRun.until(() -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing counts, so an earlier dismissed dialog with the
			// same text cannot satisfy the wait.
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void waitShows(View root, String text) throws Exception {
		AppRun.until(() -> AppRun.shows(root, text));
	}

	/** A shown view with the id that shows the text, or null. */
	static View find(View view, int id, String text) {
		// A hidden view prunes its whole subtree, so a visible child under a GONE parent never
		// matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// An empty text matches any view with the id. Callers also pass layout ids such as
		// R.layout.share_friend_row, which match only views whose id equals that value.
		if (view.getId() == id && (text.isEmpty() || AppRun.shows(view, text))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth first in child order, so the first match in layout order wins.
				View found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until a view with the id shows the text, and taps it. */
	static void tap(View root, int id, String text) throws Exception {
		// Polls until a match exists, then searches again and clicks the first one found.
		AppRun.until(() -> find(root, id, text) != null);
		find(root, id, text).performClick();
	}
}
