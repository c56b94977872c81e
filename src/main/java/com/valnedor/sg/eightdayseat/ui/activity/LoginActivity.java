/*
 * Signs a member in from an email and password field, stores the credentials on the shared
 * MySession instance and passes them to PreloginAPIManager. The outcome comes back as broadcasts
 * rather than as a callback. The receiver, registered in onResumeEx and unregistered in onPauseEx,
 * runs the progress bar and turns the Done button back on after a failure. On success it calls
 * ServerUtilities.registerInBackground with the member id, broadcasts EVENT_USERSTATUSCHANGED, and
 * then either closes the screen or shows a consent dialog whose answer is sent as a newsletter
 * request.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ServerUtilities;

public class LoginActivity extends BaseActivity {
	private ImageView fail_icon = null;
	private TextView fail_text = null;
	private EditText editEmail = null;
	private EditText editPassword = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
        
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_welcome_style);
		btn_left.setOnClickListener(this);
		
		TextView textViewTitle = (TextView)findViewById(R.id.title_text);
		textViewTitle.setText(getText(R.string.login_title));
		
		ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_done_style);
		btn_right.setOnClickListener(this);
				
		editEmail = (EditText)findViewById(R.id.login_email_fill);
		editPassword = (EditText)findViewById(R.id.login_password_fill);
		fail_icon = (ImageView)findViewById(R.id.login_fail_icon);
		fail_text = (TextView)findViewById(R.id.login_fail_label);
		
	    findViewById(R.id.forget_password).setOnClickListener(this);

	}

	private void submitLoginRequest(String email, String password) {
		// The reset runs before the two assignments; if it came after them, it would act on the
		// credentials just stored.
		MySession.getInstance().reset();
		MySession.getInstance().emailaddress = email;
		MySession.getInstance().password = password;
		Tools.hideVirtualKeyboard(this);
	    // Done stays unclickable from here on; only showLoginErrorStatus or a network error turns it
	    // back on, which keeps a second request from being sent while one is pending.
	    findViewById(R.id.btn_right).setClickable(false);
	    fail_icon.setVisibility(View.INVISIBLE);
	    fail_text.setVisibility(View.INVISIBLE);
	    // The progress bar is started by a broadcast that this activity's own receiver handles, so
	    // it only appears while that receiver is registered, between onResumeEx and onPauseEx.
	    Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);

		// The receiver below expects the outcome as an EVENT_LOGIN_STATUS or EVENT_HTTP_EXCEPTION
		// broadcast.
		PreloginAPIManager.getInstance(appEx).sendLoginRequest(email, password);
					
	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.btn_right:
				String email = editEmail.getText().toString();
				// An empty field stops the flow before any request is sent, and the message is
				// shown inline. A field holding only spaces, such as " ", is not empty, so it
				// passes this check.
				if (email == null || email.equals("")){
					showLoginErrorStatus(getText(R.string.dialog_noemail).toString());
					break;
				}				
				String password = editPassword.getText().toString();
				if (password == null || password.equals("")){
					showLoginErrorStatus(getText(R.string.dialog_nopassword).toString());
					break;
				}
				submitLoginRequest(email, password);
				break;
			case R.id.forget_password:
				Intent intent = new Intent(this, ForgetPasswordActivity.class);
				startActivity(intent);
				// Finishing here takes the login screen off the back stack, so leaving the
				// forgotten-password screen does not return to it.
				finish();
				break;
		}
	}
	
	// Receive messages from broadcast
	public BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is matched by exact string. Actions not listed here are ignored.
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
				findViewById(R.id.btn_right).setClickable(true);
				showAlertDialog(getResources().getString(R.string.dialog_networkerror));
			}else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();
	    	}else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")){
	    		stopProgressBar();
	    	}else if (intent.getAction().equals("EVENT_LOGIN_STATUS")){
	    		stopProgressBar();
				// A missing DATA_STATUS reads as -1. Only 0 counts as success, so a missing value
				// takes the error path.
				int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
				String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
				if (loginStatus == 0){
					ServerUtilities.registerInBackground(getApplicationContext(), (MySession.getInstance().member_id) + "");
					Intent userStatusIntent = new Intent("EVENT_USERSTATUSCHANGED");
					appEx.sendBroadcast(userStatusIntent);
					// The consent dialog appears only for a logged-on session whose optin is 2. In
					// every other case the screen closes with the slide-out animation.
					if (MySession.getInstance().isUserLogon() && MySession.getInstance().optin == 2){
				    	showPDPADialog();
				    }else{
				    	finish();
					    overridePendingTransition(0, R.anim.slide_out_to_bottom);				    	
				    }
				} else{
					showLoginErrorStatus(loginStatusDesc);
				}
	    	}else if (intent.getAction().equals("EVENT_OPTIN_STATUS")){
	    		stopProgressBar();
	    		int status = intent.getIntExtra("DATA_STATUS", -1);
				// This answers the newsletter request sent from the consent dialog. Status 0
				// closes the screen, and any other status shows its description while the screen
				// stays open.
				if (status == 0){
					finish();
					LoginActivity.this.overridePendingTransition(0, R.anim.slide_out_to_bottom);					
				}else{
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}
	    	}
		}
	};
	
	@Override
	public void onResumeEx(){
		// The same receiver is registered once for each action. The single unregisterReceiver call
		// in onPauseEx removes all of these registrations.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
    	registerReceiver(receiver, new IntentFilter("EVENT_LOGIN_STATUS"));
    	registerReceiver(receiver, new IntentFilter("EVENT_OPTIN_STATUS"));
    	// The email is refilled from the session each time the screen resumes, so a failed attempt
    	// keeps the typed address. The password is not refilled.
    	editEmail.setText(MySession.getInstance().emailaddress != null ? MySession.getInstance().emailaddress : "");
		Tools.showVirtualKeyboard(this, editEmail);
	}
	
	@Override
	public void onDestroyEx(){
		
	}
	
	@Override
	public void onPauseEx(){
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onBackPressed(){
		// Back does not pop to an earlier screen; it always opens WelcomeActivity. The left title
		// button uses this same path.
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_left);
	}
	private void showLoginErrorStatus(String errormessage){
		// This is used for both local validation errors and server failures, and in both cases it
		// makes Done clickable again.
		findViewById(R.id.btn_right).setClickable(true);
	      fail_icon.setVisibility(View.VISIBLE);
	      fail_text.setVisibility(View.VISIBLE);
	      fail_text.setText(errormessage);
	}
	private void showPDPADialog() {
	    final Dialog dialog = new Dialog(this);

	    // requestFeature has to be called before setContentView, or the window rejects it.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    dialog.setContentView(R.layout.dialog_pdpa);
	    dialog.setCanceledOnTouchOutside(false);
	    // The dialog cannot be cancelled, so its button is the only way to close it, and every
	    // press sends the newsletter request.
	    dialog.setCancelable(false);

		final ToggleButton iagree_checkbox = (ToggleButton)dialog.findViewById(R.id.iagree_checkbox);
        // The toggle starts checked, so leaving it unchanged sends 1.
        iagree_checkbox.setChecked(true);
        
	    final TextView dialogButton = (TextView) dialog.findViewById(R.id.button);
	   
	    dialogButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialog.dismiss();
	            PreloginAPIManager.getInstance(appEx).sendNewsletterRequest(MySession.getInstance().emailaddress,iagree_checkbox.isChecked() ? (byte)1 : (byte)0);
	        }
	    });
	 
	    dialog.show();	
	}
}
