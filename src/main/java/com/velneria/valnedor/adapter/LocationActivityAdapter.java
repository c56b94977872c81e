/*
 * Shows the check-ins and reviews of one eatery as list rows. setDataSet rebuilds contentList
 * under the lock: it fetches the eatery's activity ids from ContentAPIManager, then the object for
 * each id. Both notifyDataSetChanged variants broadcast whether the list is empty, refresh entries
 * from ContentAPIManager by id, then let BaseAdapter redraw. getView picks one of two layouts by
 * the crowdmeter value and tags each clickable view with its ActivityObj for the one shared click
 * listener. It also builds the linked sentence text, and an image that misses the cache is
 * requested by passing this adapter to loadImage.
 */
package com.velneria.valnedor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocationActivityAdapter extends BaseAdapter {

	/**
	 * Rows in display order. setDataSet, getCount, getItem and getView touch it under lock, but
	 * the notify methods replace entries without taking it.
	 */
	private List<ActivityObj> contentList = new LinkedList<ActivityObj>();
	private LayoutInflater mInflater;

	/**
	 * Serves only as the monitor for the synchronized blocks; it is built with new, so it is its
	 * own object.
	 */
	private Byte lock = new Byte((byte) 0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	/**
	 * Keeps the last computed view type, which getItemViewType returns again when getItem gives
	 * null.
	 */
	private int VIEW_ITEM_TYPE = 0;
	/**
	 * Eatery whose activity id list setDataSet loads.
	 */
	private long eatery_id = 0;
	/**
	 * Passed to LinkTextView.setLinks as the handler for username and friend links.
	 */
	private LinkAdapter adapter = null;
	public LocationActivityAdapter(ApplicationEx appEx,View.OnClickListener listener,LinkAdapter adapter,long eatery_id) {
		AppLog.log("{LocationActivityAdapter!!!!}");
		this.appEx = appEx;
		this.adapter = adapter;
		mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
		this.eatery_id = eatery_id;
	}

	/**
	 * Refreshes one activity. The broadcast goes out first, so it reports the count before the
	 * refresh. Only the first entry whose activity_id matches is replaced, and a null result from
	 * getActivityObj keeps the old entry.
	 */
	public void notifyDataSetChanged(long activity_id) {

		Intent intent = new Intent("EVENT_LIST_NORESULTS");
		// The extra is true when the list has no rows, for receivers of EVENT_LIST_NORESULTS.
		intent.putExtra("DATA_LIST_NORESULTS", getCount() <= 0);
		appEx.sendBroadcast(intent);

		if(contentList != null)
		{
			for(int i = 0; i < contentList.size(); i++)
			{
				ActivityObj obj = contentList.get(i);
				if(activity_id == obj.activity_id)
				{
					ActivityObj newobj = ContentAPIManager.getInstance(appEx).getActivityObj(obj.activity_id);
					if (newobj != null) contentList.set(i, newobj);
					break;
				}
			}
		}
		
		super.notifyDataSetChanged();
	}
	

	/**
	 * Reloads every entry by its id, one getActivityObj call per row; an entry whose lookup
	 * returns null is kept as it was.
	 */
	@Override
	public void notifyDataSetChanged() {
		Intent intent = new Intent("EVENT_LIST_NORESULTS");
		intent.putExtra("DATA_LIST_NORESULTS", getCount() <= 0);
		appEx.sendBroadcast(intent);

		if(contentList != null)
		{
			for(int i = 0; i < contentList.size(); i++)
			{
				ActivityObj obj = contentList.get(i);
				ActivityObj newobj = ContentAPIManager.getInstance(appEx).getActivityObj(obj.activity_id);
				if (newobj != null) contentList.set(i, newobj);
			}
		}
		
		super.notifyDataSetChanged();
	}

	/**
	 * Gives the id of the last row, or 0 when there are none; rows with ids 10, 12, 17 give 17.
	 */
	public long getLastActivityId() {
		return contentList == null || contentList.isEmpty() ? 0 : contentList.get(contentList.size() - 1).activity_id;
	}
	
	/**
	 * Replaces the whole list; a null id list leaves it empty. Each getActivityObj result is added
	 * as returned, and getView skips binding for a null item. The list only redraws once a
	 * notifyDataSetChanged call follows.
	 */
	public void setDataSet() {
		synchronized (lock) {
			contentList.clear();
			List<Long> list = ContentAPIManager.getInstance(appEx).getEateryActivityList(eatery_id);
			for (Long id : list == null ? new LinkedList<Long>() : list) {
				contentList.add(ContentAPIManager.getInstance(appEx).getActivityObj(id));
			}
		}
	}
	
	@Override
	public int getCount() {
		synchronized (lock) {
			return contentList == null ? 0 : contentList.size();
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return contentList == null ? null : contentList.get(index);
		}
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as its id.
		return id;
	}

	/**
	 * Type 0 uses the crowdmeter layout and type 1 the plain check-in layout; getView inflates by
	 * this number.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A crowdmeter of -1 gives type 1, and 0 or more gives type 0.
	 */
	public int getItemViewType(int position) {
		Object obj = this.getItem(position);
		if (obj != null) {
			ActivityObj activityObj = (ActivityObj) obj;
			if(activityObj.crowdmeter > -1)
				VIEW_ITEM_TYPE = 0;
			else
				VIEW_ITEM_TYPE = 1;
		}
		return VIEW_ITEM_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem and getItemViewType lock again inside this block, which works because Java
		// monitors are reentrant.
		synchronized (lock) {
			Object obj = this.getItem(position);

			if (obj != null) {
				ActivityObj activityObj = (ActivityObj) obj;

				// Only null views are inflated; a recycled view is rebound field by field below,
				// so each branch must set every visibility it can change.
				if (convertView == null)
					switch (this.getItemViewType(position)) {
					case 0:
						convertView = mInflater.inflate(R.layout.location_activity_checkin_img_crowdmeter, null);
						break;
					case 1:		
						convertView = mInflater.inflate(R.layout.location_activity_checkin_img, null);
						break;
					default:
						break;
				}
				
				// Every clickable view carries the row's ActivityObj as its tag so the shared
				// listener can tell which activity was tapped.
				convertView.findViewById(R.id.row_content).setTag(activityObj);
				convertView.findViewById(R.id.row_content).setOnClickListener(listener);
				
				convertView.findViewById(R.id.panel_like).setTag(activityObj);
				convertView.findViewById(R.id.panel_like).setOnClickListener(listener);
				convertView.findViewById(R.id.panel_like).setVisibility(View.VISIBLE);
				
				TextView action_like = (TextView) convertView.findViewById(R.id.action_like);
				TextView action_comment = (TextView) convertView.findViewById(R.id.action_comment);
				convertView.findViewById(R.id.action_dot).setVisibility(View.VISIBLE);
				
				action_like.setTextColor(appEx.getResources().getColor(activityObj.liked ? R.color.text_pink : R.color.text_grey_dark));
				action_like.setText(activityObj.liked ? R.string.txt_liked : R.string.txt_like);
				ImageView like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
				like_icon.setImageResource(activityObj.liked ? R.drawable.icon_like_c : R.drawable.icon_like);
				
				action_like.setVisibility(View.VISIBLE);
				action_like.setOnClickListener(listener);
				action_like.setTag(activityObj);

				action_comment.setVisibility(View.VISIBLE);
				action_comment.setOnClickListener(listener);
				action_comment.setTag(activityObj);
				
				// The counter panel is hidden only when both counts are zero.
				if(activityObj.likecounter == 0 && activityObj.commentcounter == 0)
					convertView.findViewById(R.id.panel_like_right).setVisibility(View.GONE);
				else
					convertView.findViewById(R.id.panel_like_right).setVisibility(View.VISIBLE);
				
				if(activityObj.likecounter == 0)
				{
					convertView.findViewById(R.id.like_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.like_text).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.like_icon).setVisibility(View.VISIBLE);
					TextView like_text = (TextView) convertView.findViewById(R.id.like_text);
					like_text.setVisibility(View.VISIBLE);
					// The empty string prefix turns the count into text; setText with a bare int
					// would be read as a resource id.
					like_text.setText("" + activityObj.likecounter);
				}
				
				if(activityObj.commentcounter == 0)
				{
					convertView.findViewById(R.id.comment_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.comment_text).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
					TextView comment_text = (TextView) convertView.findViewById(R.id.comment_text);
					comment_text.setVisibility(View.VISIBLE);
					comment_text.setText("" + activityObj.commentcounter);
				}
				
				
				ImageView activity_avatar = (ImageView) convertView.findViewById(R.id.activity_avatar);

				
				LinkTextView user_name = (LinkTextView) convertView.findViewById(R.id.user_name);
				ImageView activity_icon = (ImageView) convertView.findViewById(R.id.activity_icon);
				TextView activity_time = (TextView) convertView.findViewById(R.id.activity_time);
				TextView activity_text = (TextView) convertView.findViewById(R.id.activity_text);
				ResizableImageView activity_image = (ResizableImageView) convertView.findViewById(R.id.activity_image);
				
				activity_avatar.setTag(activityObj);
				activity_avatar.setOnClickListener(listener);

				String imageURL = "";
				Bitmap tmpBitmap;

				// Reached only for type 0 rows, whose layout holds the slider and crowdmeter
				// views.
				if(activityObj.crowdmeter > -1)
				{
					SeekBar img_slider_bar = (SeekBar) convertView.findViewById(R.id.img_slider_bar);
					ImageView crowdmeter_avatar = (ImageView) convertView.findViewById(R.id.activity_avatar_crowdmeter);
					LinkTextView crowdmeter_username = (LinkTextView) convertView.findViewById(R.id.user_name_crowdmeter);
					TextView crowdmeter_time = (TextView) convertView.findViewById(R.id.crowdmeter_time);
					
					crowdmeter_avatar.setTag(activityObj);
					crowdmeter_avatar.setOnClickListener(listener);
					
					String text = this.appEx.getText(R.string.checkin_whoadjustedcrowdmeter).toString();
					// The index is taken before WHO is replaced, so it marks where the username
					// starts in the final text; it is -1 if the template lacks WHO.
					int index = text.indexOf("WHO");
					text = text.replace("WHO", activityObj.username);
					List<Link> links = new ArrayList<Link>();
					links.add(new Link(activityObj.member_id, activityObj.username, 0, index));
					crowdmeter_username.setText(text);
					crowdmeter_username.setLinks(links, appEx.getResources().getColor(R.color.text_link),this.adapter);
					
					// Values below 5 show as 5, and the clamped value is written back into the
					// ActivityObj. After the clamp the bands are: above 75 red, 51 to 75 orange,
					// 26 to 50 yellow, the rest green; 60 gives orange.
					activityObj.crowdmeter = activityObj.crowdmeter < 5 ? (short) 5 : activityObj.crowdmeter;
					img_slider_bar.setProgress(activityObj.crowdmeter);
					
					if(activityObj.crowdmeter > 75)
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_red_style));
					else if(activityObj.crowdmeter > 50)
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_orange_style));
					else if(activityObj.crowdmeter > 25)
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_yellow_style));
					else if(activityObj.crowdmeter > 0)
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_green_style));
					
					// the crowdmeter is display-only, so swallow all touches
					img_slider_bar.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					
					// Age of the activity measured against the session's server-adjusted time.
					crowdmeter_time.setText(Tools.getUpdatedXAgo(activityObj.date,MySession.getInstance().deviceServerDt));
					
					if (!activityObj.displayimage.equals("")) {
						imageURL = Tools.getFinalProfileImageURL(activityObj.displayimage);
						tmpBitmap = appEx.getImageCache().getGenericImage(imageURL);
						
						if (tmpBitmap == null) {
							appEx.getImageCache().loadImage(imageURL,this);
						} else
							crowdmeter_avatar.setImageBitmap(tmpBitmap);
					} else {
						// With no display image, gender GENDER_ARR[1] gets the female default and
						// any other value the male one.
						crowdmeter_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[1]) ? R.drawable.default_female : R.drawable.default_male);
					}
				}
				
				// Fills the main avatar in both layouts, so a crowdmeter row loads the same avatar
				// twice.
				if (!activityObj.displayimage.equals("")) {
					imageURL = Tools.getFinalProfileImageURL(activityObj.displayimage);
					tmpBitmap = appEx.getImageCache().getGenericImage(imageURL);

					if (tmpBitmap == null) {
						appEx.getImageCache().loadImage(imageURL,this);
					} else
						activity_avatar.setImageBitmap(tmpBitmap);
				} else {
					activity_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[1]) ? R.drawable.default_female : R.drawable.default_male);
				}

				String activityText = "";
				// Type 2 is a check-in, worded with or without friends; any other type is a
				// review, worded as a recommendation when isrecommended is 1.
				if (activityObj.activitytype == 2) {

					if (activityObj.friends == null)
						activityText = this.appEx.getText(R.string.checkin_whocheckedin).toString();
					else 
						activityText = this.appEx.getText(R.string.checkin_whocheckedinwith).toString();
					activity_icon.setImageResource(R.drawable.icon_activity_checkin);

				} else {
					if (activityObj.isrecommended == 1) {
						activityText = this.appEx.getText(R.string.review_whorecommendsthis).toString();
						activity_icon.setImageResource(R.drawable.tick_red);
					} else {
						activityText = this.appEx.getText(R.string.review_whowroteareview).toString();
						activity_icon.setImageResource(R.drawable.pencil);
					}
				}
				
				int index = activityText.indexOf("WHO");
				activityText = activityText.replace("WHO", activityObj.username);
				List<Link> links = new ArrayList<Link>();
				links.add(new Link(activityObj.member_id, activityObj.username, 0, index));
				if(activityObj.friends != null)
				{
					// Found after WHO is replaced, so friend offsets refer to the final text. Each
					// friend's offset adds the length of the names and separators before it:
					// friends A, B, C give "A, B and C" with offsets 0, 3 and 9, and two friends
					// give "A and B". An empty array just removes FRIENDS.
					int index3 = activityText.indexOf("FRIENDS");
					if(activityObj.friends.length != 1)
					{
						String replacetext = "";
						for(int i = 0; i < activityObj.friends.length; i++)
						{
							links.add(new Link(activityObj.activity_id, activityObj.friends[i], 2, index3 + replacetext.length()));
							replacetext += activityObj.friends[i];
							
							if((i+1) == (activityObj.friends.length-1))
								replacetext += " and ";							
							else if(i < (activityObj.friends.length-1))
								replacetext += ", ";
						}
						activityText = activityText.replace("FRIENDS",replacetext);
					} else {
						activityText = activityText.replace("FRIENDS", activityObj.friends[0]);
						links.add(new Link(activityObj.activity_id, activityObj.friends[0], 2, index3));
					}
				}

				user_name.setText(activityText);
				user_name.setLinks(links, appEx.getResources().getColor(R.color.text_link),this.adapter);
				activity_time.setText(Tools.getUpdatedXAgo(activityObj.date,MySession.getInstance().deviceServerDt));

				// When the photo is not cached, the old drawable is cleared so a recycled row does
				// not show another activity's photo while loading.
				if (!activityObj.image.equals("")) {
					activity_image.setVisibility(View.VISIBLE);
					imageURL = Tools.getFinalActivityImageURL(activityObj.image);
					tmpBitmap = appEx.getImageCache().getGenericImage(imageURL);

					if (tmpBitmap == null) {
						activity_image.setImageDrawable(null);
						appEx.getImageCache().loadImage(imageURL,this);
					} else {
						activity_image.setImageBitmap(tmpBitmap);
					}
				} else {
					activity_image.setVisibility(View.GONE);
				}

				String displayText = activityObj.message.trim();

				if (displayText.equals("")) {
					activity_text.setVisibility(View.GONE);
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				} else {
					activity_text.setVisibility(View.VISIBLE);

					// For text over 120 characters, whole words are kept while the running length
					// plus the next word stays within 120, then "..." is added and read_more
					// shown. If the first word alone is longer, the text is cut at 120 characters
					// instead.
					if (displayText.length() > 120) {
						String[] results = displayText.split(" ");
						String newdisplayText = "";

						// keep whole words up to the length limit
						for (String tmp : results) {
							if ((newdisplayText.length() + tmp.length()) > 120)
								break;

							newdisplayText += (newdisplayText.length() == 0 ? "" : " ") + tmp;
						}

						if (newdisplayText.length() != 0)
							newdisplayText += "...";
						else
							newdisplayText = displayText.substring(0, 120)+ "...";
						displayText = newdisplayText;
						
						convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
					}
					activity_text.setText(displayText);
				}
			}

			return convertView;
		}
	}
}
