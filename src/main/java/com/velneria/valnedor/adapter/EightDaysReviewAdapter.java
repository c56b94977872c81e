/*
 * Feeds a list view with review entries fetched from ContentAPIManager, one row per
 * EateryForFeedObj. The constructor and setDataSet both replace contentList with a fresh fetch
 * while holding lock. getCount, getItem and getView read the list under the same monitor, so a
 * swap cannot happen while a row is being filled. getView binds a new or recycled row from the
 * item and takes its image from the application image cache. Every row is wired to the single
 * click listener given at construction.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;
import java.util.Map;

public class EightDaysReviewAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<EateryForFeedObj> contentList = null;
	/**
	 * Used only as the monitor that guards contentList.
	 */
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	/**
	 * Price labels keyed by price_id, read once in the constructor; setDataSet does not refresh
	 * them.
	 */
	private Map<Integer, String> priceMap = null;
	/**
	 * One listener shared by every row; rows carry their item and position as tags for it to read.
	 */
	private OnClickListener listener = null;
	
	public EightDaysReviewAdapter(ApplicationEx appEx, OnClickListener listener)
	{
		mInflater = LayoutInflater.from(appEx);
		this.appEx = appEx;
		this.listener = listener;
		synchronized (lock){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysReviewList(-1);
		}
		priceMap = Shared.getInstance().getPriceMap(appEx);
	}
	
	/**
	 * Refetches the full list with the same -1 argument as the constructor and replaces
	 * contentList. notifyDataSetChanged runs only when sync is true, so a caller passing false
	 * gets no redraw from this call.
	 */
	public void setDataSet(boolean sync){
		AppLog.log("EightDaysReviewAdapter:setDataSet:"+sync);
		synchronized (lock){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysReviewList(-1);
			if (sync)
				notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() 
	{
		synchronized (lock){
			// A list that has not been loaded counts as empty rather than failing.
			return contentList == null ? 0 : contentList.size();
		}
	}

	@Override
	public Object getItem(int index) 
	{
		synchronized (lock){
			// An index outside the list makes List.get throw, so positions must come from a
			// getCount taken on the same list.
			return contentList == null ? null : contentList.get(index);
		}
	}

	@Override
	public long getItemId(int id) 
	{
		// The position doubles as the id, so ids follow list order and can change after a reload.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// getItem takes this lock again; Java monitors are reentrant, so the nested acquisition
		// does not block.
		synchronized (lock) {
			EateryForFeedObj obj = (EateryForFeedObj) getItem(position);
			// With no item, the recycled view is handed back exactly as received.
			if (obj == null)
				return convertView;
			if (convertView == null)
				convertView = this.mInflater.inflate(R.layout.panel_8days_review, null);
			
			// The item and position tags let the shared listener find out through getTag which
			// entry was clicked.
			convertView.setId(R.layout.panel_8days_review);
			final EateryForFeedObj reviewObj = obj; 
			convertView.setTag(reviewObj);
			convertView.setTag(R.id.listitem_position, position);
			ImageView reviewIcon = (ImageView) convertView.findViewById(R.id.review_icon);
			TextView reviewBrand = (TextView) convertView.findViewById(R.id.review_brand);
			TextView reviewDistance = (TextView) convertView.findViewById(R.id.review_distance);
			TextView reviewAddress = (TextView) convertView.findViewById(R.id.review_address);
			TextView reviewPrice = (TextView) convertView.findViewById(R.id.review_price);
			TextView reviewView = (TextView) convertView.findViewById(R.id.review_text);
			
			reviewIcon.setImageResource(R.drawable.filter_8days_review);
			reviewBrand.setText(reviewObj.eatery_name);
			String distance = Tools.formatDistance(reviewObj.distance);
			
			// Each optional view is set in both branches because a recycled row may still show the
			// previous item's state. For example, a row reused from an entry with a distance would
			// keep that text visible if only the visible case were handled.
			if (distance != null && !distance.equals(""))
			{
				reviewDistance.setVisibility(View.VISIBLE);
				reviewDistance.setText(distance);
			}
			else
			{
				reviewDistance.setVisibility(View.GONE);
			}
			
			reviewAddress.setText(reviewObj.address);
			
			// The '-' fallback applies only when the whole map is missing; a price_id absent from
			// the map passes null to setText.
			reviewPrice.setText(priceMap!=null?priceMap.get(reviewObj.price_id):"-");
			
			// Prepends a bold coloured label to the description and parses the result as HTML, so
			// markup inside eatery_desc is rendered too.
			reviewView.setText(Html.fromHtml("<font color='#e94f69'><b>8 DAYS REVIEW</b></font> " + reviewObj.eatery_desc), BufferType.SPANNABLE);
			
			
			String imgurl = reviewObj.image;
			
			// A non-empty video_id overrides the stored image with that video's YouTube thumbnail,
			// built by substituting the id into the template.
			if (reviewObj.video_id!=null && !reviewObj.video_id.equals("")){
				String defaulturl ="http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
				defaulturl = defaulturl.replace("%VIDEOID%", reviewObj.video_id);
				imgurl = defaulturl;
			}
			
			ImageView img_eatery = (ImageView) convertView.findViewById(R.id.review_image);
			
			// With no URL the default drawable is shown. Otherwise a cache hit is displayed
			// directly, and a miss shows the default while the cache is asked to load the image
			// with this adapter passed as the target.
			if (imgurl==null||imgurl.equals(""))
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
			else{
				String thumbnailURL=Tools.getFinalEateryImageURL(imgurl);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);					   
				if (tmpBitmap==null){
					img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
					appEx.getImageCache().loadImage(thumbnailURL, this, 640, 360);
				}
				else
					img_eatery.setImageBitmap(tmpBitmap);
			}
			
			// The play button follows the same video_id test that chose the thumbnail.
			if (reviewObj.video_id!=null && !reviewObj.video_id.equals(""))
				convertView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.btn_play).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.eatery_ispick).setVisibility(reviewObj.is8dayspick?View.VISIBLE:View.GONE);
			
			RelativeLayout panel = (RelativeLayout) convertView.findViewById(R.id.panel_top_background);
			// The top panel gets its own position tag, matching the one on the row.
			panel.setTag(R.id.listitem_position, position);
			
			convertView.setOnClickListener(listener);
			return convertView;
		}
	}

}
