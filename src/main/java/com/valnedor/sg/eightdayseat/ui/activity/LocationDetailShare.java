/*
 * Lets the user share an eatery, passed serialized in the intent, to Facebook and/or Twitter with
 * an editable message. onCreate builds a default message by putting the eatery name into a string
 * template, and shortens the name for the Twitter limit when the share type is 1. onResumeEx
 * registers broadcast receivers and preselects a toggle from DATA_SHARE_TYPE, then initMessageBox
 * applies the length limit of the chosen network (the Twitter constant or 500). The share button
 * calls postFacebook, which logs in with publish permission and posts to me/feed, and postTwitter,
 * which posts through ShareTwitter and starts a polling task. Facebook results only arrive because
 * onActivityResult forwards to callbackManager.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.ShareTwitter;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LocationDetailShare extends BaseActivity {

	private EditText location_message = null;
	private ToggleButton toggleFacebook = null;
	private ToggleButton toggleTwitter = null;
	private ShareTwitter shareTwitter = null;
	/**
	 * Polled by SocialBgAsyncTask; set only in onDestroyEx, so the Twitter status polling runs
	 * until the activity is destroyed.
	 */
	private boolean exitAsync = false;
	private EateryDetailObj eateryObj = null;

	private ImageView location_image = null;
	private TextView tw_char_counter = null;

	/**
	 * 0 preselects Facebook, 1 preselects Twitter; onPauseEx sets it to -1 so a later resume
	 * matches no case and leaves the user's toggles alone.
	 */
	private int defaultShareType = 0;
	private boolean backPressed = false;
	CallbackManager callbackManager = null;

	/**
	 * Registered in onResumeEx and unregistered in onPauseEx, so it only reacts while the screen
	 * is in front. A Twitter authentication failure unchecks Twitter, relaxes the limit to 500 and
	 * drops the session so the next selection creates a new one.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_TW_UNAUTHENTICATED")) {
                AppLog.log("FAIL");
                toggleTwitter.setChecked(false);
                initMessageBox();
                shareTwitter = null;
			} else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {
                stopProgressBar();
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
                startProgressBar();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The SDK is initialized before the CallbackManager is created and before any Facebook
        // call made later in this class.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_location_share);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_cancel2_style);
		btn_left.setOnClickListener(this);

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_sharetext_style);
		btn_right.setOnClickListener(this);

		TextView view = (TextView) findViewById(R.id.title_text);
		toggleFacebook = (ToggleButton) findViewById(R.id.toggle_share_facebook);
		toggleFacebook.setOnClickListener(this);
		toggleTwitter = (ToggleButton) findViewById(R.id.toggle_twitter);
		toggleTwitter.setOnClickListener(this);

		((TextView) findViewById(R.id.title_text)).setText("Share");

		defaultShareType = this.getIntent().getIntExtra("DATA_SHARE_TYPE", 0);
		eateryObj = (EateryDetailObj) this.getIntent().getSerializableExtra(
				"DATA_EATERY_OBJ");

		location_image = (ImageView) this.findViewById(R.id.location_image);
		location_message = (EditText) this.findViewById(R.id.location_message);
		String share_message_default = this.getResources()
				.getText(R.string.share_message_default).toString();
		String share_eatery_tag = this.getResources().getText(
				R.string.share_eatery_tag).toString();
		if (defaultShareType == 1) {
			// Length of the template without the tag, i.e. the fixed text around the name. If the
			// limit were 140, the template 40 chars and the tag 10, the fixed part is 30; a
			// 120-char name exceeds the 110 left and becomes its first 107 chars plus "...",
			// exactly 110.
			int share_message_default_length = share_message_default.length()
					- share_eatery_tag.length();
			String eatery_name = eateryObj.eatery_name;
			if (Const.EATERY_TWITTER_CHARACTERLIMIT
					- (share_message_default_length) < eatery_name.length())
				eatery_name = eatery_name.substring(
						0,
						Const.EATERY_TWITTER_CHARACTERLIMIT
								- share_message_default_length - 3)
						+ "...";
			share_message_default = share_message_default.replace(
					share_eatery_tag, eatery_name);
		} else {
            share_message_default = share_message_default.replace(share_eatery_tag, eateryObj.eatery_name);
		}

		location_message.setText(share_message_default);
		tw_char_counter = (TextView) findViewById(R.id.tw_char_counter);
		
		// The placeholder is shown while a missing thumbnail loads, and also when there is no
		// thumbnail at all.
		if (eateryObj.thumbnail != null
				&& !eateryObj.thumbnail.equals("")) {	
			String thumbnailURL = Tools.getFinalEateryImageURL(eateryObj.thumbnail);
			AppLog.log("thumbnailURL: " + thumbnailURL);
			Bitmap tmpBitmap = this.appEx.getImageCache().getGenericImage(thumbnailURL);
			if (tmpBitmap == null) {
			    location_image.setImageResource(R.drawable.default_eateryimg_feed);
				this.appEx.getImageCache().loadImage(thumbnailURL, location_image);
			} else {
    			location_image.setImageBitmap(tmpBitmap);
			}
		}else{
			location_image.setImageResource(R.drawable.default_eateryimg_feed);
		}

		// The counter is refreshed on every edit, against the Twitter limit or 500 depending on
		// the Twitter toggle at that moment.
		location_message.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (toggleTwitter.isChecked()) {
                    tw_char_counter.setText(s.length() + "/" + Const.EATERY_TWITTER_CHARACTERLIMIT);
                } else {
                    tw_char_counter.setText(s.length() + "/" + 500);
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// With no network selected only a toast appears, and the share button stays clickable.
			if ((!toggleTwitter.isChecked())
					&& (!toggleFacebook.isChecked())) {
				Toast.makeText(LocationDetailShare.this,
						"No sharing method selected.",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Tools.hideVirtualKeyboard(LocationDetailShare.this);
			// Blocks repeated posts; only the Facebook cancel and error callbacks make the button
			// clickable again.
			findViewById(R.id.btn_right).setClickable(false);
			Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(startIntent);
			if (toggleFacebook.isChecked()) {
				postFacebook();
			}
			if (toggleTwitter.isChecked()) {
				location_message.setText(location_message.getText());
				postTwitter();
			}
			
            break;
            
        case R.id.toggle_share_facebook:
        	// Checking Facebook just reapplies the message limit for the current Twitter state.
        	if (toggleFacebook.isChecked()) {
				initMessageBox();
				break;
			}
        	// unchecking Facebook falls through to re-apply the Twitter state
        case R.id.toggle_twitter:     
        	// Selecting Twitter creates and logs in a session if there is none, then switches the
        	// message box to the Twitter limit.
        	if (toggleTwitter.isChecked()) {
                initTwitterSession();
                initMessageBox();
			}
			
			break;
		}
	}

	/**
	 * Also called from the Facebook completion callback, so the screen closes after any post
	 * attempt. The Facebook logout means each share asks for login again; errors from hiding the
	 * keyboard or logging out are ignored so finish still runs.
	 */
	@Override
	public void onBackPressed() {
		AppLog.log("onBackPressed");
		try {
			Tools.hideVirtualKeyboard(LocationDetailShare.this);
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
		}
		this.finish();
		this.overridePendingTransition(R.anim.hold,
				R.anim.slide_out_to_bottom);
	}

	@Override
	public void onResumeEx() {
		AppLog.log("INSIDE RESUME!!");
		this.registerReceiver(receiver, new IntentFilter(
				"EVENT_TW_UNAUTHENTICATED"));
		this.registerReceiver(receiver, new IntentFilter(
				"EVENT_STOP_PROGRESSBAR"));
		this.registerReceiver(receiver, new IntentFilter(
				"EVENT_START_PROGRESSBAR"));
		// Only the first resume matches a case here, because onPauseEx resets defaultShareType to
		// -1.
		switch (defaultShareType) {
		case 0:
			toggleFacebook.setChecked(true);
            tw_char_counter.setText(location_message.getText().length() + "/" + 500);

			break;
		case 1:
            initTwitterSession();
            toggleTwitter.setChecked(true);
            tw_char_counter.setText(location_message.getText().length() + "/" + Const.EATERY_TWITTER_CHARACTERLIMIT);
			break;
		}
        initMessageBox();
	}

	@Override
	public void onDestroyEx() {
		AppLog.log("onDestroyEx");
        exitAsync = true;
	}

	@Override
	public void onPauseEx() {
		AppLog.log("onPauseEx");
        this.unregisterReceiver(receiver);
        defaultShareType = -1;
	}

	/**
	 * setFilters replaces the filter rather than adding one. A LengthFilter only limits new input,
	 * so text already longer than the Twitter limit is cut explicitly; the cursor is then moved to
	 * the end.
	 */
	private void initMessageBox() {
		if (toggleTwitter.isChecked()) {
            tw_char_counter.setText(location_message.getText().length() + "/" + Const.EATERY_TWITTER_CHARACTERLIMIT);
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(
                    Const.EATERY_TWITTER_CHARACTERLIMIT);
            location_message.setFilters(fArray);
            if (location_message.getText().length() > Const.EATERY_TWITTER_CHARACTERLIMIT) {
                location_message.setText(location_message.getText().toString().substring(0, Const.EATERY_TWITTER_CHARACTERLIMIT));
            }
		} else {
            tw_char_counter.setText(location_message.getText().length() + "/" + 500);
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(
            		500);
            location_message.setFilters(fArray);
		}
		
		location_message.setSelection(location_message.getText().length());
	}

	/**
	 * Creates and logs in the Twitter session once; later calls reuse it. The null check after
	 * construction makes the result true whenever this point is reached.
	 */
	private boolean initTwitterSession() {
		if (shareTwitter == null) {
			shareTwitter = new ShareTwitter("YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET", this, this,
					R.drawable.share_twitter_icon);
			shareTwitter.login();
		}
		return shareTwitter != null;
	}

	private void postTwitter() {
		if (initTwitterSession()) {
			// The fixed link is appended after a space when the tweet is sent, so it is not part
			// of the counted text in the box.
			String tmptwittermessage = location_message.getText().toString();
            tmptwittermessage += " "
                    + "http://bit.ly/1bX0P0c";


            shareTwitter.postTweet(tmptwittermessage);

			// Starts the polling that drives ShareTwitter's status updates until exitAsync is set.
			new SocialBgAsyncTask().execute();
		}
	}

	private void postFacebook(){
	    AppLog.log("postFacebook");
	    try {
			LoginManager loginMgr = LoginManager.getInstance();
			// The login flow finishes in onActivityResult, after this method returns, so
			// registering the callback after starting login still receives the result.
			List<String> permissionNeeds = Arrays.asList("publish_actions");			
			loginMgr.logInWithPublishPermissions(this, permissionNeeds);
            loginMgr.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try{                            
                            final String message = location_message.getText().toString();
                            String strurl = "http://bit.ly/1bX0P0c";
                            // The eatery's first image is used as the picture when present;
                            // otherwise the share link is used.
                            if(eateryObj.images!=null && eateryObj.images.length>0){
                                strurl = Tools.getFinalEateryImageURL(eateryObj.images[0]);
                            }
                            /* create the parameters for our graph API call */
                            final JSONObject postParams = new JSONObject();
                            postParams.put("picture", strurl);
                            postParams.put("message", message);
                            postParams.put("name", eateryObj.eatery_name);
                            postParams.put("link", "http://bit.ly/1bX0P0c");
                            String cap = "";
                            // The caption is capped at 500 characters; a null address is passed as
                            // null, and org.json's put then leaves out the caption key.
                            if(eateryObj.address!= null && eateryObj.address.length() > 500){
                            	cap = eateryObj.address.substring(0, 500);
                            }else{
                            	cap = eateryObj.address;
                            }
                            postParams.put("caption", cap);  
                            postParams.put("description", LocationDetailShare.this.getResources().getText(R.string.share_facebook_desc).toString());
                            
                            /* make the API call */
                            GraphRequest request = GraphRequest.newPostRequest(loginResult.getAccessToken(), "me/feed", postParams, new GraphRequest.Callback(){
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        AppLog.log("newPostRequest::onCompleted::"+response.getRawResponse());
                                        AppLog.log("FACEBOOK response:" + response);
                                        // Only a post without a Graph error records a tracking
                                        // event; either way a toast reports the result.
                                        if(response.getError() == null){
                                        	TrackingHelper.getInstance(appEx).track(13, eateryObj.eatery_name);
                                        	
                                        	Toast.makeText(LocationDetailShare.this, "Successfully posted on Facebook.", Toast.LENGTH_SHORT).show();
                                        }else{
                                        	Toast.makeText(LocationDetailShare.this, "Failed to post on Facebook. "+ response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                                        	
                                        	AppLog.log("Facebook response error: " + response.getError().getErrorMessage());
                                        }
                                    	
                    					onBackPressed();
                                    }
                                });
                            request.executeAsync();

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onCancel() {
                        AppLog.log("FacebookCallback::onCancel::");
                        toggleFacebook.setChecked(false);
                        // Cancel and error undo the share attempt: Facebook is unchecked, the
                        // share button is re-enabled and progress stops.
                        findViewById(R.id.btn_right).setClickable(true);
                        stopProgressBar();
                    }
                    @Override
                    public void onError(FacebookException exception) {
                        AppLog.log("FacebookCallback::onError::", String.format("Error: %s", exception.toString()));
                        toggleFacebook.setChecked(false);
                        findViewById(R.id.btn_right).setClickable(true);
                        stopProgressBar();
                        Toast.makeText(LocationDetailShare.this, "Encountered error when connecting to Facebook.", Toast.LENGTH_SHORT).show();
                    }
            });
	    }
	    catch (Exception e){	    
        	AppLog.log("EXCEPTION::"+e);
	    }
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.log("---------onActivityResult----------requestCode::"+requestCode+", resultCode::"+resultCode+", data::"+data);
		// Without this forwarding the FacebookCallback registered in postFacebook would never be
		// called.
		callbackManager.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	protected class SocialBgAsyncTask extends AsyncTask<Void, Integer, Long> {
		/**
		 * Sleeps 100 ms per tick and publishes a progress update each tick, ignoring interrupts,
		 * until exitAsync is true; the result is always 0.
		 */
		protected Long doInBackground(Void... params) {
			long result = 0;
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				publishProgress(0);
				if (exitAsync)
					break;
			}
			return result;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread once per tick, letting ShareTwitter refresh its status about
			// ten times a second.
			if (shareTwitter != null)
				shareTwitter.updateStatus();
		}

		/**
		 * Runs only after the loop ends, which needs onDestroyEx to have set exitAsync; the
		 * tracking event is recorded when the final status text matches the success message,
		 * ignoring case.
		 */
		protected void onPostExecute(Long result) {
			AppLog.log("----------SocialBgAsyncTask ----------", "onPostExecute");
			if ( shareTwitter != null && 
					shareTwitter.getStatus().equalsIgnoreCase("Successfully posted on Twitter.")){
				TrackingHelper.getInstance(appEx).track(14, eateryObj.eatery_name);
			}else if ( shareTwitter != null && 
					shareTwitter.getStatus().equalsIgnoreCase("Failed to post on Twitter.")){
			}

		}
	}

}
