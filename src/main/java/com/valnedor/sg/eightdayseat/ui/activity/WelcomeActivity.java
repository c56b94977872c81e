/*
 * Entry screen offering email signup, Facebook login, login to an existing account or skipping;
 * the signup paths are gated by a terms toggle that starts checked. Facebook login fills the
 * MySession singleton from the Graph profile, then continues as a chain of broadcasts handled by
 * one receiver. A login status of 0 ends the flow, 100 leads to the profile picture and a register
 * request, a successful register shows the data-protection opt-in dialog, and the opt-in status
 * shows the saved success message. The receiver is registered once on the first resume and removed
 * on destroy. Register errors send the user to the signup screen with the session values kept.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ServerUtilities;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements LinkAdapter{
	
	/**
	 * The main-screen terms toggle; the Facebook and email paths both refuse to continue while it
	 * is unchecked.
	 */
	ToggleButton iagree_checkbox = null;
	/**
	 * Success text from the register status event, held until the opt-in status event arrives and
	 * processSuccessfully shows it.
	 */
	String registersuccessmessage = "";
	/**
	 * Guards onResumeEx so the receiver is registered only once per activity instance, however
	 * many times the activity resumes.
	 */
	boolean receiverRegistered = false;
	
	/**
	 * Collects the Facebook login result; its callback only fires because onActivityResult
	 * forwards results into it.
	 */
	CallbackManager callbackManager = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The SDK is initialised before CallbackManager and LoginManager are used in this
		// activity.
		FacebookSdk.sdkInitialize(getApplicationContext());
		//create callbackManager
		callbackManager = CallbackManager.Factory.create();
		
		//findViewById
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.email_signup).setOnClickListener(this);
		findViewById(R.id.loging_screen_via_facebook).setOnClickListener(this);
		findViewById(R.id.login_text_button).setOnClickListener(this);
		findViewById(R.id.signup_later).setOnClickListener(this);
		
		iagree_checkbox = (ToggleButton)findViewById(R.id.iagree_checkbox);
		iagree_checkbox.setChecked(true);
		
		LinkTextView iagree_text = (LinkTextView)findViewById(R.id.iagree_text);
		iagree_text.setLinkBold(false);
		
		String text_iagree_text = getText(R.string.iagree_text).toString();
		String text_iagree_key = getText(R.string.iagree_key).toString();
        List<Link> links = new ArrayList<Link>();
        //HIGHLIGHT SELECT TEXT AND MAKE IT CLICKABLE
        Link link2 = new Link(1L, text_iagree_key, 1, text_iagree_text.indexOf(text_iagree_key));
        links.add(link2);
        iagree_text.setText(text_iagree_text);
        // Passing this as the LinkAdapter routes clicks on the span to onLinkClicked.
        iagree_text.setLinks(links, appEx.getResources().getColor(R.color.white), this);
        iagree_text.setOnClickListener(this);
        
        // Clears any earlier session so values from a previous login or signup do not carry into
        // this one.
        MySession.getInstance().reset();
    }
	
	@Override
    public void onClickEvent(View view) 
	{
		switch(view.getId())
		{
			case R.id.loging_screen_via_facebook:
			{
				// Without agreement, an error dialog is shown and nothing is sent.
				if(iagree_checkbox.isChecked() == false)
				{
					showAlertDialog(getText(R.string.dialog_title_error).toString(), getText(R.string.dialog_mustagreeterms).toString());
				}
				else
				{
					// Progress starts here; the login callbacks stop it on cancel or error, and
					// the status events in the receiver stop it later.
					Intent intent11 = new Intent("EVENT_START_PROGRESSBAR");
	 	        	appEx.sendBroadcast(intent11);
	 	        	fbLogin();
				}
				break;
			}
			
			case R.id.email_signup:
			{
				if(iagree_checkbox.isChecked() == false)
				{
					showAlertDialog(getText(R.string.dialog_title_error).toString(), getText(R.string.dialog_mustagreeterms).toString());
				}
				else
				{
					//membertype = 0 (Email & Password type)
					//membertype = 1 (Facebook)
					MySession.getInstance().emailaddress = "";
					// The session and the extra both mark type 0; the email is blanked in case an
					// earlier Facebook attempt on this screen set it.
					MySession.getInstance().membertype = 0;
					Intent intent = new Intent(this, SignUpStep1Activity.class);
					intent.putExtra("membertype", (byte)0);
					startActivity(intent);
					// Finishing replaces the welcome screen, so going back from signup does not
					// return here.
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.hold); 
				}
					
				break;
			}
			
			case R.id.signup_later:
			{
				// Calls the overridden onBackPressed, so skipping simply closes this screen with
				// the slide-down animation.
				onBackPressed();
				break;
			}
			
			case R.id.login_text_button:
			{
				// Opens login without checking the terms toggle, and finishes this screen.
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
				break;
			}
		}
    }
	
	@Override
	public void onResumeEx() 
	{
		// Resume can happen many times; the flag stops the eight filters from being registered
		// again.
		if(receiverRegistered)
			return;
		receiverRegistered = true;
		// One receiver object serves every action, and onReceive dispatches on the action string.
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
	    registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
	    registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
	    
	    registerReceiver(receiver, new IntentFilter("EVENT_FBLOGIN_STATUS"));
	    registerReceiver(receiver, new IntentFilter("EVENT_FACEBOOK_PROFILEPIC"));
	    registerReceiver(receiver, new IntentFilter("EVENT_DOWNLOADIMG"));
	    
	    registerReceiver(receiver, new IntentFilter("EVENT_REGISTER_V2_STATUS"));
	    registerReceiver(receiver, new IntentFilter("EVENT_OPTIN_STATUS"));
	}
	
	@Override
	public void onPauseEx() 
	{
		
	}

    @Override
    public void onDestroyEx() 
    {
    	// Undoes the single registration made in onResumeEx.
    	unregisterReceiver(receiver);
    }
    
    public BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	AppLog.log("onReceive:"+intent.getAction());
            if(intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
            {
            	// A network failure at any step of the chain stops the spinner before the error
            	// dialog appears.
            	stopProgressBar();
            	showAlertDialog(getResources().getString(R.string.dialog_networkerror));
            }
            else
            if(intent.getAction().equals("EVENT_START_PROGRESSBAR"))
            {
            	startProgressBar();
            }
            else
            if(intent.getAction().equals("EVENT_STOP_PROGRESSBAR"))
            {
            	stopProgressBar();
            }
            else
            if(intent.getAction().equals("EVENT_FBLOGIN_STATUS"))
            {
            	stopProgressBar();
            	
	            // A missing status defaults to -1, which falls into the error branch like any code
	            // other than 0 and 100.
	            int fbloginStatus = intent.getIntExtra("DATA_STATUS",-1);
	            String fbloginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
	            
	            if(fbloginStatus == 0)
				{
	            	// On status 0, the member id is handed to ServerUtilities as text for
	            	// background registration, other screens are told the user state changed, and
	            	// this screen closes.
	            	ServerUtilities.registerInBackground(getApplicationContext(), ""+MySession.getInstance().member_id);
	            	
	            	Intent intent5 = new Intent("EVENT_USERSTATUSCHANGED");
	            	appEx.sendBroadcast(intent5);
	            	
					//Facebook login successfully
	            	onBackPressed();
					
				}
				else if(fbloginStatus == 100)
				{
					// Status 100 continues the chain: the profile picture URI lookup, then the
					// download on EVENT_FACEBOOK_PROFILEPIC, then the register request on
					// EVENT_DOWNLOADIMG.
					downloadFBProfileImage();
				}
	            else
	            {
	            	fbloginError(fbloginStatusDesc);
	            }
            }
            else
            if(intent.getAction().equals("EVENT_FACEBOOK_PROFILEPIC"))
            {
            	String profileurl = intent.getStringExtra("DATA_FACEBOOK_PROFILEPICURL");
            	PreloginAPIManager.getInstance(appEx).downloadFBProfileImage(profileurl);
            }
            else
            if(intent.getAction().equals("EVENT_DOWNLOADIMG"))
            {
            	// Registration needs email, first name, last name and username all non-empty; if
            	// any is missing, nulls become empty strings and the error path moves the user to
            	// signup.
            	if(MySession.getInstance().emailaddress == null || MySession.getInstance().emailaddress.equals("") ||
            	   MySession.getInstance().firstname == null || MySession.getInstance().firstname.equals("") ||
            	   MySession.getInstance().lastname == null || MySession.getInstance().lastname.equals("") || 
            	   MySession.getInstance().username == null || MySession.getInstance().username.equals(""))
            	{
            		// Nulls are replaced with empty strings so that later equals checks on these
            		// fields compare against an empty value instead of hitting null.
            		if(MySession.getInstance().emailaddress == null) 
            			MySession.getInstance().emailaddress = "";
            		
            		if(MySession.getInstance().firstname == null) 
            			MySession.getInstance().firstname = "";
            		
            		if(MySession.getInstance().lastname == null) 
            			MySession.getInstance().lastname = "";
            		
            		if(MySession.getInstance().username == null) 
            			MySession.getInstance().username = "";
            		
        			// The empty errorfield clears no session field, so only the dialog and the
        			// move to signup follow.
        			showRegisterErrorStatus(getText(R.string.dialog_emailrequired4register).toString(), "");
            	}
            	else
            	{
	            	// The password is sent empty and the last argument is 0; on this path
	            	// membertype is 1, set by the Graph callback.
	            	PreloginAPIManager.getInstance(appEx).sendRegisterRequestV2(MySession.getInstance().username, "", 
	            					MySession.getInstance().emailaddress, MySession.getInstance().firstname,
	            					MySession.getInstance().lastname,
	            					MySession.getInstance().picture, MySession.getInstance().membertype, 
	            					MySession.getInstance().facebookid, (short)0);
            	}
            }
            else
            if(intent.getAction().equals("EVENT_REGISTER_V2_STATUS"))
            {
            	stopProgressBar();
            	
            	int loginStatus = intent.getIntExtra("DATA_STATUS",-1);
                String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
                
                intent.getShortExtra("DATA_EMAILAUTH", (short)1);
                if(loginStatus == 0)
                {
                	// The message is kept here and shown only after the opt-in request's status
                	// returns.
                	registersuccessmessage = loginStatusDesc;
                	showPDPADialog();
                }
                else
                {
                	// errorfield names the rejected input; showRegisterErrorStatus clears username
                	// or email in the session so that value is not reused.
                	String errorfield = intent.getStringExtra("DATA_ERRORFIELD");
                	//Error
                	showRegisterErrorStatus(loginStatusDesc, errorfield);
                }
            }
            else
            if(intent.getAction().equals("EVENT_OPTIN_STATUS"))
            {
            	// Any opt-in status, success or not, shows the saved register message.
            	processSuccessfully(registersuccessmessage);
            }
        }
    };
    
    @Override
    public void onBackPressed() 
    {
    	AppLog.log("onBackPressed");
    	finish();
        // Finishes with no enter animation (0) and a slide-out-to-bottom exit animation.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
    
    private void fbloginError(String statusdesc)
	{
		// Uses a Facebook signup title, with the server's description as the message.
		showAlertDialog(getText(R.string.dialog_title_fbsignup).toString(), statusdesc);
	}
	
	private void downloadFBProfileImage()
	{
		// Progress restarts because the status event that led here stopped it.
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
 	   	appEx.sendBroadcast(intent);
		
		// The lookup uses the Facebook id stored by the Graph callback.
		PreloginAPIManager.getInstance(appEx).getFBProfileImageURI(MySession.getInstance().facebookid);
	}

	@Override
	public void onLinkClicked(long id, String clickText, int action) 
	{
		// Any link click, whatever its id or text, opens the terms page in WebViewActivity; this
		// screen is not finished, so back returns here.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("URL", "http://www.portal.example/app/terms.html");
		intent.putExtra("TITLE", getText(R.string.terms_screen_title).toString());
		startActivity(intent);
	}
	
	private void processSuccessfully(String message)
    {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog cannot be dismissed by touching outside it, and OK finishes the welcome
		// screen.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getText(R.string.dialog_title_register));
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	WelcomeActivity.this.finish();
		    }
		});
			
		alertDialog.show();
    }
    
    private void showRegisterErrorStatus(String statusDesc, String errorfield)
    {
    	// With a null or empty message the dialog is skipped and signup opens directly.
    	if(statusDesc != null && !statusDesc.equals(""))
        {
    		if(errorfield != null)
    		{
    			// Only username and email are cleared; any other errorfield, or null, leaves the
    			// session unchanged.
    			if(errorfield.equals("username"))
    			{
    				MySession.getInstance().username = "";
    			}
    			else
    			if(errorfield.equals("email"))
    			{
    				MySession.getInstance().emailaddress = "";
    			}
    		}
        	
        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        	alertDialog.setCanceledOnTouchOutside(false);
        	alertDialog.setTitle(getText(R.string.dialog_title_register));
        	alertDialog.setMessage(statusDesc);
    		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
    		{
    		    public void onClick(DialogInterface dialog, int which) 
    		    {
    		    	goSignupActivity();
    		    }
    		});
    			
    		alertDialog.show();
        }
        else
        {
        	goSignupActivity();
        }
    }
    
    private void goSignupActivity()
    {
		Intent intent = new Intent(this, SignUpStep1Activity.class);
		// Passes the session's member type, which is 1 after the Facebook path.
		intent.putExtra("membertype", MySession.getInstance().membertype);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.hold); 
	}
    
    //****************************************
    //
    //Facebook Login
    //
    //****************************************
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login screen returns through here, and the callback registered in fbLogin
		// only runs once CallbackManager receives this result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }
	
	private void fbLogin()
	{
		try
		{
			AppLog.log("facebook app id:"+FacebookSdk.getApplicationId());
			
			LoginManager loginMgr = LoginManager.getInstance();
			List<String> permissionNeeds = Arrays.asList("email", "public_profile");
			// Login starts before the callback is registered; the result arrives later through
			// onActivityResult, by which time registerCallback below has run.
			loginMgr.logInWithReadPermissions(this, permissionNeeds);
			loginMgr.registerCallback(callbackManager, new FacebookCallback<LoginResult>() 
			{
			   @Override
		       public void onSuccess(LoginResult loginResult) 
			   {
			      AppLog.log("FacebookCallback::onSuccess::");
			      GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
			    		  new GraphRequest.GraphJSONObjectCallback() 
			    		  {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) 
							{
								try
								{
									if (response != null) 
									{  
					                    AppLog.log("LoginActivity::response.toString()::", response.toString());
					                }
									
									if (object != null) 
									{  
										AppLog.log("LoginActivity::object.toString()::", object.toString());
					                }
									
								    // A null object throws here and lands in the catch, which
								    // stops the progress bar.
								    MySession.getInstance().facebookid = object.optString("id");
								    MySession.getInstance().gender = object.optString("gender");
									MySession.getInstance().emailaddress = object.optString("email");
									MySession.getInstance().membertype = 1;
									MySession.getInstance().firstname = object.optString("first_name");
									MySession.getInstance().lastname = object.optString("last_name");
									
									//Auto create username
									if(MySession.getInstance().firstname != null && MySession.getInstance().lastname != null)
										MySession.getInstance().updateUsername();
									
									if(MySession.getInstance().firstname == null) 
		            					MySession.getInstance().firstname = "";
		            		
		            				if(MySession.getInstance().lastname == null) 
		            					MySession.getInstance().lastname = "";
		            				
		            				if(MySession.getInstance().username == null) 
		            					MySession.getInstance().username = "";
		            				
		            				String birthday = object.optString("birthday");
		            				// The birthday is stored only when non-empty; for example,
		            				// 03/15/1990 read as MM/dd/yyyy is reformatted as 1990-03-15
		            				// in yyyy-MM-dd.
		            				if(birthday != null && !birthday.equals(""))
		            					MySession.getInstance().dob = Tools.formatDateString(birthday,"MM/dd/yyyy","yyyy-MM-dd");//via Facebook
									
									Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				 	    	        appEx.sendBroadcast(intent);
				 	    	        
				 	    	        // Login uses the Facebook id alone, and progress stays on
				 	    	        // until a status event in the receiver stops it.
				 	    	        PreloginAPIManager.getInstance(appEx).sendFBLoginRequest(MySession.getInstance().facebookid);
								}
								catch(Exception e)
								{
									e.printStackTrace();
									appEx.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
								}
							}
						}
			    		  );
					
			      Bundle parameters = new Bundle();
			      // These are the requested profile fields; optString returns an empty string for
			      // any field the response lacks.
			      parameters.putString("fields", "id,name,email,gender,first_name,last_name");
			      request.setParameters(parameters);
			      request.executeAsync();
			   }

			   @Override
		       public void onCancel() 
			   {
			      AppLog.log("FacebookCallback::onCancel::");
			      // Cancel and error both only stop the spinner; no dialog is shown.
			      appEx.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
			   }

			   @Override
		       public void onError(FacebookException exception) 
			   {
			      AppLog.log("FacebookCallback::onError::", String.format("Error: %s", exception.toString()));
			      appEx.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
			   }
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showPDPADialog()
	{
		// The data-protection opt-in dialog shown after a successful register; it cannot be
		// cancelled, so its button is the only way on.
		final Dialog dialog = new Dialog(WelcomeActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pdpa);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		// A local toggle inside the dialog, separate from the main-screen field of the same name;
		// it starts checked, so the user opts in unless they uncheck it.
		final ToggleButton iagree_checkbox = (ToggleButton)dialog.findViewById(R.id.iagree_checkbox);
		iagree_checkbox.setChecked(true);
		
		TextView dialogButton = (TextView) dialog.findViewById(R.id.button);
		dialogButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// Sends 1 if checked and 0 otherwise, with the session email; the receiver's
				// EVENT_OPTIN_STATUS branch then shows the success dialog.
				PreloginAPIManager.getInstance(appEx).sendNewsletterRequest(MySession.getInstance().emailaddress, (iagree_checkbox.isChecked()==true?(byte)1:(byte)0));
			}
		});
		
		dialog.show();
	}
}
