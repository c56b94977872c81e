/*
 * Shows seven notification-setting toggles and keeps them in step with the member API through
 * broadcasts. onResumeEx registers one receiver for four actions and calls refresh, which
 * broadcasts a progress start and requests the current settings. The settings reply loads the
 * SettingObj held by the manager into the toggles through updateUI. A tap on a toggle disables it,
 * swaps its background for a progress animation and sends an update with only that setting's byte
 * set. The update reply or an HTTP-exception broadcast clears the animation, and failures also
 * flip pending toggles back, while onPauseEx unregisters the receiver so replies are only handled
 * between resume and pause.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.object.SettingObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class SettingsFragment extends BaseFragment{
    /**
     * Each toggle is bound in initView and drives exactly one byte position of
     * sendUpdateSettingsRequest; a toggle that is not clickable is treated as having a request in
     * flight.
     */
    private ToggleButton img_setting_follow_me = null;
    private ToggleButton img_setting_new_all_deal = null;
	private ToggleButton img_setting_new_jfm_deal = null;
	private ToggleButton img_setting_new_8dayssays = null;
	private ToggleButton img_setting_likecomment_my_post = null;
	private  ToggleButton img_setting_sendmegift = null;
	private ToggleButton img_setting_comment_after_my_post = null;
	/**
	 * Settings taken from MemberAPIManager; it can be null before any settings reply, and updateUI
	 * then leaves the toggles as they are.
	 */
	private SettingObj settingObj = null;
    
    /**
     * Registered on the activity without a handler, so onReceive runs on the main thread and can
     * change the toggles directly.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			// A transport failure means no status reply will come for a pending toggle, so the
			// spinner and every disabled toggle are reset here.
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
				restorePendingToggles();
			}else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			}else if (intent.getAction().equals("EVENT_MYSETTINGS_STATUS")) {
				stopProgressBar();
				// -1 is the default for a missing extra, so only an explicit 0 counts as success.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status==0){//success
					// Reads the object back from the manager rather than from the intent, so the
					// manager has to store the parsed settings before it sends this broadcast.
					settingObj = MemberAPIManager.getInstance(appEx).getMySettingObj();
					updateUI();
				}else{
					String statusDesc = intent.getStringExtra("DATA_STATUSDESC");
					((BaseFragmentActivity)getActivity()).showAlertDialog(statusDesc);
				}
			}else if (intent.getAction().equals("EVENT_UPDATESETTINGS_STATUS")) {
				stopProgressBar();
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status==0){//success
					// Each extra defaults to -1; a value of 0 or more marks the setting the reply
					// is about, matching the single non-negative byte each tap in onClickEvent
					// sends.
					byte followme_status = intent.getByteExtra("followme_status", (byte)-1);
					byte newjfmdeal_status = intent.getByteExtra("newjfmdeal_status", (byte)-1);
					byte newpublicdeal_status = intent.getByteExtra("newpublicdeal_status", (byte)-1);
					byte new8dayssays_status = intent.getByteExtra("new8dayssays_status", (byte)-1);
					byte sendmegift_status = intent.getByteExtra("sendmegift_status", (byte)-1);
					byte likeorcommentmypost_status = intent.getByteExtra("likeorcommentmypost_status", (byte)-1);
					byte commentafterme_status = intent.getByteExtra("commentafterme_status", (byte)-1);
					
					// the toggle whose setting was updated stops its progress animation
					ToggleButton btn = null;
					// If several extras are non-negative, the last matching check wins, e.g.
					// follow-me 1 and comment-after 0 select img_setting_comment_after_my_post,
					// and only that toggle is restored.
					if(followme_status >=0){
						btn = img_setting_follow_me;
					}
					if(newjfmdeal_status>=0){
						btn = img_setting_new_jfm_deal;
					}
					if(newpublicdeal_status>=0){
						btn = img_setting_new_all_deal;
					}
					if(new8dayssays_status>=0){
						btn = img_setting_new_8dayssays;
					}
					if(likeorcommentmypost_status>=0){
						btn = img_setting_likecomment_my_post;
					}
					if(sendmegift_status>=0){
						btn = img_setting_sendmegift;
					}
					if(commentafterme_status>=0){
						btn = img_setting_comment_after_my_post;
					}
					// No identified setting means no toggle to restore, so the reply is ignored.
					if(btn == null){
						return;
					}
					// The cast relies on onClickEvent having given this toggle the
					// R.anim.icon_progress background; its checked state stays as the user set it.
					AnimationDrawable anim = (AnimationDrawable)btn.getBackground();
					anim.stop();
					btn.setBackgroundResource(R.drawable.toggle_button_mobile_style);
					// This makes the toggle tappable again after onClickEvent disabled it; a failed
					// reply does so through restorePendingToggles.
					btn.setClickable(true);
					
				}else{
					String statusDesc = intent.getStringExtra("DATA_STATUSDESC");
					// Pending toggles are flipped back before the alert, so they show their
					// pre-tap state while the dialog is up.
					restorePendingToggles();
					((BaseFragmentActivity)getActivity()).showAlertDialog(statusDesc);
				}
			}
		}
	};
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's root view are not applied; the
		// fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.activity_settings, null);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView uses getView(), which returns the view from onCreateView by the time this
		// callback runs.
		initView();
	}
	@Override
	public void initView() {
		// The toggles are not filled here; they only get values in updateUI once
		// EVENT_MYSETTINGS_STATUS succeeds.
		settingObj = MemberAPIManager.getInstance(appEx).getMySettingObj();
		
		mainView = getView();
		// The fragment is the click listener for the menu button and every toggle; onClickEvent
		// tells them apart by view id.
		ImageView btn_navigation = (ImageView)mainView.findViewById(R.id.btn_left);
		btn_navigation.setBackgroundResource(R.drawable.button_left_menu_style);
		btn_navigation.setOnClickListener(this);
		
		TextView title_txt = (TextView)mainView.findViewById(R.id.title_text);
		title_txt.setText(getText(R.string.side_menu_text_settings));
		
		
		img_setting_follow_me = (ToggleButton)mainView.findViewById(R.id.img_setting_follow_me);
		img_setting_follow_me.setOnClickListener(this);
		
		img_setting_new_all_deal = (ToggleButton)mainView.findViewById(R.id.img_setting_new_all_deal);
		img_setting_new_all_deal.setOnClickListener(this);
		
		img_setting_new_jfm_deal = (ToggleButton)mainView.findViewById(R.id.img_setting_new_jfm_deal);
		img_setting_new_jfm_deal.setOnClickListener(this);
		
		img_setting_new_8dayssays = (ToggleButton)mainView.findViewById(R.id.img_setting_new_8dayssays);
		img_setting_new_8dayssays.setOnClickListener(this);
		
		img_setting_sendmegift = (ToggleButton)mainView.findViewById(R.id.img_setting_sendmegift);
		img_setting_sendmegift.setOnClickListener(this);
		
		img_setting_likecomment_my_post = (ToggleButton)mainView.findViewById(R.id.img_setting_likecomment_my_post);
		img_setting_likecomment_my_post.setOnClickListener(this);
		
		img_setting_comment_after_my_post = (ToggleButton)mainView.findViewById(R.id.img_setting_comment_after_my_post);
		img_setting_comment_after_my_post.setOnClickListener(this);
		
		
	}
	
    @Override
    public void onClickEvent(View v) {
    	// R.id.btn_left opens the side menu; the seven toggle cases differ only in which argument
    	// position carries 1 or 0.
    	switch (v.getId()) {

        case R.id.btn_left:
                MainFragmentActivity main = (MainFragmentActivity)getActivity();
                main.menuClicked();
                break;
                
        case R.id.img_setting_follow_me:
        	// A ToggleButton flips its checked state before its click listener runs, so this is
        	// the new value the user asked for; restorePendingToggles flips it back on failure.
        	boolean isChecked_follow_me = img_setting_follow_me.isChecked();
        	// Blocks repeat taps while the request is in flight; the reply for this
        	// setting restores the style and clickability.
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	// The cast requires R.anim.icon_progress to be an animation-list drawable.
        	AnimationDrawable anim = (AnimationDrawable)v.getBackground();
        	// The request is sent only when the freshly set animation is not already running.
        	if (!anim.isRunning()) {  
        		anim.start();  
        		// Argument positions, first to seventh: new 8dayssays, new all deal, new jfm deal,
        		// follow me, send me gift, like or comment my post, comment after my post; the
        		// tapped one gets 1 for on or 0 for off and every other position is -1.
        		MemberAPIManager.getInstance(appEx)
				.sendUpdateSettingsRequest(
						(byte)-1, 
						(byte)-1,
						(byte)-1,
						isChecked_follow_me?(byte)1:(byte)0,
						(byte)-1,
						(byte)-1,
						(byte)-1
						);
        	}
    		
            break;      
        case R.id.img_setting_new_all_deal:
        	boolean isChecked_new_all_deal = img_setting_new_all_deal.isChecked();
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	AnimationDrawable anim1 = (AnimationDrawable)v.getBackground();
        	if (!anim1.isRunning()) {  
        		anim1.start();  
        		MemberAPIManager.getInstance(appEx)
			.sendUpdateSettingsRequest(
					(byte)-1, 
					isChecked_new_all_deal?(byte)1:(byte)0,
					(byte)-1,
					(byte)-1,
					(byte)-1,
					(byte)-1,
					(byte)-1
					);
        	}	    		
            break;
        case R.id.img_setting_new_8dayssays:
        	boolean isChecked_new_8dayssays = img_setting_new_8dayssays.isChecked();
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	AnimationDrawable anim2 = (AnimationDrawable)v.getBackground();
        	if (!anim2.isRunning()) {  
        		anim2.start();  
        		MemberAPIManager.getInstance(appEx)
				.sendUpdateSettingsRequest(
						isChecked_new_8dayssays?(byte)1:(byte)0,
						(byte)-1,
						(byte)-1,
						(byte)-1,
						(byte)-1,
						(byte)-1,
						(byte)-1
						);
        	}    		
            break;
        case R.id.img_setting_new_jfm_deal:
        	boolean isChecked_new_jfm_deal = img_setting_new_jfm_deal.isChecked();
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	AnimationDrawable anim3 = (AnimationDrawable)v.getBackground();
        	if (!anim3.isRunning()) {  
        		anim3.start();  
        		MemberAPIManager.getInstance(appEx)
				.sendUpdateSettingsRequest(
						(byte)-1, 
						(byte)-1, 
						isChecked_new_jfm_deal?(byte)1:(byte)0, 
						(byte)-1, 
						(byte)-1, 
						(byte)-1, 
						(byte)-1
						);
        	}    		
            break;
        case R.id.img_setting_sendmegift:
        	boolean isChecked_sendmegift = img_setting_sendmegift.isChecked();
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	AnimationDrawable anim4 = (AnimationDrawable)v.getBackground();
        	if (!anim4.isRunning()) {  
        		anim4.start();  
        		MemberAPIManager.getInstance(appEx)
				.sendUpdateSettingsRequest(
						(byte)-1, 
						(byte)-1,
						(byte)-1,
						(byte)-1,
						isChecked_sendmegift?(byte)1:(byte)0,
						(byte)-1,
						(byte)-1
						);
        	}
    		
            break;
        case R.id.img_setting_likecomment_my_post:
        	boolean isChecked_likecomment_my_post = img_setting_likecomment_my_post.isChecked();
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	AnimationDrawable anim5 = (AnimationDrawable)v.getBackground();
        	if (!anim5.isRunning()) {  
        		anim5.start();  
        		MemberAPIManager.getInstance(appEx)
				.sendUpdateSettingsRequest(
						(byte)-1, 
						(byte)-1, 
						(byte)-1, 
						(byte)-1, 
						(byte)-1, 
						isChecked_likecomment_my_post?(byte)1:(byte)0, 
						(byte)-1);
        	}    		
            break;
        case R.id.img_setting_comment_after_my_post:
        	boolean isChecked_comment_after_my_post = img_setting_comment_after_my_post.isChecked();
        	v.setClickable(false);
        	v.setBackgroundResource(R.anim.icon_progress); 
        	AnimationDrawable anim6 = (AnimationDrawable)v.getBackground();
        	if (!anim6.isRunning()) {  
        		anim6.start();  
        		MemberAPIManager.getInstance(appEx)
				.sendUpdateSettingsRequest(
						(byte)-1, 
						(byte)-1,
						(byte)-1,
						(byte)-1,
						(byte)-1,
						(byte)-1,
						isChecked_comment_after_my_post?(byte)1:(byte)0
						);
        	}
    		
            break;
           
        default:
            break;
    	}

	}
    
    /**
     * Copies the seven boolean fields of settingObj onto the toggles; setChecked does not fire the
     * click listener, so no update requests are sent from here.
     */
    public void updateUI(){
    	if(settingObj!=null){
    		img_setting_follow_me.setChecked(settingObj.followme_status);
    		img_setting_comment_after_my_post.setChecked(settingObj.commentafterme_status);
    		img_setting_new_all_deal.setChecked(settingObj.newpublicdeal_status);
    		img_setting_new_jfm_deal.setChecked(settingObj.newjfmdeal_status);
    		img_setting_new_8dayssays.setChecked(settingObj.new8dayssays_status);
    		img_setting_sendmegift.setChecked(settingObj.sendmegift_status);
    		img_setting_likecomment_my_post.setChecked(settingObj.likeorcommentmypost_status);
    	}
    	
    }
    
	/**
	 * Treats every non-clickable toggle as pending: it stops the animation, restores the normal
	 * style, re-enables the toggle and calls toggle() to undo the tap. For example, follow-me
	 * tapped from off to on whose request fails ends up unchecked and clickable, while idle
	 * toggles are untouched.
	 */
	private void restorePendingToggles() {
		ToggleButton[] toggles = {img_setting_follow_me, img_setting_new_all_deal, img_setting_new_jfm_deal,
				img_setting_new_8dayssays, img_setting_likecomment_my_post, img_setting_sendmegift,
				img_setting_comment_after_my_post};
		for (ToggleButton btn : toggles) {
			if (!btn.isClickable()) {
				((AnimationDrawable)btn.getBackground()).stop();
				btn.setBackgroundResource(R.drawable.toggle_button_mobile_style);
				btn.setClickable(true);
				btn.toggle();
			}
		}
	}

	@Override
	public void onResumeEx() {
		TrackingHelper.getInstance(appEx).track(40, "");
		 // The same receiver is registered under four filters, and the single unregisterReceiver
		 // in onPauseEx removes all of them.
		 registerSettingsReceiver(new IntentFilter("EVENT_UPDATESETTINGS_STATUS"));
		 registerSettingsReceiver(new IntentFilter("EVENT_MYSETTINGS_STATUS"));
		 registerSettingsReceiver(new IntentFilter("EVENT_START_PROGRESSBAR"));
		 registerSettingsReceiver(new IntentFilter("EVENT_HTTP_EXCEPTION"));
		 // refresh runs after registration so that its start-progress broadcast and the settings
		 // reply reach this receiver.
		 refresh();
	}
	private void registerSettingsReceiver(IntentFilter filter) {
		// Context.RECEIVER_NOT_EXPORTED exists from API 33; with it, broadcasts from other apps do
		// not reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(this.receiver, filter);
		}
	}
	@Override
	public void onDestroyEx() {
		
	}
	@Override
	public void onPauseEx() {
		 // Pairs with the four registrations in onResumeEx; replies sent while the fragment is
		 // paused are not received.
		 getActivity().unregisterReceiver(this.receiver);
	}
	@Override
	public void refresh() {
		// Sending EVENT_START_PROGRESSBAR through appEx reaches this fragment's own receiver,
		// which starts the progress bar; the stop comes with EVENT_MYSETTINGS_STATUS or
		// EVENT_HTTP_EXCEPTION.
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		MemberAPIManager.getInstance(appEx).sendMySettingsRequest();
	}
}
