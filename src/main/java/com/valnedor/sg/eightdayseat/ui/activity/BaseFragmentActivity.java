/*
 * Base for the app's fragment-hosting screens: it stores display metrics in static ApplicationEx
 * fields, shows exit, error and members-only dialogs, and manages a progress bar and two broadcast
 * receivers. Lifecycle callbacks forward to the abstract onResumeEx, onPauseEx and onDestroyEx
 * hooks, and clicks go to onClickEvent. networkReceiver lives from each resume to the next pause.
 * appReceiver stays registered from the first resume until destroy, so refresh can run even while
 * the screen is paused. Receivers registered through the two-argument registerReceiver get the
 * permission check that the override adds.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{
	ApplicationEx appEx = null;
	Thread refreshThread = null;
	ProgressBar progressBar = null;
	/**
	 * True while a members-only dialog is on screen, which blocks a second one from opening.
	 */
	boolean showMemberDialog = false;
	/**
	 * Keeps appReceiver from being registered again on later resumes.
	 */
	boolean isAppReceiverRegistered = false;
	
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				// This dialog appears only while the screen is resumed, because the receiver is
				// unregistered in onPause.
				showAlertDialog(getResources().getString(R.string.dialog_networkerror));
				
			}
		}
	};
	public BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("EVENT_APPLAUNCH")){
				refresh(); //call from subclass
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appEx = (ApplicationEx)getApplication();
		try{
			// Fills static screen fields shared across the app; if anything throws, the error is
			// ignored and some fields may keep earlier values.
			DisplayMetrics displaymetrics = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			ApplicationEx.screenHeight = displaymetrics.heightPixels;
			ApplicationEx.screenWidth = displaymetrics.widthPixels;
			ApplicationEx.screenScale = displaymetrics.density;
			ApplicationEx.fontScale = displaymetrics.scaledDensity;
			// Width in density-independent units, scaled to 90%: a screen 1080 px wide at density
			// 3.0 gives 1080 / 3.0 * 0.9 = 324.
			ApplicationEx.imageMaxWidth = (int) (ApplicationEx.screenWidth / ApplicationEx.screenScale * 0.9d);
		}catch(Exception ex){
			
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.generic, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume = false;
		switch(item.getItemId()){
			// The refresh item is consumed here; every other item falls through to the framework's
			// handling.
			case R.id.menu_refresh:
				refresh(); //call from subclass
				isConsume = true;
				break;
		    default:
		        isConsume = super.onOptionsItemSelected(item);
		        break;
		}
	    return isConsume;
	}
	
	/**
	 * Replaces the default back behaviour, so back never finishes the screen directly. Only Yes in
	 * this non-cancelable dialog exits the application and finishes; No just cancels the dialog.
	 */
	public void onBackPressed() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.exit_title));
		builder.setMessage(getResources().getText(R.string.exit_message))
				   .setCancelable(false)
				   .setPositiveButton(getResources().getText(R.string.exit_yes), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	  appEx.exitApplication();
				    	  finish();
				       }
				   })
				   .setNegativeButton(getResources().getText(R.string.exit_no), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	public ApplicationEx getApplicationEx(){
		return appEx;
	}
	
	public void showMemberOnlyDialog() {
		// Stops repeated calls from stacking dialogs. Either button or the back key clears the flag,
		// and touching outside does not dismiss the dialog.
		if(showMemberDialog==false){
			showMemberDialog = true;
		}else{
			return;
		}
		
		// Only the email address survives the session reset.
		String emailaddress = MySession.getInstance().emailaddress;
		MySession.getInstance().reset();
		
		MySession.getInstance().emailaddress = emailaddress;
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_memberonly));	
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				showMemberDialog = false;
			}
		});
		alertDialog.setMessage(getText(R.string.dialog_memberonly));
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showMemberDialog = false;
				showWelcomeScreen();
			}
		});	
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showMemberDialog = false;
			}
		});	
		alertDialog.show();
	}
	public void showWelcomeScreen(){
		try{
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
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
		// Lazy lookup in this activity's layout. stopProgressBar clears the cached view, so each
		// start after a stop looks it up again; synchronized locks on the activity instance.
		if(progressBar==null){
			progressBar = (ProgressBar)findViewById(R.id.progress);
		}
		
		if(progressBar!=null){
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public synchronized void stopProgressBar(){
		if(progressBar!=null){
			progressBar.setVisibility(View.INVISIBLE);
		}
		progressBar = null;
	}
	
	public void onClick(View v){
		int id = v.getId();
		
		onClickEvent(v);
	}
	
	public abstract void onClickEvent(View v);
	
	/**
	 * The screens' and their fragments' receivers take only broadcasts from senders that hold
	 * BaseActivity.APP_EVENT_PERMISSION.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Calls the four-argument super form directly, so this override never calls itself again.
		return super.registerReceiver(receiver, filter, BaseActivity.APP_EVENT_PERMISSION, null);
	}
	
	public void onResume() {
		super.onResume();
		
		onResumeEx();
		
		// networkReceiver is registered on every resume and appReceiver on the first; failures are
		// ignored.
		try{
			registerReceiver(networkReceiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
			if(!isAppReceiverRegistered){
				registerReceiver(appReceiver, new IntentFilter("EVENT_APPLAUNCH"));
				isAppReceiverRegistered = true;
			}
		}catch(Exception ex){
			
		}
		
		// Logs heap use in bytes and as percentages of the current total, cut to whole numbers:
		// 30,000,000 used of 40,000,000 gives 75%.
		Runtime info = Runtime.getRuntime();
		final long freeSize = info.freeMemory();
		final long totalSize = info.totalMemory();
		final long usedSize = totalSize - freeSize;
		
		AppLog.log("onResume(" + getClass().getName() + "):APP MEMORY::used["+ usedSize+ "-" + ((int)(1d*usedSize*100d/((double)totalSize))) + "%]::free[" + freeSize + "-" + ((int)(1d*freeSize*100d/((double)totalSize))) + "%]::total[" + totalSize + "]");
	}
	
	public abstract void onResumeEx();
	
	public void onDestroy() {
		super.onDestroy();
		
		onDestroyEx();
		
		try{
			// networkReceiver is not handled here because onPause removes it.
			unregisterReceiver(appReceiver);
		}catch(Exception ex){
			
		}
	}
	
	public abstract void onDestroyEx();
	
	public void onPause() {
		super.onPause();
		
		onPauseEx();
		
		try{
			// A failed unregister, for example after registration threw in onResume, is ignored.
			unregisterReceiver(networkReceiver);
		}catch(Exception ex){}
	}
	
	public abstract void onPauseEx();
	
	/**
	 * Lets subclasses that override onKeyDown still reach FragmentActivity's default key handling
	 * without going through their own override.
	 */
	public boolean onKeyDownEx(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	//children can choose to override this method or just refresh themselves
	public void refresh() {
	}
	
	public void showAlertDialog(String message){
		showAlertDialog(getString(R.string.dialog_title_error), message);
	}
	
	public void showAlertDialog(String title, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();	
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(title);	
		alertDialog.setMessage(message);		
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		alertDialog.show();
	}
	
	/**
	 * Shows statusdesc in an untitled dialog whose OK button only closes it.
	 */
	public void processErrorStatus(int status, String statusdesc){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();	
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(statusdesc);		
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		alertDialog.show();
	}
}
