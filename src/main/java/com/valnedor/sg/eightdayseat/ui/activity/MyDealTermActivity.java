/*
 * Shows the terms and conditions of a deal: onCreate reads the DealDetailObj passed under
 * DATA_DEALDETAIL_OBJ, puts its deal_tnc into the eatery_terms view and makes the left header
 * button go back, while the lifecycle hooks do nothing.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.object.DealDetailObj;
import com.valnedor.sg.eightdayseat.R;

public class MyDealTermActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_deal_term);

		// The extra must be present, because obj is dereferenced below without a null check.
		DealDetailObj obj = (DealDetailObj) getIntent()
				.getSerializableExtra("DATA_DEALDETAIL_OBJ");

		((TextView) findViewById(R.id.title_text)).setText("Terms");

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_deals_style);
		btn_left.setOnClickListener(this);

		TextView eatery_terms = (TextView) findViewById(R.id.eatery_terms);
		eatery_terms.setText(obj.deal_tnc);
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

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}
}
