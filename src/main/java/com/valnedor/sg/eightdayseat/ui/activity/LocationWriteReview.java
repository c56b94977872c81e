/*
 * Lets a logged-in user write and post a review for the eatery whose id and name arrive as intent
 * extras, with an optional "recommend" toggle. The post is sent through MemberAPIManager, and its
 * outcome comes back as broadcasts, which the receiver gets only between onResumeEx and onPauseEx.
 * While a post is pending the inputs are made unclickable. A failure makes them clickable again. A
 * success clears the eatery's last-updated time and shows a dialog whose OK leaves the screen.
 * Back handling works with a layout listener that detects the soft keyboard: with the keyboard
 * open, back only hides it, and the listener finishes the activity once it sees the keyboard
 * close.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class LocationWriteReview extends BaseActivity {
	private ImageView tickicon = null;
	private TextView recommendedText = null;
	/**
	 * Flipped by taps on either the tick icon or the text, and sent with the review.
	 */
	private boolean isRecommended = false;
	/**
	 * Stays 0 when the "eatery_id" extra is absent.
	 */
	private long eatery_id = 0;
	private String eatery_name = "";
	private EditText review_edittext = null;
	/**
	 * Created in onResumeEx and held in a field so onPauseEx can remove that same instance.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * Set by the layout listener; onBackPressed reads it to decide whether to hide the keyboard
	 * first.
	 */
	private boolean keyboardVisibleFlag = false;
	/**
	 * Set when back is pressed with the keyboard showing, so the finish is deferred until the
	 * listener sees the keyboard close.
	 */
	private boolean backPressedFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_writereview);
		
		// Get eatery_id
		eatery_id = getIntent().getLongExtra("eatery_id", 0);
		// Used only as the label for the tracking event sent after a successful post.
		eatery_name = getIntent().getExtras().getString("eatery_name");
		AppLog.log("eatery_id:"+eatery_id);
		
		review_edittext = (EditText)findViewById(R.id.review_edittext);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_right_cancel_style);
		btn_left.setOnClickListener(this);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("Write Review");
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_post_blue_style);
		btn_right.setOnClickListener(this);
		
		tickicon = (ImageView)findViewById(R.id.tickicon);
		tickicon.setOnClickListener(this);
		tickicon.setImageResource(isRecommended ? R.drawable.tick_red : R.drawable.tick_grey);
		
		recommendedText = (TextView)findViewById(R.id.recommend_text);
		recommendedText.setOnClickListener(this);
		recommendedText.setText(isRecommended ? getResources().getText(R.string.writereview_irecommendthis) : getResources().getText(R.string.writereview_clicktorecommend));
		recommendedText.setTextColor(getResources().getColor(isRecommended ? R.color.text_recommend : R.color.text_notrecommend));
	}
	
	private void sendReview(String comment) {
		// Controls are disabled while the post is pending to block a second submit. The receiver
		// re-enables them on a non-zero status or a network exception.
		findViewById(R.id.tickicon).setClickable(false);
		findViewById(R.id.recommend_text).setClickable(false);
		findViewById(R.id.review_edittext).setClickable(false);
		findViewById(R.id.btn_right).setClickable(false);
		Intent intent = new Intent("EVENT_START_WRITE_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		// Nothing is returned here; the result arrives later as an EVENT_POSTREVIEW_STATUS or
		// EVENT_HTTP_EXCEPTION broadcast.
		MemberAPIManager.getInstance(appEx).sendPostReviewRequest(eatery_id, comment, isRecommended);
	}
	
	private void sendReviewSuccess() {
		// Clears the last-updated time that ContentAPIManager keeps for this eatery.
		ContentAPIManager.getInstance(appEx).removeLastUpdatedTimeForEatery(eatery_id);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getText(R.string.dialog_title_newreview));
		alertDialog.setMessage(getText(R.string.dialog_newreview_success));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK goes through onBackPressed, so if the keyboard is still open it is hidden
				// first and the finish happens in the layout listener.
				onBackPressed();
			}
		});
		
		alertDialog.show();
		// Touches outside the dialog do not dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);
		
		TrackingHelper.getInstance(appEx).track(17, eatery_name);
	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// A user who is not logged in gets the member-only dialog and nothing is posted.
			if(!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
			} else {
				String comment = review_edittext.getText().toString();
				// Only an exactly empty comment is rejected, so whitespace-only text is posted.
				if(comment == null || comment.equals("")) {
					showAlertDialog(getText(R.string.dialog_noreview).toString());
				} else {
					sendReview(comment);
				}
			}
			break;
		case R.id.tickicon:
		// Both views share one case, so tapping either toggles the same flag and refreshes both.
		case R.id.recommend_text:
			isRecommended= !isRecommended;
			
			tickicon.setImageResource(isRecommended? R.drawable.tick_red : R.drawable.tick_grey);
			recommendedText.setText(isRecommended ? getResources().getText(R.string.writereview_irecommendthis) : getResources().getText(R.string.writereview_clicktorecommend));
			recommendedText.setTextColor(getResources().getColor(isRecommended ? R.color.text_recommend : R.color.text_notrecommend));
			break;
		}
	}

	@Override
	public void onResumeEx() {
		// The receiver is registered on each resume, which matches the unregister in onPauseEx.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_POSTREVIEW_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		
		final View activityRootView = findViewById(android.R.id.content);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(r);
		        // The difference between the root view's height and the visible frame's height is
		        // counted as the keyboard height. For example, a root of 1920 with a visible frame
		        // of 1100 gives 820, which is above 100, so the keyboard is treated as open. A
		        // visible frame of 1850 gives 70, so it is treated as closed.
		        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
		            AppLog.log("Keyboard Open");
		            keyboardVisibleFlag = true;
		        } else {
		        	AppLog.log("Keyboard Close");
		        	// The activity finishes here only when this closed layout follows an open one
		        	// after back was pressed. This completes the deferred exit from onBackPressed.
		        	if(keyboardVisibleFlag && backPressedFlag) {
						finish();
						overridePendingTransition(0, R.anim.slide_out_to_bottom);
		        	}
		            keyboardVisibleFlag = false;
		        }
		    }
		};
		
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		ImageView profile_image = (ImageView)findViewById(R.id.avatar_image);
		String imgurl = MySession.getInstance().displayimage;
		// With no image URL, a default avatar is chosen by gender. If gender is null, the layout's
		// image is left as is.
		if(imgurl ==null || imgurl.equals("")) {
			if(MySession.getInstance().gender != null) {
				if(MySession.getInstance().gender.equals(Const.GENDER_ARR[0])) {
					profile_image.setImageResource(R.drawable.default_male);
				} else {
					profile_image.setImageResource(R.drawable.default_female);
				}
			}
		} else {
			imgurl = Tools.getFinalProfileImageURL(imgurl);
			// A cached bitmap is shown directly; otherwise the image cache loads the URL into the
			// view.
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
			if(tmpBitmap == null) {
				appEx.getImageCache().loadImage(imgurl, profile_image);
			} else {
				profile_image.setImageBitmap(tmpBitmap);
			}
		}
		
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
				findViewById(R.id.tickicon).setClickable(true);
				findViewById(R.id.recommend_text).setClickable(true);
				findViewById(R.id.review_edittext).setClickable(true);
				findViewById(R.id.btn_right).setClickable(true);
			} else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if(intent.getAction().equals("EVENT_POSTREVIEW_STATUS")) {
				stopProgressBar();
				
				// A missing status defaults to -1 and, like any non-zero value, is handled as a
				// failure.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status == 0) {
					sendReviewSuccess();
				} else {
					findViewById(R.id.tickicon).setClickable(true);
					findViewById(R.id.recommend_text).setClickable(true);
					findViewById(R.id.review_edittext).setClickable(true);
					findViewById(R.id.btn_right).setClickable(true);
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					// Shows the server's status description for the failed post.
					showAlertDialog(statusdesc);
				}
			}
		}
	};

	@Override
	public void onDestroyEx() {
		
	}

	@Override
	public void onPauseEx() {
		// Unregistering here means broadcasts that arrive while the screen is paused are not
		// handled.
		unregisterReceiver(receiver);
		final View activityRootView = findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}

	@Override
	public void onBackPressed() {
		// With the keyboard showing, back only hides it and sets backPressedFlag. The layout
		// listener then finishes the activity when the keyboard closes. Otherwise the activity
		// finishes at once with the slide-out animation.
		if(keyboardVisibleFlag) {
			Tools.hideVirtualKeyboard(this);
			backPressedFlag = true;
		} else {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_bottom);
		}
	}
}
