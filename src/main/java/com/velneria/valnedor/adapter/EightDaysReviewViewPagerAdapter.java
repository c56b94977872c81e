/*
 * Builds the pages of a horizontal pager from review entries, each page a freshly inflated card
 * bound to one EateryForFeedObj. The constructor and reloadContent fetch the list under LOCK, and
 * getCount and instantiateItem read it under the same lock. getItemPosition returns POSITION_NONE
 * unconditionally, so each reloadContent makes the pager discard and rebuild every page instead of
 * matching old pages to new data. destroyItem clears a page's image before removing it, and
 * saveState keeps nothing.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.List;
import java.util.Map;

public class EightDaysReviewViewPagerAdapter extends PagerAdapter{

	/**
	 * Count passed to getEightDaysReviewList on every fetch; the list adapter passes -1 instead.
	 */
	private int MAXCONTENTS = 10;
	
	List<EateryForFeedObj> contentList = null;
	
	private Byte LOCK = new Byte((byte)0);
	LayoutInflater inflater = null;
	OnClickListener listener = null;
	Map<Integer, String> priceMap = null;
	private ApplicationEx appEx;
	
	public EightDaysReviewViewPagerAdapter(ApplicationEx appEx,OnClickListener listener) {
		this.appEx = appEx;
		inflater = LayoutInflater.from(appEx);
		this.listener = listener;
		// Price labels are read once here; reloadContent does not refresh them.
		priceMap = Shared.getInstance().getPriceMap(appEx);
		
		synchronized(LOCK){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysReviewList(MAXCONTENTS);
		}
	}

	/**
	 * Swaps in a new list and announces the change while still holding LOCK, so getCount cannot
	 * return the old size after the notification.
	 */
	public void reloadContent(){
		synchronized(LOCK){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysReviewList(MAXCONTENTS);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		synchronized(LOCK){
			return (contentList == null ? 0 :contentList.size());
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys: instantiateItem returns the inflated view itself, so an
		// identity comparison is enough.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		synchronized(LOCK){
			// The pager asks only for positions below getCount, which is 0 while contentList is
			// null, so no null check is needed here.
			final EateryForFeedObj eateryObj = contentList.get(position);
			
			// Pages are not recycled, so every call inflates a new card and sets each field once.
			View parentView = inflater.inflate(R.layout.row_8days_feeds_review, null);
			parentView.setTag(eateryObj);
			parentView.setOnClickListener(listener);
			
			TextView tv_name = (TextView) parentView.findViewById(R.id.review_brand);
			tv_name.setText(eateryObj.eatery_name);
			
			String imgurl = eateryObj.image;
			// A non-empty video id replaces the image with the video's YouTube thumbnail, and the
			// same test below shows the play button.
			if (eateryObj.video_id!=null && !eateryObj.video_id.equals("")){
				String defaulturl ="http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
				defaulturl = defaulturl.replace("%VIDEOID%", eateryObj.video_id);
				imgurl = defaulturl;
			}
			
			ResizableImageView img_eatery = (ResizableImageView) parentView.findViewById(R.id.review_vp_image);
			
			if (imgurl==null||imgurl.equals(""))
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
			else{
				String thumbnailURL=Tools.getFinalEateryImageURL(imgurl);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);					   
				// On a cache miss the placeholder shows first and the load is requested with the
				// image view itself as the target, whereas the list adapter passes itself.
				if (tmpBitmap==null){
					img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
					appEx.getImageCache().loadImage(thumbnailURL, img_eatery, 640, 360);
				}
				else
					img_eatery.setImageBitmap(tmpBitmap);
			}
			
			if (eateryObj.video_id!=null && !eateryObj.video_id.equals(""))
				parentView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			else
				parentView.findViewById(R.id.btn_play).setVisibility(View.GONE);
			
			parentView.findViewById(R.id.eatery_ispick).setVisibility(eateryObj.is8dayspick?View.VISIBLE:View.GONE);
			
			TextView review_distance = (TextView) parentView.findViewById(R.id.review_distance);
			TextView review_price = (TextView) parentView.findViewById(R.id.review_price);
			// '-' appears only when the map is missing; an unknown price_id passes null.
			review_price.setText(priceMap!=null?priceMap.get(eateryObj.price_id):"-");
			String distance = Tools.formatDistance(eateryObj.distance);
			if (distance != null && !distance.equals(""))
			{
				review_distance.setVisibility(View.VISIBLE);
				review_distance.setText(distance);
			}
			else
			{
				review_distance.setVisibility(View.GONE);
			}
			TextView review_address = (TextView) parentView.findViewById(R.id.review_address);
			review_address.setText(eateryObj.address);
			
			TextView reviewTextView = (TextView) parentView.findViewById(R.id.review_vp_text);
			reviewTextView.setText(Html.fromHtml("<font color='#e94f69'><b>8 DAYS REVIEW</b></font> " + eateryObj.eatery_desc), BufferType.SPANNABLE);
			
			((ViewPager) collection).addView(parentView,0);
			// The view inserted at child index 0 is also the key object that isViewFromObject
			// later compares against.
			return parentView;
		}
	}
	
	@Override
	public float getPageWidth(int position) {
		// Each page fills 90% of the pager width, leaving a slice of the neighbouring page
		// visible.
		return 0.9f;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		View view = (View) object;
		ResizableImageView img_eatery = (ResizableImageView) view.findViewById(R.id.review_vp_image);
		// Drops the page's bitmap reference before the view leaves the pager.
		img_eatery.setImageBitmap(null);		
		((ViewPager) collection).removeView(view);
		
	}

	@Override
	public Parcelable saveState() {
	    // Returning null means the pager saves no adapter state.
	    return null;
	}

	@Override
	public int getItemPosition(Object object) {
	    // Marks every existing page as changed, so after notifyDataSetChanged all pages are
	    // destroyed and instantiated again.
	    return POSITION_NONE;
	}

}
