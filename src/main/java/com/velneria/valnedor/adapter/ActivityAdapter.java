/*
 * Feeds a list view with activity-feed rows built from ActivityObj records that ContentAPIManager
 * looks up by id. setDataSet turns a list of ids into objects, and both notifyDataSetChanged
 * overloads fetch fresh copies before redrawing. Every refresh broadcasts "EVENT_LIST_NORESULTS"
 * with a flag that is true when the list is empty. getView picks one of two layouts by crowdmeter,
 * fills in the like and comment counters, and builds a sentence in which the WHO, FRIENDS and
 * WHERE placeholders are replaced and registered as Link spans for LinkTextView. Images come from
 * the app's image cache, which is given this adapter when it has to load an image. Clicks all go
 * to the one shared listener, and each clickable view carries its ActivityObj as a tag.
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

public class ActivityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ActivityObj> contentList = new LinkedList<ActivityObj>();
	/**
	 * Boxed Byte used only as a monitor; setDataSet, getCount, getItem and getView take it, and
	 * since Java monitors are reentrant, getView can call getItem while holding it.
	 */
	private Byte lock = new Byte((byte) 0);
    private ApplicationEx appEx = null;
    private View.OnClickListener listener = null;
    
    /**
     * Holds the last type computed, so for a null item getItemViewType returns the previous row's
     * value.
     */
    private int VIEW_ITEM_TYPE = 0;
	private boolean isUserProfile = false;
	private LinkAdapter adapter = null;
	/**
	 * Owner of the profile being shown; in profile mode, rows written by this member get a
	 * non-clickable name and no avatar listener.
	 */
	private int member_id = 0;
	
	/**
	 * Feed mode: isUserProfile is false, so every name and avatar in every row stays clickable.
	 */
	public ActivityAdapter(ApplicationEx appEx, View.OnClickListener listener, LinkAdapter adapter) {
		this.appEx = appEx;
		this.isUserProfile = false;
		this.adapter = adapter;
		
		mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
		this.member_id = 0;
	}
	
	public ActivityAdapter(ApplicationEx appEx, View.OnClickListener listener, LinkAdapter adapter, boolean isUserProfile, int member_id) {
		this.appEx = appEx;
		this.isUserProfile = isUserProfile;
		this.adapter = adapter;
		
		mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
		this.member_id = member_id;
	}
	
	/**
	 * Refreshes a single row: only the first entry whose activity_id matches is replaced, and if
	 * the lookup returns null the old object stays. The broadcast flag uses the count before the
	 * refresh, which this method never changes.
	 */
	public void notifyDataSetChanged(long activity_id) {	
		Intent broadCastIntent = new Intent("EVENT_LIST_NORESULTS");
		broadCastIntent.putExtra("DATA_LIST_NORESULTS", (getCount() > 0 ? false : true));
			
		appEx.sendBroadcast(broadCastIntent);
		
		if (contentList != null) {
			ActivityObj obj;
			ActivityObj newobj;
			for (int i = 0; i < contentList.size(); i++) {
				obj = contentList.get(i);
				
				if (obj.activity_id == activity_id) {
					newobj = ContentAPIManager.getInstance(appEx).getActivityObj(obj.activity_id);
					if (newobj != null) contentList.set(i, newobj); 
					break;
				}
			}
		}
		
		super.notifyDataSetChanged();
	}

	@Override
    public void notifyDataSetChanged() {	
		Intent broadCastIntent = new Intent("EVENT_LIST_NORESULTS");
		broadCastIntent.putExtra("DATA_LIST_NORESULTS", (getCount() > 0 ? false : true));
			
		appEx.sendBroadcast(broadCastIntent);
		
		if (contentList != null) {
			ActivityObj obj;
			ActivityObj newobj;
			for (int i = 0; i < contentList.size(); i++) {
				obj = contentList.get(i);
				newobj = ContentAPIManager.getInstance(appEx).getActivityObj(obj.activity_id);
				
				if (newobj != null) contentList.set(i, newobj);
			}
		}
		
		super.notifyDataSetChanged();
	}
	
	/**
	 * Id of the last row, or 0L when the list is empty.
	 */
	public long getLastActivityId() {
		return (contentList == null || contentList.isEmpty()) ? 0L : contentList.get(contentList.size() - 1).activity_id;
	}
	
	/**
	 * Clears the list, then resolves each id in order; a null list leaves the adapter empty. The
	 * broadcast and the redraw happen inside the lock, so getView on the same monitor never sees a
	 * half-filled list.
	 */
	public void setDataSet(List<Long> list) {
		synchronized(lock) {
			contentList.clear();
			if (list != null) {
				for (Long id : list) {
					contentList.add(ContentAPIManager.getInstance(appEx).getActivityObj(id));
				}
			}
			
			Intent broadCastIntent = new Intent("EVENT_LIST_NORESULTS");
			broadCastIntent.putExtra("DATA_LIST_NORESULTS", (getCount() > 0 ? false : true));
			
			appEx.sendBroadcast(broadCastIntent);
			super.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		synchronized(lock) {
			return contentList == null? 0 : contentList.size();
		}
	}
	
	@Override
	public Object getItem(int index) {
		synchronized(lock) {
			return contentList == null? null : contentList.get(index);
		}
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the item id.
		return id;
	}
	
	@Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1), so the ListView only
        // recycles views of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
    	Object obj = getItem(position);
    	
    	if (obj != null) {
    		ActivityObj activityObj = (ActivityObj)obj;
    		
    		// A crowdmeter of 0 or more selects type 0 and -1 selects type 1; any negative value
    		// counts as a plain activity.
    		if (activityObj.crowdmeter > -1) { //This is a crowd meter activity.
    			VIEW_ITEM_TYPE = 0;
    		}
    		else {
    			VIEW_ITEM_TYPE = 1;
    		}
    	}
    	
        return VIEW_ITEM_TYPE;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		synchronized(lock) {
			Object obj = getItem(position);
			
			if (obj != null) {
				final ActivityObj activityObj = (ActivityObj)obj;
				
				// A recycled convertView already has the layout for this type. All the lookups
				// below run against either layout, so both layouts must define every id used here.
				if (convertView == null) {
					switch (getItemViewType(position)) {
					case 0:
						convertView = mInflater.inflate(R.layout.location_activity_checkin_img_crowdmeter, null);
						
						break;
						
					case 1:
						convertView = mInflater.inflate(R.layout.location_activity_checkin_img, null);
						
						break;
					}
				}				
				
				// The tag lets the shared listener tell which activity was tapped.
				convertView.findViewById(R.id.row_content).setTag(activityObj);
				convertView.findViewById(R.id.row_content).setOnClickListener(listener);
			
				convertView.findViewById(R.id.panel_like).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.panel_like).setOnClickListener(listener);
				convertView.findViewById(R.id.panel_like).setTag(activityObj);
				
				TextView action_like = (TextView)convertView.findViewById(R.id.action_like);
				TextView action_comment = (TextView)convertView.findViewById(R.id.action_comment);
					
				convertView.findViewById(R.id.action_dot).setVisibility(View.VISIBLE);
					
				((ImageView)convertView.findViewById(R.id.like_icon)).setImageResource(activityObj.liked ? R.drawable.icon_like_c
						: R.drawable.icon_like);
					
				action_like.setTextColor(appEx.getResources().getColor(activityObj.liked ? R.color.text_pink : R.color.text_grey_dark));
				action_like.setText(activityObj.liked ? R.string.txt_liked : R.string.txt_like);
				action_like.setVisibility(View.VISIBLE);
				action_like.setOnClickListener(listener);
				action_like.setTag(activityObj);
					
				action_comment.setVisibility(View.VISIBLE);
				action_comment.setOnClickListener(listener);
				action_comment.setTag(activityObj);
					
				// The right-hand counter panel is hidden only when both counters are zero.
				if (activityObj.likecounter == 0 && activityObj.commentcounter == 0) {
					convertView.findViewById(R.id.panel_like_right).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.panel_like_right).setVisibility(View.VISIBLE);
				}
				
				if (activityObj.likecounter == 0) {
					convertView.findViewById(R.id.like_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.like_text).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.like_icon).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.like_text)).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.like_text)).setText(""+activityObj.likecounter);
				}
			
				if (activityObj.commentcounter == 0) {
					convertView.findViewById(R.id.comment_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.comment_text).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.comment_text)).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.comment_text)).setText(""+activityObj.commentcounter);
				}
			
				final ImageView activity_avatar = (ImageView)convertView.findViewById(R.id.activity_avatar);
				final LinkTextView user_name = (LinkTextView)convertView.findViewById(R.id.user_name);
				ImageView activity_icon = (ImageView)convertView.findViewById(R.id.activity_icon);
				TextView activity_time = (TextView)convertView.findViewById(R.id.activity_time);
				TextView activity_text = (TextView)convertView.findViewById(R.id.activity_text);
				final ResizableImageView activity_image = (ResizableImageView)convertView.findViewById(R.id.activity_image);
				
				String text = "";
				String image_url = "";
				Bitmap tmpBitmap = null;
				// Becomes false only in profile mode, for rows written by the profile's own
				// member.
				boolean isNameClickable = true;
				
				if (isUserProfile && activityObj.member_id == member_id) {
					isNameClickable = false;
				}
				
				// Because isNameClickable can only be false in profile mode, this condition is
				// equivalent to isNameClickable alone.
				if (!isUserProfile || isNameClickable) {
					activity_avatar.setTag(activityObj);
					activity_avatar.setOnClickListener(listener);
				}

				/** Start of Crowd Meter activity. */
				if (activityObj.crowdmeter > -1) {
					final SeekBar img_slider_bar = (SeekBar)convertView.findViewById(R.id.img_slider_bar);
					final ImageView crowdmeter_avatar = (ImageView)convertView.findViewById(R.id.activity_avatar_crowdmeter);
					final LinkTextView crowdmeter_username = (LinkTextView)convertView.findViewById(R.id.user_name_crowdmeter);
					TextView crowdmeter_time = (TextView)convertView.findViewById(R.id.crowdmeter_time);
					
					if (!isUserProfile || isNameClickable) {
						crowdmeter_avatar.setTag(activityObj);
						crowdmeter_avatar.setOnClickListener(listener);
					}
					
					text = appEx.getText(R.string.checkin_whoadjustedcrowdmeter2).toString();
					
					// The index is taken before WHO is replaced, so it marks where the username
					// starts.
					int start = text.indexOf("WHO");
					
					text = text.replace("WHO", activityObj.username);
					
					// Taken after WHO is replaced, so it already includes the username's length;
					// with "WHO adjusted WHERE" and username "Ann", start is 0 and atdex is 13. A
					// missing placeholder gives -1.
					int atdex = text.indexOf("WHERE");
					
					text = text.replace("WHERE", activityObj.eatery_name);
					
					List<Link> links = new ArrayList<Link>();
					// Link kinds as passed here: 0 for the member, 1 for the eatery and 2 for
					// friends. The position is the start offset within text.
					links.add(new Link(activityObj.member_id, activityObj.username, 0, start, isNameClickable));
					links.add(new Link(activityObj.eatery_id, activityObj.eatery_name, 1, atdex));

					crowdmeter_username.setText(text);
					crowdmeter_username.setLinks(
							links, 
							appEx.getResources().getColor(R.color.text_link), adapter);
					
					// Clamps to at least 5 and writes the value back into the ActivityObj, so 0
					// becomes 5. Because of this clamp the last branch below is green for every
					// value up to 25; for example, 60 gives orange and 5 gives green.
					activityObj.crowdmeter = (activityObj.crowdmeter < 5 ? 5 : activityObj.crowdmeter);
					img_slider_bar.setProgress(activityObj.crowdmeter);
					
					if (activityObj.crowdmeter > 75) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_red_style));
					}
					else if (activityObj.crowdmeter > 50) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_orange_style));
					}
					else if (activityObj.crowdmeter > 25) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_yellow_style));
					}
					else if (activityObj.crowdmeter > 0) {
						img_slider_bar.setProgressDrawable(appEx.getResources().getDrawable(R.drawable.seekbar_progress_green_style));
					}
					
					// Returning true consumes every touch, so the bar shows the value but cannot
					// be dragged.
					img_slider_bar.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					
					// Relative time is measured against the session's deviceServerDt.
					crowdmeter_time.setText(Tools.getUpdatedXAgo(activityObj.date, MySession.getInstance().deviceServerDt));
					
					// On a cache miss the load is queued with this adapter, and the avatar is left
					// unchanged until the image arrives.
					if (!activityObj.displayimage.equals("")) {
						image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
						
						tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
						
						if (tmpBitmap == null) {
							appEx.getImageCache().loadImage(image_url, this);
						}
						else {
							crowdmeter_avatar.setImageBitmap(tmpBitmap);
						}
					}
					else {
						crowdmeter_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[1]) ? R.drawable.default_female : R.drawable.default_male);
					}
				}
				/** End of Crowd Meter activity. */
				
				if (!activityObj.displayimage.equals("")) {
					// The avatar on the regular header, filled in for both layouts; if
					// displayimage is empty, a default picture is chosen by gender.
					image_url = Tools.getFinalProfileImageURL(activityObj.displayimage);
					AppLog.log("DEBUG:displayimage:" + image_url);
					
					tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					
					if (tmpBitmap == null) {
						appEx.getImageCache().loadImage(image_url, this);
					}
					else {
						activity_avatar.setImageBitmap(tmpBitmap);
					}
				}
				else {
					activity_avatar.setImageResource(activityObj.gender.equals(Const.GENDER_ARR[1]) ? R.drawable.default_female : R.drawable.default_male);
				}
				
				// The template is chosen in this order: activitytype 2 means a check-in, using the
				// "with" template when friends is set; otherwise isrecommended 1 means a
				// recommendation; anything else is a review. Crowd meter rows also fill this
				// sentence.
				if (activityObj.activitytype == 2) { // Check-in Activity.
					if (activityObj.friends == null) { // Check-in Message.
						text = appEx.getText(R.string.checkin_whocheckedin2).toString();
					}
					else { // Check-in With Message.
						text = appEx.getText(R.string.checkin_whocheckedinwith2).toString();
					}
					
					activity_icon.setImageResource(R.drawable.icon_activity_checkin);
				}
				else if (activityObj.isrecommended == 1) {
					text = appEx.getText(R.string.review_whorecommendsthis2).toString();
					activity_icon.setImageResource(R.drawable.tick_red);
				}
				else {
					text = appEx.getText(R.string.review_whowroteareview2).toString();
					activity_icon.setImageResource(R.drawable.pencil);
				}
				
				// As above, taken before the replacement so it points at the username.
				int start = text.indexOf("WHO");
				
				text = text.replace("WHO", activityObj.username);
				
				List<Link> links = new ArrayList<Link>();
				links.add(new Link(activityObj.member_id, activityObj.username, 0, start, isNameClickable));
				
				if (activityObj.friends != null) {
					// Found after WHO is replaced, so its offset already includes the username.
					int pos = text.indexOf("FRIENDS");
					
					if (activityObj.friends.length == 1) { // 1 Other user.
						text = text.replace("FRIENDS", activityObj.friends[0]);
						links.add(new Link(activityObj.activity_id, activityObj.friends[0], 2, pos));
					}
					else { // More than 1 other user.
						// Joins the names with commas and a final " and ". For [A, B, C] the links
						// land at pos+0, pos+3 and pos+9 and the text becomes "A, B and C"; [A, B]
						// gives "A and B". An empty array replaces FRIENDS with "".
						String replacetext = "";
						
						for (int z=0; z<activityObj.friends.length; z++) {
							// The offset is taken before the name is appended, so each link starts
							// where its own name begins.
							links.add(new Link(activityObj.activity_id, activityObj.friends[z], 2, pos+replacetext.length()));
							
							replacetext += activityObj.friends[z];
							
							if (z+1 == activityObj.friends.length-1) {
								replacetext += " and ";
							}
							else if (z<activityObj.friends.length-1) {
								replacetext += ", ";
							}
						}
						
						text = text.replace("FRIENDS", replacetext);
					}
				}
				
				// Taken after both WHO and FRIENDS are replaced, so the eatery link offset
				// includes both.
				int atdex = text.indexOf("WHERE");
				
				text = text.replace("WHERE", activityObj.eatery_name);
				
				links.add(new Link(activityObj.eatery_id, activityObj.eatery_name, 1, atdex));

				user_name.setText(text);
				user_name.setLinks(
						links, 
						appEx.getResources().getColor(R.color.text_link), adapter);
				
				activity_time.setText(Tools.getUpdatedXAgo(activityObj.date, MySession.getInstance().deviceServerDt));
				
				if (!activityObj.image.equals("")) {
					activity_image.setVisibility(View.VISIBLE);
					
					image_url = Tools.getFinalActivityImageURL(activityObj.image);
					AppLog.log("DEBUG:image:" + image_url);
					
					tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
					
					if (tmpBitmap == null) {
						// Clears the image first so a recycled view does not show the previous
						// row's picture while this one loads.
						activity_image.setImageDrawable(null);
						appEx.getImageCache().loadImage(image_url, this);
					}
					else {
						activity_image.setImageBitmap(tmpBitmap);
					}
				}
				else {
					activity_image.setVisibility(View.GONE);
				}
				
				// A message that is empty after trimming hides both the text and the read-more
				// marker.
				String displayText = activityObj.message.trim();
				
				if (displayText.equals("")) {						
					activity_text.setVisibility(View.GONE);
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
				}
				else {
					activity_text.setVisibility(View.VISIBLE);
					
					// Keeps whole words while the length so far plus the next word is at most 120;
					// the joining space is not counted, so the kept text can reach 121 characters
					// before "..." is added. If the first word alone is longer than 120, the
					// message is cut hard at 120 characters.
					if (displayText.length() > 120) {
						convertView.findViewById(R.id.row_content).setTag(activityObj);
						convertView.findViewById(R.id.row_content).setOnClickListener(listener);
						
						String results[] = displayText.split(" ");
						String newdisplayText = "";
						
						for (String tmp : results) {
							if (newdisplayText.length() + tmp.length() > 120) {
								break;
							}
							else {
								newdisplayText += ((newdisplayText.length() == 0 ? "" : " ")) + tmp;
							}
						}
						
						if (newdisplayText.length() != 0) {
							displayText = newdisplayText + "...";
						}
						else {
							displayText = displayText.substring(0, 120) + "...";
						}
						
						convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
					}
					else {
						convertView.findViewById(R.id.read_more).setVisibility(View.GONE);
					}
					
					activity_text.setText(displayText);
				}
			}
			
			// For a null item the convertView passed in is returned unchanged.
			return convertView;
		}
	}
}
