/*
 * Drives the login, Facebook, sign-up and password-reset screens under Robolectric, then reads the
 * Backend tables, such as members and sessions, to check what was stored. The helpers type into
 * fields, press buttons and wait with AppRun.until for dialogs, list rows or finishing screens.
 * Each test asserts on the MySession singleton, the text on screen and the backend rows.
 */
package com.valnedor.sg.eightdayseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.GraphServer;
import com.facebook.login.LoginManager;
import com.velneria.backend.Backend;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.UserSessionDAO;
import com.valnedor.sg.eightdayseat.ui.activity.ForgetPasswordActivity;
import com.valnedor.sg.eightdayseat.ui.activity.LoginActivity;
import com.valnedor.sg.eightdayseat.ui.activity.SignUpStep1Activity;
import com.valnedor.sg.eightdayseat.ui.activity.WelcomeActivity;

/** Log in by email or Facebook, sign up, reset the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * Replaces the field's whole text; an id that is not an EditText on this screen fails with a
	 * cast or null pointer error.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The newest dialog, once it shows. */
	static Dialog dialog() throws Exception {
		// Both checks are needed: a dialog that has been created but not yet shown, or an old one
		// already dismissed, can be the latest without showing.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String message(Dialog dialog) {
		// Works only on an AlertDialog; String.valueOf turns a missing message into the text null
		// instead of throwing.
		return String.valueOf(((ShadowAlertDialog) shadowOf((AlertDialog) dialog)).getMessage());
	}

	static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Answers the consent dialog with its button (consent ticked), then waits for the next dialog. */
	static Dialog consent() throws Exception {
		// Waits until the newest dialog holds a view with id button, which marks the consent
		// dialog; dialogs shown before it are passed over.
		AppRun.until(() -> dialog().findViewById(R.id.button) != null);
		Dialog pdpa = dialog();
		pdpa.findViewById(R.id.button).performClick();
		// The next dialog must be a different AlertDialog that is showing, so the consent dialog,
		// which is still the latest just after the tap, is not returned.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != pdpa && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Scans the members table in order and returns the first row whose field, read as a string,
	 * equals value, or null if no row matches. member with member_id and "6" works on a numeric
	 * column because optString turns 6 into "6".
	 */
	static JSONObject member(String key, String value) throws Exception {
		JSONArray members = Backend.table("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).optString(key).equals(value)) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	/** Opens WelcomeActivity and taps one of its buttons. */
	static WelcomeActivity welcomeTap(int id) {
		// setup takes the activity through create, start and resume, so its buttons respond when
		// tapped.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(id).performClick();
		return welcome;
	}

	static Activity loginAs(String email, String password) throws Exception {
		// Takes the intent that the previous welcome tap started and opens it, so the login button
		// on WelcomeActivity must have been tapped first.
		LoginActivity login = AppRun.open(AppRun.nextStarted());
		type(login, R.id.login_email_fill, email);
		type(login, R.id.login_password_fill, password);
		// btn_right is the form's Done button here and on the sign-up and reset screens.
		login.findViewById(R.id.btn_right).performClick();
		return login;
	}

	/** Taps the row of the sign-up list that shows this label. */
	static void pick(Activity screen, String label) throws Exception {
		final ViewGroup list = (ViewGroup) screen.findViewById(R.id.mylist);
		// Rows can appear after the screen opens, so the rows are searched only once the label
		// shows.
		AppRun.until(() -> AppRun.shows(list, label));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every matching row is tapped, not just the first, and the tap goes to its
			// row_content child.
			if (text(list.getChildAt(i), R.id.row_label).equals(label)) {
				list.getChildAt(i).findViewById(R.id.row_content).performClick();
			}
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the e-mail sign-up form, fills it in for Hal Ho with this username and e-mail, and taps Done. */
	static SignUpStep1Activity signUpAs(String username, String email) throws Exception {
		// membertype 0 is passed as a byte; the Facebook test below expects 1 in this extra for an
		// account that comes from Facebook.
		SignUpStep1Activity signup = Robolectric.buildActivity(SignUpStep1Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), SignUpStep1Activity.class).putExtra("membertype", (byte) 0)).setup().get();
		type(signup, R.id.edit_username_fill, username);
		// The password and name are fixed; only the username and e-mail differ between tests.
		type(signup, R.id.edit_password_fill, "secret1");
		type(signup, R.id.edit_email_fill, email);
		type(signup, R.id.edit_first_name_fill, "Hal");
		type(signup, R.id.edit_last_name_fill, "Ho");
		signup.findViewById(R.id.btn_right).performClick();
		return signup;
	}

	@Test
	public void logInByEmail() throws Exception {
		welcomeTap(R.id.login_text_button);
		final Activity login = loginAs("alice@example.com", "alice123");
		// The login screen finishes once the backend accepts the credentials; the checks after
		// this read the state that login left behind.
		AppRun.until(() -> login.isFinishing());
		MySession session = MySession.getInstance();
		assertTrue(session.isUserLogon());
		// These values are what the members table holds for this e-mail.
		assertEquals(1, session.member_id);
		assertEquals("alice", session.username);
		// kept in SQLite with the session the backend gave, for the next start
		String stored = ((UserSessionDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.USERSESSION, RuntimeEnvironment.getApplication()))
				.getUserSessionObj().sessionid;
		assertEquals(session.sessionid, stored);
		JSONArray sessions = Backend.table("sessions");
		// The newest sessions row is the one this login added, so its id must match both the
		// singleton and the copy stored in SQLite.
		assertEquals(stored, sessions.getJSONObject(sessions.length() - 1).getString("sessionid"));
		assertEquals(1, sessions.getJSONObject(sessions.length() - 1).getLong("member_id"));
	}

	@Test
	public void logInFormErrors() throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View done = login.findViewById(R.id.btn_right);
		// an empty email or password is refused on the form and nothing is sent
		type(login, R.id.login_password_fill, "alice123");
		done.performClick();
		assertEquals("Please enter your email.", text(login, R.id.login_fail_label));
		type(login, R.id.login_email_fill, "alice@example.com");
		type(login, R.id.login_password_fill, "");
		done.performClick();
		assertEquals("Please enter your password.", text(login, R.id.login_fail_label));
		// A form error leaves Done clickable and no e-mail in the session, which shows that
		// nothing was sent.
		assertTrue(done.isClickable());
		assertNull(MySession.getInstance().emailaddress);

		// a wrong password: the backend's error shows on the form, Done works again, no one is logged in
		type(login, R.id.login_password_fill, "wrong");
		done.performClick();
		// Done is disabled while the request is out; it becoming clickable again is how the test
		// knows the reply has arrived.
		assertFalse(done.isClickable());
		AppRun.until(() -> done.isClickable());
		assertEquals("The email or password is incorrect.", text(login, R.id.login_fail_label));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_fail_label).getVisibility());
		assertFalse(MySession.getInstance().isUserLogon());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logInAsksConsentWhenOptinIs2() throws Exception {
		welcomeTap(R.id.login_text_button);
		final Activity login = loginAs("dan@example.com", "dan123");
		// Logging in with an optin of 2 shows the consent dialog before the screen finishes;
		// tapping its button sets optin to 1 in member 6's row and in the session.
		dialog().findViewById(R.id.button).performClick();
		AppRun.until(() -> login.isFinishing());
		assertEquals(1, member("member_id", "6").getInt("optin"));
		assertEquals(1, MySession.getInstance().optin);
	}

	@Test
	public void facebookKnownAccountLogsIn() throws Exception {
		// This Facebook id and e-mail already belong to member 2, so the login goes straight
		// through without a sign-up.
		LoginManager.setAccount(new JSONObject().put("id", "1000000002").put("email", "bob@example.com")
				.put("first_name", "Bob").put("last_name", "Lee"), new JSONArray());
		final WelcomeActivity welcome = welcomeTap(R.id.loging_screen_via_facebook);
		AppRun.until(() -> welcome.isFinishing());
		assertTrue(MySession.getInstance().isUserLogon());
		assertEquals(2, MySession.getInstance().member_id);
	}

	@Test
	public void facebookNewAccountRegisters() throws Exception {
		// Started here because registration also stores the account's picture, which the
		// displayimage check below depends on.
		GraphServer.start();
		LoginManager.setAccount(new JSONObject().put("id", "1000000009").put("email", "eve@example.com").put("first_name", "Eve")
				.put("last_name", "Tan").put("gender", "female"), new JSONArray());
		final WelcomeActivity welcome = welcomeTap(R.id.loging_screen_via_facebook);
		// registered with the account's data and picture, logged in, asked for consent, then thanked
		Dialog thanks = consent();
		// The username is the first and last name in lower case joined by a dot, so Eve Tan
		// becomes eve.tan.
		assertEquals("Thank you for signing up, eve.tan.", message(thanks));
		JSONObject eve = member("facebookid", "1000000009");
		assertEquals("eve@example.com", eve.getString("emailaddress"));
		assertEquals("Eve", eve.getString("firstname"));
		assertEquals("Tan", eve.getString("lastname"));
		// membertype 1 marks a Facebook sign-up and 0 an e-mail one, as signUpByEmail checks.
		assertEquals(1, eve.getInt("membertype"));
		assertEquals(1, eve.getInt("optin"));
		assertFalse(eve.getString("displayimage").isEmpty());
		assertTrue(MySession.getInstance().isUserLogon());
		assertEquals(eve.getInt("member_id"), MySession.getInstance().member_id);
		ok(thanks);
		AppRun.until(() -> welcome.isFinishing());
	}

	@Test
	public void facebookAccountWithoutEmailOpensSignUp() throws Exception {
		GraphServer.start();
		// The account has no e-mail, so instead of registering, the app asks for one and opens a
		// sign-up form filled from the account.
		LoginManager.setAccount(new JSONObject().put("id", "1000000010").put("first_name", "Finn").put("last_name", "Ong"), new JSONArray());
		welcomeTap(R.id.loging_screen_via_facebook);
		Dialog required = dialog();
		assertEquals("An email address is needed to sign up.", message(required));
		ok(required);
		Intent next = AppRun.nextStarted();
		assertEquals(1, next.getByteExtra("membertype", (byte) 0));
		SignUpStep1Activity signup = AppRun.open(next);
		assertEquals("finn.ong", text(signup, R.id.edit_username_fill));
		assertEquals("Finn", text(signup, R.id.edit_first_name_fill));
		assertEquals("Ong", text(signup, R.id.edit_last_name_fill));
		assertEquals("", text(signup, R.id.edit_email_fill));
		// The password field is hidden for a Facebook sign-up, and no member row exists yet.
		assertEquals(View.GONE, signup.findViewById(R.id.edit_password_fill).getVisibility());
		assertNull(member("facebookid", "1000000010"));
	}

	@Test
	public void signUpByEmail() throws Exception {
		// its choices come from the lists the app fetches in the background at its first start
		SearchJobsTest.listsLoaded();
		welcomeTap(R.id.email_signup);
		Intent next = AppRun.nextStarted();
		assertEquals(SignUpStep1Activity.class.getName(), next.getComponent().getClassName());
		final SignUpStep1Activity signup = AppRun.open(next);
		type(signup, R.id.edit_username_fill, "gina");
		type(signup, R.id.edit_password_fill, "gina123");
		type(signup, R.id.edit_email_fill, "gina@example.com");
		type(signup, R.id.edit_first_name_fill, "Gina");
		type(signup, R.id.edit_last_name_fill, "Goh");
		signup.findViewById(R.id.btn_right).performClick();
		// registered and logged in, then the three optional steps: food type, location, budget
		pick(signup, "Japanese");
		assertTrue(MySession.getInstance().isUserLogon());
		signup.findViewById(R.id.btn_right).performClick();
		pick(signup, "Chinatown");
		signup.findViewById(R.id.btn_right).performClick();
		pick(signup, "$15 - $30");
		signup.findViewById(R.id.btn_right).performClick();
		Dialog thanks = consent();
		assertEquals("Thank you for signing up, gina.", message(thanks));
		JSONObject gina = member("emailaddress", "gina@example.com");
		assertEquals(0, gina.getInt("membertype"));
		// Japanese, Chinatown and $15 - $30 are each id 2 in their lists, so the row holds [2],
		// [2] and 2.
		assertEquals("[2]", gina.getJSONArray("favfoodtypelist").toString());
		assertEquals("[2]", gina.getJSONArray("favlocationlist").toString());
		assertEquals(2, gina.getInt("favprice"));
		assertEquals(1, gina.getInt("optin"));
		assertEquals(gina.getInt("member_id"), MySession.getInstance().member_id);
		ok(thanks);
		AppRun.until(() -> signup.isFinishing());
	}

	@Test
	public void signUpTakenUsernameOrEmail() throws Exception {
		// alice is already taken, so the username is refused on the first try; the e-mail is
		// checked on the second try, with carol's address.
		final SignUpStep1Activity signup = signUpAs("alice", "hal@example.com");
		Dialog taken = dialog();
		assertEquals("This username is already taken.", message(taken));
		assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_username_alert).getVisibility());
		ok(taken);

		type(signup, R.id.edit_username_fill, "hal");
		type(signup, R.id.edit_email_fill, "carol@example.com");
		signup.findViewById(R.id.btn_right).performClick();
		// Waits specifically for a dialog other than the first, so the old message cannot be read
		// again.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != taken && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("This email address is already registered.", message(ShadowDialog.getLatestDialog()));
		assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_email_alert).getVisibility());
		assertEquals(View.GONE, signup.findViewById(R.id.signup_username_alert).getVisibility());
		// Neither try added a row, so the members table still has 6 entries.
		assertEquals(6, Backend.table("members").length());
		assertFalse(MySession.getInstance().isUserLogon());
	}

	@Test
	public void signUpWithAPlusInTheEmailLogsIn() throws Exception {
		// The plus sign must reach the backend unchanged; finding the row by the exact address
		// shows that it did.
		final SignUpStep1Activity signup = signUpAs("hal", "hal+eat@example.com");
		AppRun.until(() -> MySession.getInstance().isUserLogon());
		assertEquals(member("emailaddress", "hal+eat@example.com").getInt("member_id"), MySession.getInstance().member_id);
	}

	@Test
	public void resetPassword() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forget_password).performClick();
		Intent next = AppRun.nextStarted();
		assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
		final Activity forget = AppRun.open(next);
		type(forget, R.id.login_email_fill, "nobody@example.com");
		forget.findViewById(R.id.btn_right).performClick();
		// The backend rejects an unknown address, and the error shows on the form once Done is
		// enabled again.
		AppRun.until(() -> forget.findViewById(R.id.btn_right).isClickable());
		assertEquals("No member has this email address.", text(forget, R.id.forgotpwd_fail_label));

		type(forget, R.id.login_email_fill, "alice@example.com");
		forget.findViewById(R.id.btn_right).performClick();
		Dialog sent = dialog();
		assertEquals("A link to reset your password has been sent to alice@example.com.", message(sent));
		// The reset leaves a passwordreset field on member 1's row.
		assertTrue(member("member_id", "1").has("passwordreset"));
		ok(sent);
		// Closing the confirmation dialog starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}
}
