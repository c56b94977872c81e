/*
 * Binds the comments of one activity to comment_row views. setDataSet, which the constructor also
 * calls, replaces the whole comment list with what ContentAPIManager returns for activity_id, and
 * clearDataSet drops the list so the adapter reports no rows. Each row shows the username as a
 * member link, the relative time, the text, an avatar from the image cache or a gender default,
 * and a delete control only for the logged-in author. Ids are stored as keyed tags for the shared
 * click listener.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.UserCommentObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private View.OnClickListener listener = null;
	private List<UserCommentObj> contentList = null;
	/**
	 * Boxed Byte used only as a monitor; it guards replacing the list and reading it in getCount,
	 * getItem and getView.
	 */
	private Byte lock = new Byte((byte) 0);
    private ApplicationEx appEx = null;
    private long activity_id = 0L;
    private LinkAdapter linkadapter = null;
    
	public ActivityCommentAdapter(ApplicationEx appEx, View.OnClickListener listener, long activity_id, LinkAdapter linkadapter) {
		this.appEx = appEx;
		mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
		this.activity_id = activity_id;
		this.linkadapter = linkadapter;
		
		// Loads the initial comments without a redraw request.
		setDataSet(false);
	}

	public void clearDataSet() {
		// Afterwards getCount returns 0 and getItem returns null; this method does not ask the
		// view to redraw.
		contentList = null;
	}
	
	/**
	 * Id of the last comment, or 0L when the list is null or empty.
	 */
	public long getLastCommentId() {
		return contentList == null || contentList.isEmpty() ? 0L : contentList.get(contentList.size() - 1).comment_id;
	}

	public void setDataSet(boolean notifyUIChange) {
		AppLog.log("setDataSet:" + notifyUIChange);
		synchronized(lock) {
			// The whole list is swapped in one assignment; a null result is treated as empty by
			// getCount.
			contentList = ContentAPIManager.getInstance(appEx).getActivityComments(activity_id);
			
			if (notifyUIChange) {
				notifyDataSetChanged();
			}
		}
		// The count is read after the lock is released.
		AppLog.log("setDataSet:count=" + getCount());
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
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		synchronized(lock) {
			Object obj = getItem(position);
			
			if (obj != null) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.comment_row, null);
				}

				UserCommentObj itemObj = (UserCommentObj)obj;
				
				LinkTextView commentName = (LinkTextView)convertView.findViewById(R.id.comment_name);
				commentName.setText(itemObj.username);
				
				List<Link> links = new ArrayList<Link>();
				// The link starts at offset 0 because the text is just the username.
				links.add(new Link(itemObj.member_id, itemObj.username, 0, 0));
				commentName.setLinks(
						links, 
						appEx.getResources().getColor(R.color.text_link), linkadapter);

				((TextView)convertView.findViewById(R.id.comment_time)).setText(Tools.getUpdatedXAgo(itemObj.usercomment_date, 
						MySession.getInstance().deviceServerDt));
				((TextView)convertView.findViewById(R.id.comment_text)).setText(itemObj.usercomment);
	    		
		    	String thumbnailURL = "";
		    	boolean isMale = true;
		    	
		    	// A null gender, or any value other than GENDER_ARR[1], falls back to the male
		    	// default.
		    	if (itemObj.gender!=null&&itemObj.gender.equals(Const.GENDER_ARR[1])) {
		    		isMale = false;
		    	}
		    		
		    	ImageView img_thumbnail = (ImageView)convertView.findViewById(R.id.comment_avatar);
		    		
				if (itemObj.displayimage != null && !itemObj.displayimage.equals("")) {
					thumbnailURL = Tools.getFinalProfileImageURL(itemObj.displayimage);
					
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
					
					// Shows the default at once and requests the image with this adapter, so the
					// row can be drawn again once it loads.
					if (tmpBitmap == null) {
						img_thumbnail.setImageResource(isMale?R.drawable.default_male:R.drawable.default_female);
						appEx.getImageCache().loadImage(thumbnailURL, this);
					}
					else {
						img_thumbnail.setImageBitmap(tmpBitmap);
					}
				}
				else {
					img_thumbnail.setImageResource(isMale?R.drawable.default_male:R.drawable.default_female);
				}
				
				img_thumbnail.setOnClickListener(listener);
				// Tags keyed by resource id let the listener read the member id and username from
				// the avatar.
				img_thumbnail.setTag(R.id.member_id, itemObj.member_id);
				img_thumbnail.setTag(R.id.username, itemObj.username);
				
				ImageView comment_delete = (ImageView)convertView.findViewById(R.id.comment_delete);
				
				// Delete shows only when a user is logged in and wrote this comment; the
				// comment_id tag tells the listener which comment to remove.
				if (MySession.getInstance().isUserLogon() && itemObj.member_id == MySession.getInstance().member_id) {
					comment_delete.setVisibility(View.VISIBLE);
					comment_delete.setOnClickListener(listener);
					comment_delete.setTag(R.id.comment_id, itemObj.comment_id);
				}
				else {
					comment_delete.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}
}
