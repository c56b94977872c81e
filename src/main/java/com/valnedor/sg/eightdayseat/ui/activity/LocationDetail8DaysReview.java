/*
 * Shows one review's text, passed in the "review_text" extra, under a fixed title with a back
 * button and a hidden right button. It sends no requests and listens to no broadcasts, so the
 * lifecycle hooks are empty.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnedor.sg.eightdayseat.R;

public class LocationDetail8DaysReview extends BaseActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_8daysreview);
		
		String review_text = getIntent().getStringExtra("review_text");
		
  		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_location_style);
		btn_left.setOnClickListener(this);
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("8 DAYS Review");
		
		TextView review_textView = (TextView) findViewById(R.id.review_text);
		// A missing extra leaves the text view empty.
		review_textView.setText(review_text);
		
	}
	
	/**
	 * Only the back button is handled.
	 */
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onResumeEx()
	{
	}

	@Override
	public void onDestroyEx()
	{
		
	}

	@Override
	public void onPauseEx()
	{
		
	}

}
