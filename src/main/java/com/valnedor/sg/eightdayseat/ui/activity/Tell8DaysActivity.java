/*
 * Screen where a logged-in user types a comment about the eatery whose id comes in the "eatery_id"
 * extra and sends it through MemberAPIManager. onClickEvent checks the login and that the text is
 * not empty, then tell8Days locks the inputs and broadcasts EVENT_START_PROGRESSBAR. The receiver
 * answers that broadcast and the EVENT_TELL8DAYS_STATUS and EVENT_HTTP_EXCEPTION broadcasts: it
 * starts or stops the progress bar, shows the outcome and unlocks the inputs. The receiver only
 * listens between onResumeEx and onPauseEx. The caller's "btn_left" drawable also decides what OK
 * on the success dialog does.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class Tell8DaysActivity extends BaseActivity {
	
	/**
	 * Stays 0 when the caller passes no "eatery_id" extra, and is sent with the request unchanged.
	 */
	private long eatery_id = 0;	
	private EditText edittext_message = null;
	/**
	 * Besides setting the left button's look, this value selects the success behaviour:
	 * button_left_menu_style keeps the screen open, and any other drawable closes it.
	 */
	private int leftBtnId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tell8days);         
        eatery_id = getIntent().getLongExtra("eatery_id", 0);
        
        edittext_message = (EditText) findViewById(R.id.edittext_message);
        edittext_message.setOnClickListener(this);
      
        // A caller that passes no "btn_left" gets the cancel style, so after a success the screen
        // closes.
        leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_cancel2_style);   
        ImageView btn_left = (ImageView)findViewById(R.id.btn_left); 
        btn_left.setBackgroundResource(leftBtnId);
        btn_left.setOnClickListener(this);
        
        ImageView btn_right = (ImageView)findViewById(R.id.btn_right);       
        btn_right.setBackgroundResource(R.drawable.button_right_send_blue_style);
        btn_right.setOnClickListener(this);
        
        TextView title_txt = (TextView)findViewById(R.id.title_text);
        title_txt.setText("Tell 8 DAYS");
	} 

	private void tell8Days(String comment) {
		// Both inputs stay unclickable until EVENT_TELL8DAYS_STATUS or EVENT_HTTP_EXCEPTION arrives.
		// Only the failure branch, the HTTP exception and the menu-style OK path make them
		// clickable again.
		findViewById(R.id.edittext_message).setClickable(false);
		findViewById(R.id.btn_right).setClickable(false);
		
		// The spinner is started through a broadcast, not a direct call, so it only appears while
		// the receiver below is registered.
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);	
		
		// Nothing is read back here; the outcome is handled later by the receiver's status and
		// HTTP-exception branches.
		MemberAPIManager.getInstance(appEx).sendTell8DaysRequest(eatery_id, comment);
	}
	
	private void tell8DaysSuccess() {
		// The dialog can't be cancelled or dismissed by a touch outside it, so pressing OK is the
		// only way out and one of the two branches below always runs.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create(); 
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_tell8days));
		alertDialog.setMessage(getText(R.string.dialog_tell8days_success));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				// Menu style clears the field and re-enables the inputs for another comment; any
				// other style hides the keyboard and closes through onBackPressed.
				if(leftBtnId == R.drawable.button_left_menu_style) {
					findViewById(R.id.edittext_message).setClickable(true);
					findViewById(R.id.btn_right).setClickable(true);
					edittext_message.setText("");									       
				}else{
					Tools.hideVirtualKeyboard(Tell8DaysActivity.this);
					onBackPressed();
				}
			} 
		}); 
		alertDialog.setCancelable(false);
		alertDialog.show(); 
		
	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
			case R.id.btn_left:				
				onBackPressed();				
				break;
				
			case R.id.btn_right:
				// The login check comes first, so a logged-out user sees the member-only dialog
				// even when the text is empty.
				if(!MySession.getInstance().isUserLogon()){
					showMemberOnlyDialog();
				}else{
					String comment = edittext_message.getText().toString();
					// Only a fully empty string is rejected; whitespace such as "  " passes and is
					// sent.
					if(comment == null || comment.equals(""))
						showAlertDialog(getText(R.string.dialog_notell8days).toString());
					else
						tell8Days(comment);
				}
				break;
		}
	}
	
	public void onResumeEx() {		 	
		// The same receiver instance is registered for all three actions.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_TELL8DAYS_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));			
	}
	
	@Override
	public void onDestroyEx() {
		
	}
	
	public void onPauseEx() {	
		// One unregisterReceiver call removes the receiver from all three registrations.
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onBackPressed() {
		Tools.hideVirtualKeyboard(Tell8DaysActivity.this);	
		finish();	
		// Runs after finish so the closing screen slides out to the bottom, with no enter
		// animation for the screen underneath.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) { 
			
			AppLog.log("onReceive:" + intent.getAction());
		
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){	
				stopProgressBar();
				
				findViewById(R.id.edittext_message).setClickable(true);
				findViewById(R.id.btn_right).setClickable(true);
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();
				
			} else if(intent.getAction().equals("EVENT_TELL8DAYS_STATUS")) {
				stopProgressBar();
				// A missing DATA_STATUS reads as -1 and takes the failure branch; only 0 counts as
				// success.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status == 0){					
					tell8DaysSuccess();
				}else{
					findViewById(R.id.edittext_message).setClickable(true);
					findViewById(R.id.btn_right).setClickable(true);
					
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}				
			}			
		}  
	};	
	
}
