/*
 * Lets a user ask for a password reset by email and waits for the result as a broadcast. The right
 * button checks that the field is not empty, locks itself, hides old errors and sends the request
 * through PreloginAPIManager. The receiver, live only between onResumeEx and onPauseEx, drives the
 * progress bar and reports the outcome. Status 0 opens a dialog that leads to LoginActivity; any
 * other status shows the returned text inline and unlocks the button.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener {
	
	private EditText forget_password = null;
	private ImageView fail_icon= null;
    private TextView fail_text = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forget_password);
		
	    ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setBackgroundResource(R.drawable.button_left_cancel_style);
        btn_left.setOnClickListener(this);
        
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("Forget?");
        
        ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right.setBackgroundResource(R.drawable.button_right_send_style);
        btn_right.setOnClickListener(this);
        
        
		fail_icon = (ImageView) findViewById(R.id.forgotpwd_fail_icon);
		fail_text = (TextView) findViewById(R.id.forgotpwd_fail_label);
        forget_password = (EditText)findViewById(R.id.login_email_fill);
	}
	
	/**
	 * Re-enables the send button so the user can try again after fixing the email or after a
	 * server rejection.
	 */
	private void showForgotPwdErrorStatus(String errormessage){
		findViewById(R.id.btn_right).setClickable(true);
		fail_icon.setVisibility(View.VISIBLE);
		fail_text.setVisibility(View.VISIBLE);
		fail_text.setText(errormessage);
	}
	
	private void showForgotPwdSuccessStatus(String successmessage){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog can only be closed with OK, so a successful reset always ends on the login
		// screen.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_forgotpassword));
        alertDialog.setMessage(successmessage);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
	            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
	    		startActivity(intent);
	    		finish();
        	}
    	});
        alertDialog.show();
	}
	
	
	private void submitForgotPwdRequest(String email) {
		Tools.hideVirtualKeyboard(this);
		
		// Locks the send button so repeated taps cannot send duplicate requests while one is
		// pending. The error paths unlock it again.
		findViewById(R.id.btn_right).setClickable(false);
		fail_icon.setVisibility(View.INVISIBLE);
		fail_text.setVisibility(View.INVISIBLE);
		
		// The activity's own receiver picks up this broadcast and shows the progress bar.
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		
        PreloginAPIManager.getInstance(appEx).sendForgotPasswordRequest(email);
	}
	
	@Override
	public void onClickEvent(View v) {
		String username = "";
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
            username = forget_password.getText().toString();
            // An empty field gets an inline error and no request is sent.
            if (username == null || username.equals("")){
				showForgotPwdErrorStatus(getText(R.string.dialog_noemail).toString());
				return;
            }
            submitForgotPwdRequest(username);
			break;
		}
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());

 			// A network failure must unlock the button as well, otherwise the screen would stay
 			// stuck with the button disabled.
 			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
				findViewById(R.id.btn_right).setClickable(true);

				showAlertDialog(getResources()
						.getString(R.string.dialog_networkerror));
 			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {
				stopProgressBar();
			} else if (intent.getAction().equals("EVENT_FORGOTPWD_STATUS")) {
				stopProgressBar();

				// -1 is used when the extra is absent, so a missing status is treated as a
				// failure.
				int      loginStatus = intent.getIntExtra("DATA_STATUS", -1);
				String   loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");

				if (loginStatus == 0) {
					showForgotPwdSuccessStatus(loginStatusDesc);
				} else {
					showForgotPwdErrorStatus(loginStatusDesc);
				}
			}
		}
	};

	@Override
	public void onResumeEx() {
		// One receiver is registered under four filters, and a single unregisterReceiver in
		// onPauseEx removes all of them.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_FORGOTPWD_STATUS"));
	}

	@Override
	public void onDestroyEx() {
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

	}

}
