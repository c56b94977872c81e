/*
 * Shows a static explanation of the crowd meter with only a back button. The BaseActivity
 * lifecycle hooks are empty because the screen registers no receivers and holds no state.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnedor.sg.eightdayseat.R;

/**
 * Read-only screen explaining the crowd meter on the eatery detail.
 */
public class CrowdMeterActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crowdmeter);

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_location_style);
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// Back returns to the previous screen; this is the only view with a click handler.
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onResumeEx() {
	}

	@Override
	public void onPauseEx() {
	}

	@Override
	public void onDestroyEx() {
	}
}
