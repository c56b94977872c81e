/*
 * Builds the pages of a horizontal pager from 'says' entries, fetching MAXCONTENTS of them through
 * ContentAPIManager under LOCK, both in the constructor and in reloadContent. instantiateItem
 * inflates a new card for each position and binds text, relative time, like and comment counts,
 * action buttons, and an image or video thumbnail, then adds the card to the pager.
 * getItemPosition returns POSITION_NONE for every page, so a reload rebuilds all cards.
 * destroyItem clears the image and removes the card. One listener handles the card and both of its
 * actions.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.List;

public class EightDaysSaysViewPagerAdapter extends PagerAdapter{

	/**
	 * Count handed to getEightDaysSaysList on every fetch; the list adapter passes -1 instead.
	 */
	private int MAXCONTENTS = 10;
	
	List<EightDaysSaysObj> contentList = null;
	
	/**
	 * Monitor guarding contentList between fetches and page building.
	 */
	private Byte LOCK = new Byte((byte)0);
	LayoutInflater inflater = null;
	OnClickListener listener = null;
	private ApplicationEx appEx;

	public EightDaysSaysViewPagerAdapter(ApplicationEx appEx,OnClickListener listener) {
		AppLog.log("FeedsViewPagerAdapter");
		this.appEx = appEx;
		this.listener = listener;
		inflater = LayoutInflater.from(appEx);
		synchronized(LOCK){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysSaysList(MAXCONTENTS);
		}
	}

	/**
	 * Replaces the list and notifies while holding LOCK; because getItemPosition returns
	 * POSITION_NONE, every current page is then rebuilt.
	 */
	public void reloadContent(){
		synchronized(LOCK){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysSaysList(MAXCONTENTS);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		synchronized(LOCK){
			// A missing list yields zero pages, so instantiateItem is never asked for one.
			return (contentList == null ? 0 :contentList.size());
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view doubles as its key object.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		synchronized(LOCK){
			// Pager positions stay below getCount, so contentList is non-null here.
			final EightDaysSaysObj eateryObj = contentList.get(position);
			
			// Pages are inflated fresh each time rather than recycled, so each field is set once.
			View parentView = inflater.inflate(R.layout.row_8days_feeds_says, null);
			parentView.setTag(eateryObj);
			parentView.setOnClickListener(listener);
			
			TextView eatery_time = (TextView) parentView.findViewById(R.id.eatery_time);
			// The time text is relative to the session's deviceServerDt.
			eatery_time.setText(Tools.getUpdatedXAgo(eateryObj.eatery_desc_date, MySession.getInstance().deviceServerDt));
			
			TextView sayTextView = (TextView) parentView.findViewById(R.id.eatery_desc);
			
			sayTextView.setText(Html.fromHtml("<font color='#e94f69'><b>8 DAYS SAYS</b></font> " + eateryObj.eatery_desc), BufferType.SPANNABLE);		
			
			TextView like_text = (TextView) parentView.findViewById(R.id.like_text);
			ImageView like_icon = (ImageView) parentView.findViewById(R.id.like_icon);
			// Starts with the plain like icon; the liked drawable replaces it further down when
			// liked is true.
			like_icon.setImageResource(R.drawable.icon_like);
			
			
			TextView comment_text = (TextView) parentView.findViewById(R.id.comment_text);
			ImageView comment_icon = (ImageView) parentView.findViewById(R.id.comment_icon);
			
			// Zero hides the count and its icon. For example, commentcounter 5 shows '5', and 0
			// shows nothing.
			if (eateryObj.likecounter==0){
				like_text.setVisibility(View.GONE);
				like_icon.setVisibility(View.GONE);
			}else{
				like_text.setVisibility(View.VISIBLE);
				like_icon.setVisibility(View.VISIBLE);
				like_text.setText(""+eateryObj.likecounter);
			}
			
			if (eateryObj.commentcounter==0){
				comment_text.setVisibility(View.GONE);
				comment_icon.setVisibility(View.GONE);
			}else{
				comment_text.setVisibility(View.VISIBLE);
				comment_icon.setVisibility(View.VISIBLE);
				comment_text.setText(""+eateryObj.commentcounter);
			}
			
			TextView action_like = (TextView) parentView.findViewById(R.id.action_like);
			// The liked flag sets both the action's colour and its label.
			action_like.setTextColor(appEx.getResources().getColor(eateryObj.liked?R.color.text_pink:R.color.text_grey_dark));
			action_like.setText(eateryObj.liked?R.string.txt_liked:R.string.txt_like);
			// The card, the like action and the comment action all use the one listener and carry
			// the same item tag.
			action_like.setOnClickListener(listener);
			action_like.setTag(eateryObj);
			
			if (eateryObj.liked){
				like_icon.setImageResource(R.drawable.icon_like_c);
			}
			
			TextView action_comment = (TextView) parentView.findViewById(R.id.action_comment);
			action_comment.setOnClickListener(listener);
			action_comment.setTag(eateryObj);
			
			String imgurl = eateryObj.image;
			// A non-empty video_id swaps the image for the video's YouTube thumbnail.
			if (eateryObj.video_id!=null && !eateryObj.video_id.equals("")){
				String defaulturl ="http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
				defaulturl = defaulturl.replace("%VIDEOID%", eateryObj.video_id);
				imgurl = defaulturl;
			}
			
			ResizableImageView img_eatery = (ResizableImageView) parentView.findViewById(R.id.eatery_image);
			
			if (imgurl==null||imgurl.equals(""))
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
			else{
				String thumbnailURL=Tools.getFinalEateryImageURL(imgurl);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);					   
				// On a cache miss the placeholder is shown and the load is requested with this
				// adapter as the target, whereas the review pager passes the image view.
				if (tmpBitmap==null){
					img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
					appEx.getImageCache().loadImage(thumbnailURL, this, 640, 360);
				}
				else
					img_eatery.setImageBitmap(tmpBitmap);
			}
			
			if (eateryObj.video_id!=null && !eateryObj.video_id.equals(""))
				parentView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			else
				parentView.findViewById(R.id.btn_play).setVisibility(View.GONE);
			
			parentView.findViewById(R.id.eatery_ispick).setVisibility(eateryObj.is8dayspick?View.VISIBLE:View.GONE);
			
			// Appended after the pager's existing children, unlike the review pager, which inserts
			// at index 0. The view is also the returned key.
			collection.addView(parentView);
			return parentView;
		}
	}
	
	@Override
	public float getPageWidth(int position) {
		// Each page takes 90% of the pager width, so the next card shows at the edge.
		return 0.9f;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		View view = (View) object;
		ResizableImageView img_eatery = (ResizableImageView) view.findViewById(R.id.eatery_image);
		// Releases the bitmap reference before the view is removed.
		img_eatery.setImageBitmap(null);		
		((ViewPager) collection).removeView(view);
		
	}

	@Override
	public Parcelable saveState() {
	    // The pager saves no adapter state.
	    return null;
	}

	@Override
	public int getItemPosition(Object object) {
	    // Every page counts as changed, so notifyDataSetChanged recreates all of them.
	    return POSITION_NONE;
	}

}
