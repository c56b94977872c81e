/*
 * Builds and posts a check-in for one eatery. onCreate reads the eatery's id, name and address
 * from either of two object types and clears any friend picks left in AppCache. The user then
 * types a message, moves the crowd meter, takes a photo and opens CheckinWithActivity, whose picks
 * onResumeEx displays. The right button sends everything through MemberAPIManager and disables
 * itself. The broadcast receiver is registered only between onResumeEx and onPauseEx; it drives
 * the progress bar and re-enables the button when the request fails or the server rejects it.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Posts a check-in at the "eatery" extra (EateryDetailObj or EateryObj) with a message, an
 * optional crowd-meter level, photo and Facebook friends picked in CheckinWithActivity.
 */
public class CheckInLocationActivity extends BaseActivity {

	/**
	 * Set in onCreate from the eatery extra. It is used both for the post and, after a success, to
	 * clear the eatery's cached update time.
	 */
	private long eatery_id = 0;
	// -1 until the user moves the crowd meter, which the server reads as "not given".
	private int crowdmeter = -1;
	/**
	 * PNG bytes of the last camera shot; null when no photo has been taken.
	 */
	private byte[] picture = null;
	private EditText edittext_message = null;
	private ImageView image_thumbnail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_location);

		// The callers pass the drawable id of the left button as a String.
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		// The extra must be present and numeric, or parseInt throws and the screen fails to open.
		btn_left.setBackgroundResource(Integer.parseInt(getIntent().getStringExtra("btn_left")));
		btn_left.setOnClickListener(this);

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_post_blue_style);
		btn_right.setOnClickListener(this);

		// Anything that is not an EateryDetailObj is cast to EateryObj, so a missing extra or any
		// other type throws here.
		Object eatery = getIntent().getSerializableExtra("eatery");
		String eatery_name;
		String address;
		if (eatery instanceof EateryDetailObj) {
			EateryDetailObj obj = (EateryDetailObj) eatery;
			eatery_id = obj.id;
			eatery_name = obj.eatery_name;
			address = obj.address;
		} else {
			EateryObj obj = (EateryObj) eatery;
			eatery_id = obj.id;
			eatery_name = obj.eatery_name;
			address = obj.address;
		}
		((TextView) findViewById(R.id.eatery_name)).setText(eatery_name);
		((TextView) findViewById(R.id.eatery_address)).setText(address);

		edittext_message = (EditText) findViewById(R.id.edittext_message);
		image_thumbnail = (ImageView) findViewById(R.id.image_thumbnail);
		image_thumbnail.setOnClickListener(this);
		findViewById(R.id.checkin_with).setOnClickListener(this);

		((SeekBar) findViewById(R.id.img_slider_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count; progress set from code leaves crowdmeter unchanged.
				if (fromUser) {
					crowdmeter = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Friends picked for an earlier check-in do not carry over.
		AppCache.getInstance().remove("fb_id_list");
		AppCache.getInstance().remove("fb_name_list");
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			postCheckIn();
			break;
		case R.id.checkin_with:
			// CheckinWithActivity leaves its picks in AppCache, read back in onResumeEx.
			startActivity(new Intent(this, CheckinWithActivity.class));
			break;
		case R.id.image_thumbnail:
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Const.REQUESTCODE_IMAGE_CAPTURE);
			} catch (Exception e) {
				AppLog.log("Exception::" + e);
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void postCheckIn() {
		// Disabled first so a second tap cannot send a duplicate check-in; the receiver enables it
		// again only on failure.
		findViewById(R.id.btn_right).setClickable(false);
		Tools.hideVirtualKeyboard(this);
		// The progress bar is started through the same broadcast the receiver listens for, so it
		// shows only while this screen is resumed.
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		List<String> friends = (List<String>) AppCache.getInstance().get("fb_id_list");
		// friends becomes an array, or null when CheckinWithActivity stored no picks. crowdmeter
		// may still be -1 and picture may be null.
		MemberAPIManager.getInstance(appEx).sendPostCheckInRequest(eatery_id, edittext_message.getText().toString(),
				crowdmeter, picture, (byte) 0, friends == null ? null : friends.toArray(new String[0]));
	}

	/**
	 * One receiver handles three actions. Each registerReceiver call in onResumeEx adds a filter
	 * for this same object, and the single unregisterReceiver in onPauseEx removes them all.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
				findViewById(R.id.btn_right).setClickable(true);
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_POSTCHECKIN_STATUS")) {
				stopProgressBar();
				// A missing DATA_STATUS reads as -1 and is treated as a failure.
				if (intent.getIntExtra("DATA_STATUS", -1) == 0) {
					// The eatery's detail and activity list are fetched again next time.
					ContentAPIManager.getInstance(appEx).removeLastUpdatedTimeForEatery(eatery_id);
					showAlertDialog(getText(R.string.checkin_title).toString(), getText(R.string.checkin_success).toString(), true);
				} else {
					// Only a failure re-enables posting, so a successful check-in cannot be sent
					// twice.
					findViewById(R.id.btn_right).setClickable(true);
					showAlertDialog(intent.getStringExtra("DATA_STATUSDESC"));
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onResumeEx() {
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_POSTCHECKIN_STATUS"));

		// Shows the picked friends joined by commas, e.g. two names become "A, B". An empty or
		// absent list restores the default label.
		List<String> names = (List<String>) AppCache.getInstance().get("fb_name_list");
		((TextView) findViewById(R.id.checkin_with)).setText(names == null || names.isEmpty()
				? getText(R.string.checkin_with) : TextUtils.join(", ", names));
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroyEx() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without an output file the camera returns a small bitmap in the "data" extra.
		Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		// All three must hold, so cancelling the camera or a result with no bitmap leaves any
		// earlier photo in place.
		if (requestCode == Const.REQUESTCODE_IMAGE_CAPTURE && resultCode == RESULT_OK && bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality value, so 100 only fills the parameter.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			picture = stream.toByteArray();
			image_thumbnail.setImageBitmap(bitmap);
		}
	}
}
