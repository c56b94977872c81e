/*
 * Feeds a list view with 'says' entries from ContentAPIManager. Each row is bound to its text, a
 * relative update time, an image or video thumbnail, like and comment counts, and like and comment
 * actions. The constructor fills contentList through setDataSet(false), and later setDataSet calls
 * swap the list and can notify. Reads and swaps of contentList share one lock. The row, the like
 * action and the comment action all use the one listener supplied at construction, and each
 * carries the item as its tag.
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
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class EightDaysSaysAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<EightDaysSaysObj> contentList = null;
	/**
	 * Used only as the monitor guarding contentList.
	 */
	private Byte lock = new Byte((byte)0);
	private OnClickListener listener = null;
	private ApplicationEx appEx;
	
	public EightDaysSaysAdapter(ApplicationEx appEx, OnClickListener listener)
	{
		this.appEx = appEx;
		this.inflater = LayoutInflater.from(appEx);
		this.listener = listener;
		// No change notification is sent during construction.
		setDataSet(false);
	}
	
	/**
	 * Fetches the whole list with argument -1 and replaces it; the view is told to redraw only
	 * when sync is true.
	 */
	public void setDataSet(boolean sync)
	{
		synchronized (lock){
			contentList = ContentAPIManager.getInstance(appEx).getEightDaysSaysList(-1);
			if (sync)
				notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() 
	{
		synchronized (lock){
			return contentList == null ? 0 : contentList.size();
		}
	}

	@Override
	public Object getItem(int index) 
	{
		synchronized (lock){
			// An out-of-range index makes List.get throw.
			return contentList == null ? null : contentList.get(index);
		}
	}

	@Override
	public long getItemId(int id) 
	{
		// The row position serves as the id.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// getItem re-enters this lock, which Java's reentrant monitors allow without blocking.
		synchronized (lock){
		
			EightDaysSaysObj obj = (EightDaysSaysObj) getItem(position);
			if (obj == null)
				return convertView;
			
			if (convertView == null)
				convertView = this.inflater.inflate(R.layout.panel_8days_says, null);
			
			// The item and position tags give the shared listener the entry behind the clicked
			// row.
			convertView.setId(R.layout.panel_8days_says);
			final EightDaysSaysObj itemObj = obj; 
			convertView.setTag(itemObj);
			convertView.setTag(R.id.listitem_position, position);
			convertView.setOnClickListener(listener);
			
			TextView textView = (TextView) convertView.findViewById(R.id.eatery_text);
			
			textView.setText(Html.fromHtml("<font color='#e94f69'><b>8 DAYS SAYS</b></font> " + itemObj.eatery_desc), BufferType.SPANNABLE);
			
			TextView timeView = (TextView) convertView.findViewById(R.id.eatery_time);
			// Shows the entry's date relative to the session's deviceServerDt, as computed by
			// Tools.getUpdatedXAgo.
			timeView.setText(Tools.getUpdatedXAgo(itemObj.eatery_desc_date, MySession.getInstance().deviceServerDt));
			
			
			
			String imgurl = itemObj.image;
			// A non-empty video_id replaces the image with the video's YouTube thumbnail; the play
			// button below uses the same test.
			if (itemObj.video_id!=null && !itemObj.video_id.equals("")){
				String defaulturl ="http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
				defaulturl = defaulturl.replace("%VIDEOID%", itemObj.video_id);
				imgurl = defaulturl;
			}
			
			ImageView img_eatery = (ImageView) convertView.findViewById(R.id.eatery_image);
			
			if (imgurl==null||imgurl.equals(""))
				img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
			else{
				String thumbnailURL=Tools.getFinalEateryImageURL(imgurl);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);					   
				// On a cache miss the placeholder is shown and the cache is handed this adapter
				// for the load.
				if (tmpBitmap==null){
					img_eatery.setImageResource(R.drawable.default_eateryimg_feed);	
					appEx.getImageCache().loadImage(thumbnailURL, this, 640, 360);
				}
				else
					img_eatery.setImageBitmap(tmpBitmap);
			}
			
			if (itemObj.video_id!=null && !itemObj.video_id.equals(""))
				convertView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.btn_play).setVisibility(View.GONE);
			
			TextView like_text = (TextView) convertView.findViewById(R.id.like_text);
			ImageView like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
			// The icon is reset to the plain drawable first because a recycled row may still hold
			// the liked drawable from another entry. It switches back below only when liked is
			// true.
			like_icon.setImageResource(R.drawable.icon_like);
			TextView comment_text = (TextView) convertView.findViewById(R.id.comment_text);
			ImageView comment_icon = (ImageView) convertView.findViewById(R.id.comment_icon);
			
			// A zero count hides both the number and its icon. For example, likecounter 3 shows
			// '3' beside the icon, and 0 shows neither.
			if (itemObj.likecounter==0){
				like_text.setVisibility(View.GONE);
				like_icon.setVisibility(View.GONE);
			}else{
				like_text.setVisibility(View.VISIBLE);
				like_icon.setVisibility(View.VISIBLE);
				like_text.setText(""+itemObj.likecounter);
			}
			
			if (itemObj.commentcounter==0){
				comment_text.setVisibility(View.GONE);
				comment_icon.setVisibility(View.GONE);
			}else{
				comment_text.setVisibility(View.VISIBLE);
				comment_icon.setVisibility(View.VISIBLE);
				comment_text.setText(""+itemObj.commentcounter);
			}
			
			// Logs each bound position together with its liked flag.
			AppLog.log("" + position+ "::eateryObj.liked::"+itemObj.liked);
			
			TextView action_like = (TextView) convertView.findViewById(R.id.action_like);
			// The liked flag picks both the colour and the label of the like action.
			action_like.setTextColor(appEx.getResources().getColor(itemObj.liked?R.color.text_pink:R.color.text_grey_dark));
			action_like.setText(itemObj.liked?R.string.txt_liked:R.string.txt_like);
			// The like and comment actions share the row's listener and carry the same item tag;
			// only the view that was clicked differs.
			action_like.setOnClickListener(listener);
			action_like.setTag(itemObj);
			
			if (itemObj.liked){
				like_icon.setImageResource(R.drawable.icon_like_c);
			}
			
			TextView action_comment = (TextView) convertView.findViewById(R.id.action_comment);
			action_comment.setOnClickListener(listener);
			action_comment.setTag(itemObj);
			
			return convertView;
		}
	}

}
