/*
 * Base for the app's fragments: it handles lifecycle logging, a progress bar looked up in the host
 * activity, alert and members-only dialogs, and an EVENT_APPLAUNCH receiver. Each Android
 * lifecycle call is logged here and then forwarded to the abstract onResumeEx, onPauseEx and
 * onDestroyEx hooks, and clicks go to onClickEvent. The receiver is registered on the host
 * activity at the first resume and removed at destroy. Each EVENT_APPLAUNCH it receives calls the
 * subclass's refresh. The progress bar reference is found lazily and dropped on stop, so start and
 * stop are meant to be called in pairs.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	ApplicationEx appEx = null;
	ProgressBar progressBar = null;
	/**
	 * Snapshot of the session's logon state, taken in onCreate and taken again on every resume.
	 */
	boolean isUserLogonWhenActivityCreated = false;
	boolean isNetworkDialogShow = false;
	/**
	 * Keeps appReceiver from being registered again on later resumes; it is set only after the
	 * register call returns without throwing.
	 */
	boolean isAppReceiverRegistered = false;
	View mainView = null; //main view for fragment
	public BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("EVENT_APPLAUNCH")){
				refresh(); //call from subclass
			}
		}
	};

	
	public void showMemberOnlyDialog() {
		// The session is reset but the email address is copied across it, so only that value
		// survives; No just closes the dialog.
		String emailaddress = MySession.getInstance().emailaddress;
		MySession.getInstance().reset();
		
		MySession.getInstance().emailaddress = emailaddress;
		
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_memberonly));	
		alertDialog.setMessage(getText(R.string.dialog_memberonly));
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showWelcomeScreen();
			}
		});	
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		alertDialog.show();
	}

	public void showWelcomeScreen(){
		try{
			Intent intent = new Intent(getActivity(), WelcomeActivity.class);
			startActivity(intent);
			// Any exception, such as getActivity() returning null once the fragment is detached,
			// is logged instead of thrown.
			getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
		}catch(Exception ex){
			AppLog.log("Ex: " + ex);
		}
	}
	protected synchronized boolean isProgressBarShown(){
		if(progressBar != null && progressBar.isShown())
			return true;
		
		return false;
	}
	
	public synchronized void startProgressBar(){
		// The view is looked up in the host activity's layout, not the fragment's, and cached
		// until stopProgressBar clears it; if no such view exists, both calls change nothing.
		if(progressBar==null){
			progressBar = (ProgressBar)getActivity().findViewById(R.id.progress);
		}
		
		if(progressBar!=null)
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public synchronized void stopProgressBar(){
		if(progressBar!=null)
		progressBar.setVisibility(View.INVISIBLE);
		// Clearing the reference makes the next startProgressBar look the view up again.
		progressBar = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("onCreate[" + this.getClass().getSimpleName() + "]");
		// Requires the fragment to be attached, and the cast assumes the host's Application is an
		// ApplicationEx.
		appEx = (ApplicationEx)getActivity().getApplication();
		
		isUserLogonWhenActivityCreated = MySession.getInstance().isUserLogon();
	}
	
	public void onResume() {
		super.onResume();
		AppLog.log("onResume[" + getClass().getSimpleName() + "]");
		onResumeEx();
		
		try{
			if(!isAppReceiverRegistered){
				// Registered through the host activity, so any registerReceiver override in the
				// host applies to this receiver too.
				getActivity().registerReceiver(appReceiver, new IntentFilter("EVENT_APPLAUNCH"));
				isAppReceiverRegistered = true;
			}
		}catch(Exception ex){
			
		}
		
		Tools.displayMemoryStatus("onResume[" + getClass().getSimpleName() + "]");
		
		isUserLogonWhenActivityCreated = MySession.getInstance().isUserLogon();
	}
	
	public abstract void initView();
	
	public abstract void onResumeEx();
	
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("onDestroy[" + getClass().getSimpleName() + "]");
		onDestroyEx();
		
		try{
			// Unregistering a receiver that was never registered throws, and the empty catch
			// absorbs that.
			getActivity().unregisterReceiver(appReceiver);
		}catch(Exception ex){
			
		}
	}
	
	public abstract void onDestroyEx();
	
	public void onPause() {
		super.onPause();
		AppLog.log("onPause[" + getClass().getSimpleName() + "]");
		onPauseEx();
	}
	
	public abstract void onPauseEx();
	
	public void onClick(View v){
		onClickEvent(v);
	}
	
	public abstract void onClickEvent(View v);
	
	public void showAlertDialog(String message){
		showAlertDialog(getString(R.string.dialog_title_error), message);
	}
	
	public void showAlertDialog(String title, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();	
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(title);	
		alertDialog.setMessage(message);		
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		alertDialog.show();
	}
	
	public abstract void refresh();
	
	public boolean onBackPressed(){
		// By default the back press is reported as not handled.
		return false;
	}
}
