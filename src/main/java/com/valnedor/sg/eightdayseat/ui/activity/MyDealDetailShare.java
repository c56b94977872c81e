/*
 * Lets the user edit a deal's share message and post it to Twitter, Facebook or both. onCreate
 * builds the default text from a string resource, putting the eatery name in place of a tag and
 * shortening the name to fit the Twitter limit, and shows the deal image. The two toggles switch
 * the message box between the Twitter limit and a 500-character limit through initMessageBox. The
 * Done button posts the tweet and starts SocialBgAsyncTask, which polls the Twitter helper until
 * onDestroyEx sets exitAsync. The Facebook path logs in with publish permission and posts to
 * me/feed from the login callback, which onActivityResult drives through callbackManager.
 * onResumeEx registers the broadcast receiver and onPauseEx unregisters it, so progress and
 * Twitter-auth events are handled only while the screen is in the foreground.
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
import com.velneria.valnedor.object.DealDetailObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.ShareTwitter;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MyDealDetailShare extends BaseActivity
{
	private EditText location_message = null;
	private ToggleButton toggleFacebook = null;
	private ToggleButton toggleTwitter = null;
	private ShareTwitter shareTwitter = null;
	/**
	 * Set only by onDestroyEx; the loop in SocialBgAsyncTask.doInBackground runs until it becomes
	 * true.
	 */
	private boolean exitAsync = false;

	private DealDetailObj dealDetailObj = null;
	private ImageView location_image = null;
	private TextView tw_char_counter = null;

	// 0 = Facebook, 1 = Twitter
	private int defaultShareType = 0;

	private boolean backPressed = false;

	/**
	 * Receives activity results from onActivityResult so the Facebook login callback registered in
	 * postFacebook is called.
	 */
	CallbackManager callbackManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The SDK is initialised before the CallbackManager is created and before any LoginManager
		// use.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_location_share);

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_cancel2_style);
		btn_left.setOnClickListener(this);

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_done_style);
		btn_right.setOnClickListener(this);

		TextView view = (TextView) findViewById(R.id.title_text);

		toggleFacebook = (ToggleButton) findViewById(R.id.toggle_share_facebook);
		toggleFacebook.setOnClickListener(this);

		toggleTwitter = (ToggleButton) findViewById(R.id.toggle_twitter);
		toggleTwitter.setOnClickListener(this);

		((TextView) findViewById(R.id.title_text)).setText("Share");

		// 0 preselects Facebook and 1 preselects Twitter; the value is applied in onResumeEx, not
		// here.
		defaultShareType = getIntent().getIntExtra("DATA_SHARE_TYPE", 0);
		dealDetailObj = (DealDetailObj) getIntent().getSerializableExtra(
				"DATA_DEALDETAIL_OBJ");

		location_image = (ImageView) findViewById(R.id.location_image);
		location_message = (EditText) findViewById(R.id.location_message);

		String share_deal_tag = getResources().getText(
				R.string.share_deal_eatery_tag).toString();
		String default_share_message = getText(
				R.string.share_deal_message_default).toString();

		String eatery_name = dealDetailObj.eatery_name;

		// Characters the template uses apart from the tag, i.e. what is left once the eatery name
		// replaces it. For example, a 50-character template with a 10-character tag gives 40.
		int share_message_default_length = default_share_message.length()
				- share_deal_tag.length();

		// Shorten the eatery name so the message fits the Twitter limit
		if (Const.DEAL_TWITTER_CHARACTERLIMIT - share_message_default_length < eatery_name
				.length())
		{
			// With a limit of 140 and 40 fixed characters, the name may be up to 100 characters; a
			// longer name is cut to 97 and "..." is added, so the filled message is exactly 140.
			eatery_name = eatery_name.substring(
					0,
					Const.DEAL_TWITTER_CHARACTERLIMIT
							- share_message_default_length - 3);
			eatery_name += "...";
		}

		// String.replace substitutes every occurrence of the tag, not just the first.
		default_share_message = default_share_message.replace(share_deal_tag,
				eatery_name);
		location_message.setText(default_share_message);

		tw_char_counter = (TextView) findViewById(R.id.tw_char_counter);

		if (dealDetailObj.image != null)
		{
			String thumbnailURL = Tools.getFinalDealImageURL(dealDetailObj.image);

			AppLog.log("thumbnailURL: " + thumbnailURL);

			// On a cache hit the bitmap is shown at once; on a miss the placeholder is shown and
			// the cache is asked to load the URL into location_image.
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(
					thumbnailURL);

			if (tmpBitmap == null)
			{
				location_image
						.setImageResource(R.drawable.default_eateryimg_feed);
				appEx.getImageCache().loadImage(thumbnailURL, location_image);
			}
			else
			{
				location_image.setImageBitmap(tmpBitmap);
			}
		}
		else
		{
			location_image.setImageResource(R.drawable.default_eateryimg_feed);
		}

		// Only onTextChanged matters: on every edit the counter shows the current length over the
		// Twitter limit or over 500, depending on the Twitter toggle at that moment.
		location_message.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				if (toggleTwitter.isChecked())
				{
					tw_char_counter.setText(s.length() + "/"
							+ Const.DEAL_TWITTER_CHARACTERLIMIT);
				}
				else
				{
					tw_char_counter.setText(s.length() + "/"
							+ 500);
				}
			}
		});
	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			onBackPressed();
			break;
		// At least one network must be selected. Otherwise the Done button is disabled so further
		// taps do nothing, and a broadcast starts the progress bar through the receiver.
		case R.id.btn_right:
			if (!toggleTwitter.isChecked() && !toggleFacebook.isChecked())
			{
				Toast.makeText(this,
						"No sharing method selected.",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Tools.hideVirtualKeyboard(this);

				findViewById(R.id.btn_right).setClickable(false);
				Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(startIntent);

				// Both posts can run from one tap: the tweet is sent first, then the Facebook
				// login and post begin.
				if (toggleTwitter.isChecked())
				{
					postTwitter();
				}

				if (toggleFacebook.isChecked())
				{
					location_message.setText(location_message.getText());
					postFacebook();
				}
			}
			break;
		// Checking Facebook only re-applies the message limits. Unchecking it falls through to the
		// Twitter case.
		case R.id.toggle_share_facebook:
			if (toggleFacebook.isChecked())
			{
				initMessageBox();
				break;
			}
			// Unchecked: falls through to refresh the Twitter state
		case R.id.toggle_twitter:
			// Checking Twitter creates the session once and applies the Twitter length limit.
			// Unchecking it leaves the message box as it is.
			if (toggleTwitter.isChecked())
			{
				initTwitterSession();
				initMessageBox();
			}
			break;
		}

	}

	@Override
	public void onBackPressed()
	{
		AppLog.log("onBackPressed");
		try
		{
			Tools.hideVirtualKeyboard(this);
			// Facebook is logged out whenever the screen closes. Any exception is swallowed so
			// finish always runs.
			LoginManager.getInstance().logOut();
		}
		catch (Exception e)
		{
		}

		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
	}

	@Override
	public void onDestroyEx()
	{
		AppLog.log("onDestroyEx");
		// Ends SocialBgAsyncTask's loop, after which its onPostExecute runs on the UI thread.
		exitAsync = true;
	}

	/**
	 * On Twitter authentication failure it clears the Twitter toggle, goes back to the
	 * 500-character limit and drops the helper, so the next initTwitterSession creates and logs in
	 * a new one. The progress events start or stop the shared progress bar.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_TW_UNAUTHENTICATED"))
			{
				AppLog.log("FAIL");
				toggleTwitter.setChecked(false);
				initMessageBox();
				shareTwitter = null;
			}
			else if (intent.getAction().equals("EVENT_START_PROGRESSBAR"))
			{
				startProgressBar();
			}
			else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR"))
			{
				stopProgressBar();
			}
			else if (intent.getAction().equals("EVENT_DESTROY_ACTIVITY"))
			{
				stopProgressBar();
				onBackPressed();
			}
		}
	};

	@Override
	public void onResumeEx()
	{
		AppLog.log("INSIDE RESUME!!");
		// Each call adds one action to the same receiver; the single unregisterReceiver in
		// onPauseEx removes all of them.
		registerReceiver(receiver, new IntentFilter(
				"EVENT_TW_UNAUTHENTICATED"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_STOP_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_START_PROGRESSBAR"));

		// Only 0 or 1 matches a case. onPauseEx sets -1, so the preselection happens on the first
		// resume only, and later resumes keep the user's toggle choices.
		switch (defaultShareType)
		{
		case 1:
			toggleTwitter.setChecked(true);

			initTwitterSession();

			tw_char_counter.setText(location_message.getText().length() + "/"
					+ Const.DEAL_TWITTER_CHARACTERLIMIT);
			break;
		case 0:
			toggleFacebook.setChecked(true);

			tw_char_counter.setText(location_message.getText().length() + "/"
					+ 500);
			break;
		}

		// Applies the length filter for whichever toggle is now checked.
		initMessageBox();

		location_message.requestFocus();

		// Show keyboard automatically
		Tools.showVirtualKeyboard(this, location_message);
	}

	@Override
	public void onPauseEx()
	{
		AppLog.log("onPauseEx");
		unregisterReceiver(receiver);

		// Stops onResumeEx from re-applying the preselected share type after the screen returns.
		defaultShareType = -1;
	}

	/**
	 * setFilters does not shorten text already in the box, so under Twitter longer text is cut
	 * explicitly to the limit. Under Facebook only the 500 filter is set and existing text is
	 * kept.
	 */
	private void initMessageBox()
	{
		if (toggleTwitter.isChecked())
		{
			int newlimit = Const.DEAL_TWITTER_CHARACTERLIMIT;
			tw_char_counter.setText(location_message.getText().length() + "/"
					+ newlimit);

			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(newlimit);
			location_message.setFilters(fArray);

			if (location_message.getText().length() > newlimit)
			{
				location_message.setText(location_message.getText().toString()
						.substring(0, newlimit));
			}
		}
		else
		{
			tw_char_counter.setText(location_message.getText().length() + "/"
					+ 500);

			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(500);
			location_message.setFilters(fArray);
		}

		// Puts the cursor at the end; setText, including the truncation above, would otherwise
		// leave it at the start.
		location_message.setSelection(location_message.getText().length());
	}

	/**
	 * Creates the Twitter helper and starts its login at most once while the field is non-null.
	 * The return value only says that a helper object exists, not that login succeeded.
	 */
	private boolean initTwitterSession()
	{
		if (shareTwitter == null)
		{
			shareTwitter = new ShareTwitter("YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET", this, this,
					R.drawable.share_twitter_icon);
			shareTwitter.login();
		}
		return shareTwitter != null;
	}

	private void postTwitter()
	{
		if (initTwitterSession())
		{
			String tmptwittermessage = location_message.getText().toString();

			// A fixed link is appended after the user's text.
			tmptwittermessage += " " + "http://bit.ly/1bX0P0c";

			shareTwitter.postTweet(tmptwittermessage);

			// Async task
			new SocialBgAsyncTask().execute();
		}
	}

	private void postFacebook()
	{
		AppLog.log("postFacebook");
		try
		{
			LoginManager loginMgr = LoginManager.getInstance();

			List<String> permissionNeeds = Arrays.asList("publish_actions");
			// Starts a login asking for publish_actions. Its outcome comes back through
			// onActivityResult and callbackManager to the callback registered below.
			loginMgr.logInWithPublishPermissions(this, permissionNeeds);

			loginMgr.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>()
					{
						public void onSuccess(LoginResult loginResult)
						{
							try
							{
								// Uses the box's text at login time. The deal image URL is the
								// picture when there is an image, otherwise the fixed link.
								String message = location_message.getText()
										.toString();

								String strurl;

								if (dealDetailObj.image != null)
								{
									strurl = Tools.getFinalDealImageURL(dealDetailObj.image);
								}
								else
								{
									strurl = "http://bit.ly/1bX0P0c";
								}

								JSONObject postParams = new JSONObject();
								postParams.put("picture", strurl);
								postParams.put("message", "feed from android");
								postParams.put("message", message);
								postParams.put("name", dealDetailObj.deal_name);
								postParams.put("link",
										"http://bit.ly/1bX0P0c");
								// Caption is the deal description cut to its first 500 characters;
								// a null description is stored as null.
								postParams.put(
										"caption",
										(dealDetailObj.deal_desc != null && dealDetailObj.deal_desc
												.length() > 500) ? dealDetailObj.deal_desc
												.substring(0, 500) : dealDetailObj.deal_desc);
								postParams.put(
										"description",
										getResources()
												.getText(
														R.string.share_deal_facebook_desc)
												.toString());

								// Posts to the user's feed with the token from this login. The
								// callback shows the result and then closes the screen through
								// onBackPressed, on both success and error.
								GraphRequest request = GraphRequest
										.newPostRequest(
												loginResult.getAccessToken(),
												"me/feed",
												postParams,
												new GraphRequest.Callback()
												{
													@Override
													public void onCompleted(
															GraphResponse response)
													{
														AppLog.log(
																"newPostRequest::onCompleted::"
																+ response.getRawResponse());
														AppLog.log(
																"FACEBOOK response:"
																+ response);

														if (response.getError() == null)
														{
															Toast.makeText(
																	MyDealDetailShare.this,
																	"Successfully posted on Facebook.",
																	Toast.LENGTH_SHORT)
																	.show();
														}
														else
														{
															Toast.makeText(
																	MyDealDetailShare.this,
																	"Failed to post on Facebook. "
																			+ response
																					.getError()
																					.getErrorMessage(),
																	Toast.LENGTH_SHORT)
																	.show();
															AppLog.log(
																	"Facebook response error: "
																	+ response.getError()
																			.getErrorMessage());
														}
														onBackPressed();
													}
												});
								request.executeAsync();

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onCancel()
						{
							AppLog.log("FacebookCallback::onCancel::");
							// Cancel and error both undo the Done state: Facebook is unticked,
							// Done is clickable again and the progress bar stops, so the user can
							// retry.
							toggleFacebook.setChecked(false);
							findViewById(R.id.btn_right).setClickable(true);
							stopProgressBar();
						}

						@Override
						public void onError(FacebookException exception)
						{
							AppLog.log("FacebookCallback::onError::",
									String.format("Error: %s",
											exception.toString()));
							toggleFacebook.setChecked(false);
							findViewById(R.id.btn_right).setClickable(true);
							stopProgressBar();
							Toast.makeText(
									MyDealDetailShare.this,
									"Encountered error when connecting to Facebook.",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
		catch (Exception e)
		{
			AppLog.log("EXCEPTION::" + e);
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------
	// Async Task
	// --------------------------------------------------------------------------------------------------------------------------

	protected class SocialBgAsyncTask extends AsyncTask<Void, Integer, Long>
	{

		/**
		 * Polls every 100 ms until the activity is destroyed, publishing
		 * progress so the Twitter status gets updated on the UI thread.
		 */
		@Override
		protected Long doInBackground(Void... params)
		{

			// Sleeps 100 ms per pass and ignores interrupts. Each publishProgress call makes
			// onProgressUpdate run on the UI thread, where the Twitter helper may be touched.
			long result = 0;

			do
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}

				publishProgress(0);
			} while (!exitAsync);

			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			if (shareTwitter != null)
			{
				shareTwitter.updateStatus();
			}
		}

		@Override
		protected void onPostExecute(Long result)
		{
			AppLog.log("----------SocialBgAsyncTask ----------", "onPostExecute");

			String statusTwitter = null;

			// Reads the helper's final status text and compares it, ignoring case, with the
			// success and failure messages.
			if (shareTwitter != null)
			{
				statusTwitter = shareTwitter.getStatus();

				if (!(statusTwitter.equalsIgnoreCase("Successfully posted on Twitter.")))
				{
					if ((statusTwitter
							.equalsIgnoreCase("Failed to post on Twitter.")))
					{
						// Fail to post
					}

				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLog.log("---------onActivityResult----------requestCode::"
				+ requestCode + ", resultCode::" + resultCode + ", data::"
				+ data);

		// Without this forwarding the Facebook login callbacks (success, cancel, error) are never
		// called.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
