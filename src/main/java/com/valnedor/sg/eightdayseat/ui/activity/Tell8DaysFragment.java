/*
 * Fragment form of the Tell 8 DAYS screen, hosted by MainFragmentActivity. It has the same login
 * and empty-text checks, request, progress broadcast and status handling. The left button is fixed
 * to menu style, so after a success the user stays on the screen with an empty field. A
 * global-layout listener on the activity's content view decides from the covered window height
 * whether the soft keyboard is showing. With keyboardVisibleFlag and initKeyboardFlag it forces
 * the keyboard open once and calls menuClicked when the keyboard closes. initView adds the
 * listener and onDestroyEx removes it, while onResumeEx and onPauseEx register and unregister the
 * receiver on the host activity.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class Tell8DaysFragment extends BaseFragment {
	
	/**
	 * Nothing in this class assigns this field, so requests are sent with eatery id 0.
	 */
	private long eatery_id = 0;	
	private EditText edittext_message = null;
	private int leftBtnId = 0;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * Set by a layout pass that sees the keyboard open. A later pass that sees it closed uses this
	 * flag to tell a real close from the normal closed state.
	 */
	private boolean keyboardVisibleFlag = false;
	/**
	 * While true, the first layout pass that finds the keyboard closed, with no open seen before
	 * it, forces the keyboard open and clears the flag. Taps on the field or on the left button
	 * set it again.
	 */
	private boolean initKeyboardFlag = true;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.activity_tell8days, null);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		initView();
    }
    
    public void initView() {    	
        
    	mainView = getView();
    	
        edittext_message = (EditText) mainView.findViewById(R.id.edittext_message);
        edittext_message.setOnClickListener(this);
      
        // Because this is always menu style, tell8DaysSuccess's OK handler always re-enables the
        // inputs and clears the text.
        leftBtnId = R.drawable.button_left_menu_style;   
        ImageView btn_left = (ImageView)mainView.findViewById(R.id.btn_left); 
        btn_left.setBackgroundResource(leftBtnId);
        btn_left.setOnClickListener(this);
        
        ImageView btn_right = (ImageView)mainView.findViewById(R.id.btn_right);       
        btn_right.setBackgroundResource(R.drawable.button_right_send_blue_style);
        btn_right.setOnClickListener(this);
        
        TextView title_txt = (TextView)mainView.findViewById(R.id.title_text);
        title_txt.setText("Tell 8 DAYS");  
        
        // The listener is attached to the whole window's content view, so it runs on every layout
        // pass there, including the resize the keyboard causes.
        final View activityRootView = getActivity().findViewById(android.R.id.content);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//r will be populated with the coordinates of your view that area still visible.
			    Rect r = new Rect();
			    activityRootView.getWindowVisibleDisplayFrame(r);
			 
			    // Example: with a root height of 1920 and a visible frame from 50 to 1100, the
			    // difference is 870, so the keyboard counts as open. With the frame from 50 to
			    // 1920, the difference is 50, so it counts as closed.
			    int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
			    if (heightDiff > 100) {
			        // if more than 100 pixels, its probably a keyboard...
			        //ok now we know the keyboard is up...
			    	AppLog.log("Keyboard Open");
					keyboardVisibleFlag = true;
			    } else {
			        // ok now we know the keyboard is down...
			    	AppLog.log("Keyboard Close");	
			    	// Only a change from open to closed calls menuClicked, and clearing the flag
			    	// keeps later closed passes from calling it again.
			    	if (keyboardVisibleFlag) {
			    		MainFragmentActivity main = (MainFragmentActivity)Tell8DaysFragment.this.getActivity();
			    		main.menuClicked();
			    		keyboardVisibleFlag = false;
			    	}else {
			    		keyboardVisibleFlag = false;
			    		if (initKeyboardFlag) {
			    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							// toggleSoftInput flips the keyboard state; it is only reached when
							// the keyboard is judged closed, so here it opens it.
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
							initKeyboardFlag = false;
			    		}
			    	}
			    }
			}
        };
        // The same listener object must reach removeGlobalOnLayoutListener in onDestroyEx; until
        // then it keeps running for every layout pass of the host activity.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}


	private void tell8Days(String comment) {
		mainView.findViewById(R.id.edittext_message).setClickable(false);
		mainView.findViewById(R.id.btn_right).setClickable(false);
		
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);	
		
		MemberAPIManager.getInstance(appEx).sendTell8DaysRequest(eatery_id, comment);
	}
	
	private void tell8DaysSuccess() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create(); 
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_tell8days));
		alertDialog.setMessage(getText(R.string.dialog_tell8days_success));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				if(leftBtnId == R.drawable.button_left_menu_style) {
					mainView.findViewById(R.id.edittext_message).setClickable(true);
					mainView.findViewById(R.id.btn_right).setClickable(true);
					edittext_message.setText("");									       
				}else{
					Tools.hideVirtualKeyboard(getActivity());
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
			case R.id.edittext_message:
				// A tap while the keyboard is up does nothing. Otherwise it calls menuClicked and
				// re-arms initKeyboardFlag, so the next closed layout pass forces the keyboard
				// open.
				if (keyboardVisibleFlag) {
		    		
		    	}else {
		    		AppLog.log("keyboardVisibleFlag: false");
		    		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		    		main.menuClicked();
		    		keyboardVisibleFlag = false;
		    		initKeyboardFlag = true;
		    	}
				break;
			case R.id.btn_left:
				// With the keyboard up, this only hides it, and the layout listener then sees the
				// close and calls menuClicked. With the keyboard down, menuClicked is called
				// directly.
				if (keyboardVisibleFlag) {
					AppLog.log("keyboardVisibleFlag: true");
		    		Tools.hideVirtualKeyboard(getActivity());
		    	}else {
		    		AppLog.log("keyboardVisibleFlag: false");
		    		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		    		main.menuClicked();
		    		keyboardVisibleFlag = false;
		    		initKeyboardFlag = true;
		    	}
				break;
				
			case R.id.btn_right:
				// The login check comes before the empty-text check, as in the activity form.
				if(!MySession.getInstance().isUserLogon()){
					showMemberOnlyDialog();
				}else{
					String comment = edittext_message.getText().toString();
					if(comment == null || comment.equals(""))
						showAlertDialog(getText(R.string.dialog_notell8days).toString());
					else
						tell8Days(comment);
				}
				break;
		}
	}
	
	public void onResumeEx() {		 	
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_TELL8DAYS_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));			
	}
	
	@SuppressWarnings("deprecation")
	public void onDestroyEx() {
		// Removes the listener added in initView by looking up the same content view; the
		// deprecated call is why the method suppresses warnings.
		final View activityRootView = getActivity().findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}
	
	public void onPauseEx() {	
		// Must run on the same host activity that registered the receiver in onResumeEx; one call
		// removes all three registrations.
		getActivity().unregisterReceiver(receiver);
	}
	
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) { 
			
			AppLog.log("onReceive:" + intent.getAction());
		
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){	
				stopProgressBar();
				
				mainView.findViewById(R.id.edittext_message).setClickable(true);
				mainView.findViewById(R.id.btn_right).setClickable(true);
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();
				
			} else if(intent.getAction().equals("EVENT_TELL8DAYS_STATUS")) {
				stopProgressBar();
				// A missing DATA_STATUS gives -1, which shows DATA_STATUSDESC and unlocks the
				// inputs; only 0 opens the success dialog.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status == 0){					
					tell8DaysSuccess();
				}else{
					mainView.findViewById(R.id.edittext_message).setClickable(true);
					mainView.findViewById(R.id.btn_right).setClickable(true);
					
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}				
			}			
		}  
	};

	@Override
	public void refresh() {		
	}	
}
