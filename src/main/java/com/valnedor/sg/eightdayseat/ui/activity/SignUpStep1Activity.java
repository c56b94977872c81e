/*
 * Runs the sign-up flow as a small state machine driven by the step field and by server results
 * that arrive as broadcasts. The right button validates and submits the form, then walks the
 * preference lists and sends them. The receiver registered in onResumeEx reacts to each status: an
 * email member is logged in after registering, a Facebook member straight away, and both then get
 * the preference lists. Once the preferences are sent or skipped, the consent dialog sends the
 * newsletter choice, and its status shows the saved register message and closes the screen.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.adapter.SignUpOptBudgetAdapter;
import com.velneria.valnedor.adapter.SignUpOptFoodTypeAdapter;
import com.velneria.valnedor.adapter.SignUpOptLocationAdapter;
import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ServerUtilities;

import java.io.ByteArrayOutputStream;

/**
 * Sign-up form (membertype 0 email, 1 Facebook, prefilled from MySession). After Register V2 the
 * member is logged in, picks the optional preferences in steps 1 to 3, then gets the consent dialog.
 */
public class SignUpStep1Activity extends BaseActivity {
	// Server errorfield names and the alert icon of the field each one names.
	private static final String[] FIELDS = { "username", "password", "email", "firstname", "lastname" };
	/**
	 * Index i here belongs to FIELDS[i]: the receiver maps a server errorfield to its icon by
	 * position, so both arrays must keep the same order and length.
	 */
	private static final int[] ALERTS = { R.id.signup_username_alert, R.id.signup_password_alert,
			R.id.signup_email_alert, R.id.signup_first_name_alert, R.id.signup_last_name_alert };
	/**
	 * Indexed by step, so step 0 shows the form title and steps 1 to 3 the preference titles;
	 * showStep must never be called with 4.
	 */
	private static final int[] TITLES = { R.string.signup_title, R.string.signup_foodtype_title,
			R.string.signup_location_title, R.string.signup_budget_title };

	/**
	 * Read from the intent in onCreate; it decides whether the password is shown and checked and
	 * whether a login request follows registration.
	 */
	private byte membertype = 0;
	/**
	 * Bytes of the picture sent with the register request, taken from the session or replaced by a
	 * PNG of a camera shot; null sends none.
	 */
	private byte[] picture = null;
	/**
	 * Kept from submitRegister until the register status arrives, so the follow-up login can use
	 * it; always empty for Facebook members.
	 */
	private String password = "";
	/**
	 * Held through the preference and consent steps and shown only when the opt-in status arrives.
	 */
	private String registersuccessmessage = "";
	/**
	 * The last field error, shown again whenever one of the alert icons is tapped.
	 */
	private String errormessage = "";
	// 0 the form, 1 to 3 the optional preferences, 4 once they are sent or skipped.
	private int step = 0;

