/*
 * Checks the app start under Robolectric with native graphics: SplashActivity's routing, the
 * reference lists synced into SQLite, GCM registration, and push messages through to the screen
 * they name. A Backend supplies the app version and tables, and tests read back its devices and
 * notifications rows. storedSession writes a session through the DAO so a start behaves as after
 * an earlier login. splash() then runs the splash and returns the intent it started.
 * runStartedService stands in for the system by running GCMIntentService on the intent the app's
 * receiver queued.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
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

import com.google.android.gcm.GCMRegistrar;
import com.velneria.backend.Backend;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.UserSessionDAO;
import com.velneria.valnedor.object.UserSessionObj;
import com.valnedor.sg.eightdayseat.ui.activity.ActivityDetail;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysSaysActivity;
import com.valnedor.sg.eightdayseat.ui.activity.EightDaysSaysDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.LoginActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MainFragmentActivity;
import com.valnedor.sg.eightdayseat.ui.activity.MyDealDetailActivity;
import com.valnedor.sg.eightdayseat.ui.activity.PushSplashActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SplashActivity;
import com.valnedor.sg.eightdayseat.ui.activity.UserProfileActivity;
import com.velneria.valnedor.common.MySession;

/** The app start, its reference lists, push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSessionJobsTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** Stores a session as an earlier login did, for SplashActivity to restore. */
	static void storedSession(String email, int memberId, String sessionId) {
		// Only the email, member id and session id are set. The DAO insert stores them where the
		// splash restores a session from.
		UserSessionObj uso = new UserSessionObj();
		uso.emailaddress = email;
		uso.member_id = memberId;
		uso.sessionid = sessionId;
		((UserSessionDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.USERSESSION, RuntimeEnvironment.getApplication()))
				.insertUserSession(uso);
	}

	/** Runs the splash to its end and returns the intent of the screen it opens; the finished splash then goes away, as on a device. */
	Intent splash(Intent intent) throws Exception {
		// setup runs the splash through create, start and resume. The started intent is read
		// before pause, stop and destroy take it down, as a finished activity goes on a device.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
		Intent next = AppRun.nextStarted();
		controller.pause().stop().destroy();
		return next;
	}

	static AlertDialog shownDialog() throws Exception {
		// Waits both for a dialog to exist and for it to be showing. The cast assumes it is an
		// AlertDialog.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Runs the app's GCM intent service on the intent with this action that its receiver started, as the system does. */
	void runStartedService(final String action) throws Exception {
		// The one-element array lets the lambda keep the intent it found. Each poll takes the next
		// started service, so services with another action are passed over until one matches.
		final Intent[] service = new Intent[1];
		AppRun.until(() -> (service[0] = shadowOf(app).getNextStartedService()) != null && action.equals(service[0].getAction()));
		assertEquals(GCMIntentService.class.getName(), service[0].getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service[0]).create().startCommand(0, 1);
	}

	/**
	 * Returns the first row whose key column equals id, or null when none does. A caller that
	 * calls getBoolean on the result then throws NullPointerException.
	 */
	static JSONObject row(String table, String key, long id) throws Exception {
		JSONArray rows = Backend.table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getLong(key) == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void updateDialogs() throws Exception {
		// a forced update: only OK, which opens the store page and closes the splash; no main screen
		Backend.setAppVersion("9.9", "Please update to 9.9.", true);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog forced = shownDialog();
		assertEquals("Please update to 9.9.", String.valueOf(((ShadowAlertDialog) shadowOf(forced)).getMessage()));
		// A forced update hides Cancel, leaving OK as the only way out.
		assertTrue(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent market = AppRun.nextStarted();
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
		assertTrue(splash.isFinishing());
		// Waiting 1500 ms after the splash finishes confirms that no main screen is started late.
		long end = System.currentTimeMillis() + 1500;
		AppRun.until(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(app).getNextStartedActivity());

		// an optional update: Cancel goes on to the main screen
		Backend.setAppVersion("9.9", "Version 9.9 is out.", false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog optional = shownDialog();
		assertEquals("Version 9.9 is out.", String.valueOf(((ShadowAlertDialog) shadowOf(optional)).getMessage()));
		// In the optional update, Cancel dismisses the dialog and the start goes on.
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void referenceListsLoadAtStart() throws Exception {
		// the app's start fetched the version list and each list into SQLite; Shared reads them from there
		final ApplicationEx appEx = (ApplicationEx) app;
		final Shared shared = Shared.getInstance();
		// The partner list is waited for last. Its size of 2 shows the sync reached the end before
		// the other lists are read.
		AppRun.until(() -> shared.getPartnerList(appEx) != null && shared.getPartnerList(appEx).size() == 2);
		assertEquals("Chinatown", shared.getLocationMap(appEx, 2));
		assertEquals("Japanese", shared.getFoodTypeMap(appEx).get(2));
		assertEquals(4, shared.getPriceList(appEx).size());
		assertEquals("$15 - $30", shared.getPriceObj(appEx, 2).name);
		assertEquals(3, shared.getMoodList(appEx).size());
		assertEquals("Ann Tan", shared.getCelebObj(appEx, 1).name);
		assertEquals(4, shared.getCelebObj(appEx, 1).member_id);
		// The keyword list keeps the backend's order.
		assertEquals("[chicken rice, sushi, laksa]", shared.getSearchKeywordList(appEx).toString());
	}

	@Test
	public void pushRegistrationFollowsTheMember() throws Exception {
		// a start with alice's stored session asks the push service for an id, and the backend gets it under alice
		storedSession("alice@example.com", 1, "seed-session-1");
		assertEquals(MainFragmentActivity.class.getName(), splash(new Intent(app, SplashActivity.class)).getComponent().getClassName());
		// Runs the registration callback, then waits until the id is marked as registered on the
		// server.
		runStartedService("com.google.android.c2dm.intent.REGISTRATION");
		AppRun.until(() -> GCMRegistrar.isRegisteredOnServer(app));
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.length() > 0);
		// The backend's first devices row holds this id under member 1.
		assertEquals(regId, Backend.table("devices").getJSONObject(0).getString("regid"));
		assertEquals(1, Backend.table("devices").getJSONObject(0).getLong("member_id"));

		// carol logs in on this device: the same id goes to the backend again, now under carol
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email_fill)).setText("carol@example.com");
		((EditText) login.findViewById(R.id.login_password_fill)).setText("carol123");
		login.findViewById(R.id.btn_right).performClick();
		// A login by member 3 re-points the same row: the table still has one row with the same
		// id.
		AppRun.until(() -> Backend.table("devices").getJSONObject(0).getLong("member_id") == 3);
		assertEquals(1, Backend.table("devices").length());
		assertEquals(regId, Backend.table("devices").getJSONObject(0).getString("regid"));
	}

	@Test
	public void pushMessageOpensItsScreen() throws Exception {
		storedSession("alice@example.com", 1, "seed-session-1");
		AppRun.open(splash(new Intent(app, SplashActivity.class)));
		// GCM delivers the push for alice's notification 6 (a new 8 Days Says) to the app's receiver
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		push.putExtra("message", "8 Days says: Laksa that beats the queue.");
		push.putExtra("actionid", "3").putExtra("actiontype", "4").putExtra("notifid", "6");
		app.sendBroadcast(push);
		runStartedService(push.getAction());
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.until(() -> shadowOf(nm).size() == 1);
		// The notification is posted under the notifid, 6.
		Notification shown = shadowOf(nm).getNotification(6);
		assertEquals("8 DAYS Eat", String.valueOf(shadowOf(shown).getContentTitle()));
		assertEquals("8 Days says: Laksa that beats the queue.", String.valueOf(shadowOf(shown).getContentText()));
		// Receiving the push alone leaves the row unread.
		assertFalse(row("notifications", "notif_id", 6).getBoolean("readflag"));

		// tapping it: the notification is read and goes away, and the splash opens the Says it names
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(PushSplashActivity.class.getName(), tap.getComponent().getClassName());
		AppRun.open(tap);
		// PushSplashActivity relaunches SplashActivity, marks the row read and cancels the
		// notification.
		Intent relaunch = AppRun.nextStarted();
		assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
		AppRun.until(() -> row("notifications", "notif_id", 6).getBoolean("readflag"));
		assertEquals(0, shadowOf(nm).size());
		// The relaunch intent carries the action, so the splash routes to the Says detail.
		Intent says = splash(relaunch);
		assertEquals(EightDaysSaysDetailActivity.class.getName(), says.getComponent().getClassName());
		final View screen = AppRun.open(says).getWindow().getDecorView();
		AppRun.until(() -> AppRun.shows(screen, "Laksa that beats the queue."));
	}

	@Test
	public void pushTappedWhileTheAppIsNotRunningIsReadWithTheStoredSession() throws Exception {
		storedSession("alice@example.com", 1, "seed-session-1");
		// Here the extras are typed long and int, and no splash has run, so the stored session
		// alone must let the row be marked read and the user count as logged on.
		AppRun.open(new Intent(app, PushSplashActivity.class).putExtra("actionid", 3L).putExtra("actiontype", 4).putExtra("notifid", 6L));
		AppRun.until(() -> row("notifications", "notif_id", 6).getBoolean("readflag"));
		assertTrue(MySession.getInstance().isUserLogon());
	}

	@Test
	public void splashRoutesEachActionType() throws Exception {
		storedSession("alice@example.com", 1, "seed-session-1");
		// actiontype, actionid, the screen, its extra, and what it shows
		Object[][] routes = { { 0, 2L, UserProfileActivity.class, "member_id", 2, "bob" },
				{ 1, 2L, MyDealDetailActivity.class, "DATA_COUPON_ID", 2L, "Birthday Noodles" },
				{ 2, 3L, ActivityDetail.class, "DATA_ACTIVITY_ID", 3L, "Lovely sushi, friendly chefs." },
				{ 3, 0L, EightDaysSaysActivity.class, null, null, "Laksa that beats the queue." },
				{ 5, 1L, MyDealDetailActivity.class, "DATA_DEAL_ID", 1L, "1-for-1 Chicken Rice" } };
		for (Object[] route : routes) {
			Intent intent = new Intent(app, SplashActivity.class).putExtra("actiontype", (Integer) route[0]).putExtra("actionid", (Long) route[1]);
			Intent next = splash(intent);
			assertEquals(((Class<?>) route[2]).getName(), next.getComponent().getClassName());
			// Every routed intent carries the notification flag set to true.
			assertTrue(next.getBooleanExtra("notification", false));
			if (route[3] != null) {
				// route[4] is compared with equals, so its boxed type must match: Integer 2 for
				// member_id, Long for the others.
				assertEquals(route[4], next.getExtras().get((String) route[3]));
			}
			final View screen = AppRun.open(next).getWindow().getDecorView();
			final String item = (String) route[5];
			AppRun.until(() -> AppRun.shows(screen, item));
		}
	}
}
