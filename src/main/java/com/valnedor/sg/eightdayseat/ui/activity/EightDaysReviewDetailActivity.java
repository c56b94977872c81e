/*
 * Shows one 8 DAYS review from an EateryForFeedObj passed in the launching intent. It fills in a
 * hero image or video thumbnail, the pick badge, name, address, website, review text and date, and
 * links to the location screen. The DATA_EATERY_OBJ extra must be present, because onCreate reads
 * its fields directly. All the work happens in onCreate; the lifecycle hooks are empty.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

public class EightDaysReviewDetailActivity extends BaseActivity implements View.OnClickListener
{
	private EateryForFeedObj eateryObj = null;
	
	private RelativeLayout reviewCPanel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_8days_review_detail);
		eateryObj = (EateryForFeedObj)this.getIntent().getSerializableExtra("DATA_EATERY_OBJ");
		
		// Each launcher chooses the back-button drawable; without the extra, the plain back style
		// is used.
		int leftBtnId = this.getIntent().getIntExtra("btn_left", R.drawable.button_left_back_style);
		
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setBackgroundResource(leftBtnId);
		TextView titleView = (TextView)findViewById(R.id.title_text);
	    titleView.setText("8 DAYS Review");
	    
	    ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
	    btn_right.setVisibility(View.GONE);
	    
	    reviewCPanel = (RelativeLayout)findViewById(R.id.review_contact_panel);
	    reviewCPanel.setOnClickListener(this);  
	    ResizableImageView img_eatery = (ResizableImageView)findViewById(R.id.eightdays_review_image);
	    String imgurl = eateryObj.image;
		// videos show their YouTube thumbnail instead of the eatery image
		if(eateryObj.video_id != null && !eateryObj.video_id.equals("")){
			String defaulturl = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
			// For example, a video_id of abc replaces %VIDEOID% with abc, giving that video's
			// medium thumbnail URL.
			imgurl = defaulturl.replace("%VIDEOID%", eateryObj.video_id);
		}
	  
		// A null or empty URL shows the default image. Otherwise a cached bitmap is shown at once,
		// or the default is shown while the cache loads the image into the view with sizes 640 and
		// 360.
		if(imgurl != null && !imgurl.equals("")){
			String thumbnailURL = Tools.getFinalEateryImageURL(imgurl);
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
			if(tmpBitmap == null){
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
			    appEx.getImageCache().loadImage(thumbnailURL, img_eatery, 640, 360);
			}else{
				img_eatery.setImageBitmap(tmpBitmap);
			}
		}else{
			img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
		}
		
		// The play button and image taps are enabled only for reviews with a video. Clearing the
		// image listener keeps image taps inert on plain reviews.
		if(eateryObj.video_id != null && !eateryObj.video_id.equals("")){
			this.findViewById(R.id.btn_play).setOnClickListener(this);
			this.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			img_eatery.setOnClickListener(this);
		}else{
			this.findViewById(R.id.btn_play).setVisibility(View.GONE);
			img_eatery.setOnClickListener(null);
		}
		findViewById(R.id.eatery_ispick).setVisibility(eateryObj.is8dayspick ? View.VISIBLE : View.GONE);
		
	    TextView review_brand_name = (TextView)findViewById(R.id.review_brand_name);
	    review_brand_name.setText(eateryObj.eatery_name);
		TextView review_brand_address = (TextView)findViewById(R.id.review_brand_address);
		review_brand_address.setText(eateryObj.address);
		TextView review_brand_web = (TextView)findViewById(R.id.review_brand_web);
		// The website line is hidden when there is no site, rather than left blank.
		if(eateryObj.website != null && !eateryObj.website.equals("")){
			review_brand_web.setText(Tools.getDisplayURL(eateryObj.website));
		}else{
			review_brand_web.setVisibility(View.GONE);
		}
		
		TextView reviewDesc = (TextView)findViewById(R.id.reviewDesc);
		reviewDesc.setText(eateryObj.eatery_desc);
		
		// The raw eatery_desc_date is formatted by Tools.getDisplayDate before it is shown.
		String reviewdate = Tools.getDisplayDate(eateryObj.eatery_desc_date);
		TextView reviewDate = (TextView)findViewById(R.id.reviewDate);
		reviewDate.setText(reviewdate);	
		
	    // Event code 3 is passed as is, with the eatery name, to TrackingHelper.
	    TrackingHelper.getInstance(appEx).track(3, eateryObj.eatery_name);
	    
	    // Lotame Crowd Control
	    SplashActivity sa = new SplashActivity();
	    sa.callLotameCrowdControl("Reviews", getResources());
	}
	
	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			this.onBackPressed();
			break;
		// Image and play button taps both open the video; their listeners exist only when video_id
		// is non-empty.
		case R.id.eightdays_review_image:		
		case R.id.btn_play:
			openVideo(eateryObj.video_id);
			break;
		case R.id.review_contact_panel:
			// Only the eatery id and a back-button style are passed on to the location screen.
			Intent intent = new Intent(this, LocationDetail.class);
			intent.putExtra("btn_left", R.drawable.button_left_eight_days_style);
			intent.putExtra("eatery_id", eateryObj.id);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResumeEx() {
		
	}
	
	@Override  
    public void onDestroyEx() {
	}	

	@Override
	public void onPauseEx() {
		
	}
}