	private EditText edit_username = null;
	private EditText edit_password = null;
	private EditText edit_email = null;
	private EditText edit_first_name = null;
	private EditText edit_last_name = null;
	private ImageView image_thumbnail = null;
	private TextView title_text = null;
	private ListView mylist = null;
	private SignUpOptFoodTypeAdapter foodAdapter = null;
	private SignUpOptLocationAdapter locationAdapter = null;
	private SignUpOptBudgetAdapter budgetAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_step1);
		// A missing extra gives 0, so the screen then behaves as an email sign-up.
		membertype = getIntent().getByteExtra("membertype", (byte) 0);

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_welcome_style);
		btn_left.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getText(R.string.signup_title));

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_done_style);
		btn_right.setOnClickListener(this);

		edit_username = (EditText) findViewById(R.id.edit_username_fill);
		edit_password = (EditText) findViewById(R.id.edit_password_fill);
		edit_email = (EditText) findViewById(R.id.edit_email_fill);
		edit_first_name = (EditText) findViewById(R.id.edit_first_name_fill);
		edit_last_name = (EditText) findViewById(R.id.edit_last_name_fill);
		image_thumbnail = (ImageView) findViewById(R.id.image_thumbnail);
		image_thumbnail.setOnClickListener(this);
		mylist = (ListView) findViewById(R.id.mylist);
		// Every icon shows the same stored message, whichever field it belongs to.
		for (int alertId : ALERTS) {
			findViewById(alertId).setOnClickListener(this);
		}

		// WelcomeActivity leaves what it knows (the Facebook profile, or an empty email) in MySession.
		MySession session = MySession.getInstance();
		edit_username.setText(session.username);
		edit_email.setText(session.emailaddress);
		edit_first_name.setText(session.firstname);
		edit_last_name.setText(session.lastname);
		picture = session.picture;
		if (picture != null) {
			image_thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
		}
		// Facebook members sign in through Facebook and have no password.
		if (membertype == 1) {
			edit_password.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// Example: at step 2 a tap shows step 3, the budget list; a tap at step 3 sends all
			// three selections and moves to step 4.
			if (step == 0) {
				submitRegister();
			} else if (step < 3) {
				showStep(step + 1);
			} else {
				sendOptional();
			}
			break;
		case R.id.image_thumbnail:
			try {
				// The photo comes back in onActivityResult; if no camera activity can start, the
				// exception is only logged.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Const.REQUESTCODE_IMAGE_CAPTURE);
			} catch (Exception e) {
				AppLog.log("Exception::" + e);
			}
			break;
		case R.id.signup_username_alert:
		case R.id.signup_password_alert:
		case R.id.signup_email_alert:
		case R.id.signup_first_name_alert:
		case R.id.signup_last_name_alert:
			showAlertDialog(getText(R.string.dialog_title_register).toString(), errormessage);
			break;
		}
	}

	private void submitRegister() {
		String username = edit_username.getText().toString();
		// Facebook members always send an empty password.
		password = membertype == 1 ? "" : edit_password.getText().toString();
		String email = edit_email.getText().toString();
		String firstname = edit_first_name.getText().toString();
		String lastname = edit_last_name.getText().toString();
		// Only the first failing field is flagged, and nothing is sent.
		int alertId = 0;
		int messageId = 0;
		// Checked in order username, password, email, first name, last name; the password rules
		// apply to email members only, with a length of 6 to 16 inclusive, so 5 characters fail
		// and 16 pass.
		if (username.equals("")) {
			alertId = R.id.signup_username_alert;
			messageId = R.string.dialog_nousername;
		} else if (membertype == 0 && password.equals("")) {
			alertId = R.id.signup_password_alert;
			messageId = R.string.dialog_nopassword;
		} else if (membertype == 0 && (password.length() < 6 || password.length() > 16)) {
			alertId = R.id.signup_password_alert;
			messageId = R.string.dialog_invalidpasswordlength;
		} else if (email.equals("")) {
			alertId = R.id.signup_email_alert;
			messageId = R.string.dialog_noemail;
		} else if (firstname.equals("")) {
			alertId = R.id.signup_first_name_alert;
			messageId = R.string.dialog_nofirstname;
		} else if (lastname.equals("")) {
			alertId = R.id.signup_last_name_alert;
			messageId = R.string.dialog_nolastname;
		}
		if (alertId != 0) {
			showFieldError(alertId, getText(messageId).toString());
			return;
		}
		// All icons are hidden before sending, so stale errors do not stay on screen.
		for (int id : ALERTS) {
			findViewById(id).setVisibility(View.GONE);
		}
		Tools.hideVirtualKeyboard(this);
		// Disabled until a status or an HTTP exception re-enables it, so a second tap cannot send
		// a duplicate request.
		findViewById(R.id.btn_right).setClickable(false);
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		PreloginAPIManager.getInstance(appEx).sendRegisterRequestV2(username, password, email, firstname, lastname,
				picture, membertype, MySession.getInstance().facebookid, (short) 0);
	}

	/**
	 * Shows the alert icon of one field (none when alertId is 0) and the message in a dialog; tapping
	 * the icon shows the message again.
	 */
	private void showFieldError(int alertId, String message) {
		// Resource ids are never 0, so an alertId of 0 matches no icon and hides all of them.
		for (int id : ALERTS) {
			findViewById(id).setVisibility(id == alertId ? View.VISIBLE : View.GONE);
		}
		errormessage = message;
		showAlertDialog(getText(R.string.dialog_title_register).toString(), message);
	}

	/**
	 * The member is logged in: register for push, tell the other screens, then offer the optional
	 * preferences.
	 */
	private void loggedIn() {
		ServerUtilities.registerInBackground(getApplicationContext(), "" + MySession.getInstance().member_id);
		appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
		// After login the form cannot be reached again: back is hidden and the list replaces the
		// form.
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		findViewById(R.id.scrollview).setVisibility(View.GONE);
		mylist.setVisibility(View.VISIBLE);
		// The same three adapter instances are reattached as the steps change, and sendOptional
		// reads the selections from them.
		foodAdapter = new SignUpOptFoodTypeAdapter(appEx);
		locationAdapter = new SignUpOptLocationAdapter(appEx);
		budgetAdapter = new SignUpOptBudgetAdapter(appEx);
		showStep(1);
	}

	private void showStep(int next) {
		step = next;
		title_text.setText(getText(TITLES[step]));
		// Step 1 shows food types, 2 locations and any other step budgets.
		mylist.setAdapter(step == 1 ? foodAdapter : step == 2 ? locationAdapter : budgetAdapter);
		findViewById(R.id.btn_right).setClickable(true);
	}

	private void sendOptional() {
		// Step 4 makes back do nothing while the request is in flight.
		step = 4;
		findViewById(R.id.btn_right).setClickable(false);
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		PreloginAPIManager.getInstance(appEx).sendRegisterOptionalRequest(MySession.getInstance().emailaddress,
				foodAdapter.getSelectedItemsString(), locationAdapter.getSelectedItemsString(),
				budgetAdapter.getSelectedItemsString());
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			// A missing status reads as -1; only 0 counts as success in every branch below.
			int status = intent.getIntExtra("DATA_STATUS", -1);
			String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
				findViewById(R.id.btn_right).setClickable(true);
				// A lost preferences or consent request can be sent again, or skipped with back.
				if (step == 4) {
					step = 3;
				}
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_REGISTER_V2_STATUS")) {
				stopProgressBar();
				if (status == 0) {
					registersuccessmessage = statusdesc;
					if (membertype == 0) {
						// Register V2 logs in Facebook members only; an email member logs in with
						// the new password.
						MySession.getInstance().password = password;
						appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
						// The login uses the email address held in the session, and its answer
						// arrives as EVENT_LOGIN_STATUS.
						PreloginAPIManager.getInstance(appEx).sendLoginRequest(MySession.getInstance().emailaddress, password);
					} else {
						loggedIn();
					}
				} else {
					findViewById(R.id.btn_right).setClickable(true);
					String errorfield = intent.getStringExtra("DATA_ERRORFIELD");
					int alertId = 0;
					// Example: errorfield "email" is FIELDS[2], so ALERTS[2], the email icon, is
					// shown; an unknown or missing field leaves 0 and only the dialog appears.
					for (int i = 0; i < FIELDS.length; i++) {
						if (FIELDS[i].equals(errorfield)) {
							alertId = ALERTS[i];
						}
					}
					showFieldError(alertId, statusdesc);
				}
			} else if (intent.getAction().equals("EVENT_LOGIN_STATUS")) {
				stopProgressBar();
				if (status == 0) {
					loggedIn();
				} else {
					// The member exists but is not logged in: back to Welcome, where login is.
					showAlertDialog(getText(R.string.dialog_title_register).toString(), statusdesc, true);
				}
			} else if (intent.getAction().equals("EVENT_REGISTEROPT_STATUS")) {
				stopProgressBar();
				if (status == 0) {
					showPDPADialog();
				} else {
					// Back to the budget step so the member can resend the preferences or skip
					// them with back.
					step = 3;
					findViewById(R.id.btn_right).setClickable(true);
					showAlertDialog(statusdesc);
				}
			} else if (intent.getAction().equals("EVENT_OPTIN_STATUS")) {
				// The status is not read here: any opt-in answer ends the flow with the register
				// message.
				processSuccessfully(registersuccessmessage);
			}
		}
	};

	@Override
	public void onResumeEx() {
		// Registered on resume and removed on pause, so a status broadcast that arrives while the
		// screen is paused is not handled.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_REGISTER_V2_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_LOGIN_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_REGISTEROPT_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_OPTIN_STATUS"));
	}

	@Override
	public void onPauseEx() {
		// One call removes the receiver for all six filters.
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroyEx() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without an output file the camera returns a small bitmap in the "data" extra.
		Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		if (requestCode == Const.REQUESTCODE_IMAGE_CAPTURE && resultCode == RESULT_OK && bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			picture = stream.toByteArray();
			image_thumbnail.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onBackPressed() {
		// At step 4 back is ignored, so the consent dialog cannot be opened twice.
		if (step == 0) {
			// As on the login screen, back leads to WelcomeActivity, which closed when this opened.
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_left);
		} else if (step < 4) {
			// The preferences are optional: back skips them.
			step = 4;
			showPDPADialog();
		}
	}

	private void showPDPADialog() {
		final Dialog dialog = new Dialog(this);
		// Window features must be requested before setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pdpa);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed any other way, so once it is shown the newsletter request
		// is always sent through its button.
		dialog.setCancelable(false);

		final ToggleButton iagree_checkbox = (ToggleButton) dialog.findViewById(R.id.iagree_checkbox);
		// Agreement starts on; unchecking it sends 0 instead of 1.
		iagree_checkbox.setChecked(true);

		TextView dialogButton = (TextView) dialog.findViewById(R.id.button);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Its answer comes back as EVENT_OPTIN_STATUS, which the receiver turns into the
				// closing message.
				PreloginAPIManager.getInstance(appEx).sendNewsletterRequest(MySession.getInstance().emailaddress,
						iagree_checkbox.isChecked() ? (byte) 1 : (byte) 0);
			}
		});
		dialog.show();
	}

	private void processSuccessfully(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_register));
		alertDialog.setMessage(message);
		// Only OK leaves the dialog, and it finishes the activity.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
}
