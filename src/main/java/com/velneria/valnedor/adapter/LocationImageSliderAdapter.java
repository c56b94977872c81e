/*
 * Pages through an eatery's pictures in a ViewPager, one inflated page per entry in images.
 * instantiateItem loads each page's picture through the image cache, showing a default drawable
 * until it arrives. A video id at the same index swaps in its YouTube thumbnail and wires the play
 * button and picture to the shared listener, tagged with that id. destroyItem clears the bitmap
 * and removes the page. The page count comes only from images, and videos are matched to it by
 * index.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

public class LocationImageSliderAdapter extends PagerAdapter {

	  EateryDetailObj eateryObj;
	  LayoutInflater inflater = null;
	  boolean is8dayspick = false;
	  /**
	   * Monitor for instantiateItem only.
	   */
	  private Byte LOCK = new Byte((byte) 0);
	  private View.OnClickListener listener = null;
	  ApplicationEx appEx;
	  
	  public LocationImageSliderAdapter(ApplicationEx appex, EateryDetailObj obj,View.OnClickListener listener) {
		AppLog.log("LocationImageSliderAdapter");  
		appEx = appex;
	    // A null obj leaves eateryObj unset, and getCount then returns 0.
	    if(obj != null)
	    	eateryObj = obj;
	    
	    inflater = LayoutInflater.from(appEx);
	    this.listener = listener;
	  }
	
	@Override
	  public Object instantiateItem(ViewGroup collection, int position) {
	    synchronized(LOCK)
	    {
		    View parentView = inflater.inflate(R.layout.location_detail_image_slider, null);
		    
		    String imgurl = "";
		    Bitmap tmpBitmap = null;
		    ResizableImageView eatery_discount_img = (ResizableImageView) parentView.findViewById(R.id.eatery_discount_img);
		    
		    if(this.getCount()!=0) {
		    	imgurl = eateryObj.images[position];
		    	
		    	// pages with a video show the YouTube thumbnail instead
		    	if(eateryObj.videos != null)
		    		if(position < eateryObj.videos.length)
		    			if(eateryObj.videos[position] != null && !eateryObj.videos[position].equals(""))
		    			{
		    				// The video id replaces the placeholder, and the result still passes
		    				// through getFinalEateryImageURL like an ordinary image.
		    				String defaulturl = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
		    				imgurl = defaulturl.replace("%VIDEOID%", eateryObj.videos[position]);
		    			}
		    	
		    	String thumbnailURL = Tools.getFinalEateryImageURL(imgurl);
		    	
		    	tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
		    	
				if (tmpBitmap == null) {
					eatery_discount_img.setImageResource(R.drawable.default_eateryimg_feed);
					// This overload is given the target view and a 640 by 360 size.
					appEx.getImageCache().loadImage(thumbnailURL,eatery_discount_img,640,360);					
				}else
					eatery_discount_img.setImageBitmap(tmpBitmap);
			}else {
				eatery_discount_img.setImageResource(R.drawable.default_eateryimg_feed);
			}
		    
		    
		    
			// A video page makes both the play button and the picture clickable with the video id
			// as tag; every other page hides the button and removes the picture's click handler.
			if(eateryObj.videos != null)
	    		if(position < eateryObj.videos.length)
	    			if(eateryObj.videos[position] != null && !eateryObj.videos[position].equals(""))
	    			{
	    				parentView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
					    parentView.findViewById(R.id.btn_play).setOnClickListener(this.listener);
					    parentView.findViewById(R.id.btn_play).setTag(eateryObj.videos[position]);
	    				eatery_discount_img.setOnClickListener(listener);
	    				eatery_discount_img.setTag(eateryObj.videos[position]);
	    			}else{
	    				parentView.findViewById(R.id.btn_play).setVisibility(View.GONE);
	    				eatery_discount_img.setOnClickListener(null);
	    			}
	    		else{
	    			parentView.findViewById(R.id.btn_play).setVisibility(View.GONE);
	    			eatery_discount_img.setOnClickListener(null);
	    		}
			else{
				parentView.findViewById(R.id.btn_play).setVisibility(View.GONE);
				eatery_discount_img.setOnClickListener(null);
			}
			
			
			// The badge follows eateryObj.is8dayspick.
			parentView.findViewById(R.id.eightdays_pick_icon).setVisibility(eateryObj.is8dayspick ? View.VISIBLE : View.GONE);	
			
	      collection.addView(parentView);
	      return parentView;
	    }
	  }
	  
	@Override  
	public int getCount() {
		// Zero when the object or its images array is null or empty.
		return ((eateryObj == null) || (eateryObj.images == null) || (eateryObj.images.length == 0) ? 0 : eateryObj.images.length);
	}
	
	@Override  
	public boolean isViewFromObject(View view, Object object) {  
	    return view == ((View) object);
	}
	
	@Override
	public Parcelable saveState() {  
	    // No pager state is saved.
	    return null;  
	}
	
	@Override
	  public void destroyItem(View collection, int position, Object object){
		View view = ((View) object);
		ResizableImageView btn_discount_img = ((ResizableImageView) view.findViewById(R.id.eatery_discount_img));
		// The bitmap is dropped before the page is removed from the pager.
		btn_discount_img.setImageBitmap(null);
	    ((ViewPager) collection).removeView(view);
	  }
	
}
