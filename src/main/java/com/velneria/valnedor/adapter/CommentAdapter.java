/*
 * Shows the comments of one post, identified by says_id, in a list. The constructor loads the
 * comments from ContentAPIManager, and setDataSet reloads them later. getView fills each recycled
 * row with a linked username, a relative time, the comment text, an avatar and an optional delete
 * button. The one click listener passed in receives both avatar and delete taps and tells them
 * apart by the view tags set here. All list reads and replacements synchronize on the same lock
 * object.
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

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private View.OnClickListener listener = null;
	private List<UserCommentObj> contentList = null;
	/**
	 * Monitor shared by setDataSet, getCount, getItem and getView, so a reload never swaps the
	 * list while a row is being bound.
	 */
	private Byte lock = new Byte((byte) 0);
	private ApplicationEx appEx = null;
	private long says_id = 0;
	private LinkAdapter linkadapter = null;

	public CommentAdapter(ApplicationEx appEx, View.OnClickListener listener,
			long says_id, LinkAdapter linkadapter) {
		this.appEx = appEx;
		this.mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
		this.says_id = says_id;
		this.linkadapter = linkadapter;
		// Loads the first data set without notifyDataSetChanged, because no list view is attached
		// yet.
		setDataSet(false);
	}

	public void clearDataSet() {
		this.contentList = null;
	}
	
	/**
	 * Returns 0 for a null or empty list, otherwise the comment_id of the last entry in list
	 * order.
	 */
	public long getLastCommentId() {
		return (this.contentList == null || this.contentList.isEmpty() ? 0 : this.contentList
				.get(this.contentList.size() - 1).comment_id);
	}

	/**
	 * Replaces the whole list with the current result of get8DaysSaysComments. Pass true only when
	 * a list view is already showing this adapter, so it redraws.
	 */
	public void setDataSet(boolean notifyUIChange) {
		AppLog.log("setDataSet:" + notifyUIChange);
		synchronized (this.lock) {
			this.contentList = ContentAPIManager.getInstance(this.appEx)
					.get8DaysSaysComments(this.says_id);

			if (notifyUIChange)
				notifyDataSetChanged();
		}
		AppLog.log("setDataSet:count=" + this.getCount());
	}

	public int getCount() {
		synchronized (lock) {
			return (contentList == null ? 0 : contentList.size());
		}

	}

	public Object getItem(int index) {
		synchronized (lock) {
			return (contentList == null ? null : contentList.get(index));
		}
	}

	/**
	 * Uses the row position itself as the id, so ids are not stable across reloads.
	 */
	public long getItemId(int id) {
		return (id);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			// Calling getItem here takes the same lock again, which is allowed because Java
			// monitors are reentrant.
			Object obj = this.getItem(position);
			if (obj == null)
				return (convertView);

			if (convertView == null)
				convertView = mInflater.inflate(R.layout.comment_row, null);
			UserCommentObj itemObj = (UserCommentObj) obj;

			//username
			LinkTextView commentName = (LinkTextView) convertView.findViewById(R.id.comment_name);
			commentName.setText(itemObj.username);
			List<Link> links = new ArrayList<Link>();
			// A single link covering the username text, carrying member_id, so a tap on the name
			// goes to linkadapter.
			links.add(new Link(itemObj.member_id, itemObj.username, 0, 0));
			commentName.setLinks(links, appEx.getResources().getColor(R.color.text_link), linkadapter);
			
			//comment date
			TextView commentTime = (TextView) convertView.findViewById(R.id.comment_time);
			commentTime.setText(Tools.getUpdatedXAgo(itemObj.usercomment_date,
					MySession.getInstance().deviceServerDt));
			
			//comment text
			TextView commentText = (TextView) convertView.findViewById(R.id.comment_text);
			commentText.setText(itemObj.usercomment);

			//image
			boolean isMale = (itemObj.gender == null || !itemObj.gender
					.equals(Const.GENDER_ARR[1]));
			ImageView img_thumbnail = (ImageView) convertView.findViewById(R.id.comment_avatar);

			if (itemObj.displayimage == null || itemObj.displayimage.equals("")) {
				img_thumbnail
						.setImageResource(isMale ? R.drawable.default_male : R.drawable.default_female);
			} 
			else {
				String thumbnailURL = Tools.getFinalProfileImageURL(itemObj.displayimage);
				Bitmap tmpBitmap = this.appEx.getImageCache().getGenericImage(thumbnailURL);
				// On a cache miss the placeholder is shown at once and the image is requested with
				// this adapter passed to the cache.
				if (tmpBitmap == null) {
					img_thumbnail
					.setImageResource(isMale ? R.drawable.default_male : R.drawable.default_female);
					this.appEx.getImageCache().loadImage(
							thumbnailURL, this);
				} 
				else {
					img_thumbnail.setImageBitmap(tmpBitmap);
				}
			}

			img_thumbnail.setOnClickListener(listener);
			// The member_id and username tags let the shared listener know which commenter's
			// avatar was tapped.
			img_thumbnail.setTag(R.id.member_id, itemObj.member_id);
			img_thumbnail.setTag(R.id.username, itemObj.username);

			//delete button if you are login&its your comment 
			ImageView comment_delete = (ImageView) convertView.findViewById(R.id.comment_delete);
			// The delete button shows only for a logged-in user's own comments. It carries
			// comment_id as its tag. The else branch hides it because recycled rows may still show
			// it from an earlier binding.
			if (MySession.getInstance().isUserLogon()
					&& itemObj.member_id == MySession.getInstance().member_id) {
				comment_delete.setVisibility(View.VISIBLE);
				comment_delete.setOnClickListener(listener);
				comment_delete.setTag(R.id.comment_id, itemObj.comment_id);
			}
			else {
				comment_delete.setVisibility(View.GONE);
			}

			return (convertView);
		}

	}
}
