/*
 * Lists notifications passed in through setDataSet. Each row gets a background for read or unread,
 * a thumbnail, an icon chosen by event type, an HTML message and a relative time. The list is
 * replaced whole under a lock that getCount, getItem and getView also hold. Each refresh
 * broadcasts "EVENT_LIST_NORESULTS" with a flag that is true when the list is empty.
 * getLastNotificationId gives callers the id of the last item.
 */
package com.velneria.valnedor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.NotificationObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private List<NotificationObj> contentList = null;
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	
	public NotificationAdapter(ApplicationEx appEx, View.OnClickListener listener) {
		this.appEx = appEx;
		mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
	}	
	
	@Override
	public void notifyDataSetChanged() {		
		Intent intent = new Intent("EVENT_LIST_NORESULTS");
		intent.putExtra("DATA_LIST_NORESULTS", (getCount() <= 0));
		appEx.sendBroadcast(intent);
				
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns notif_id of the last element, or 0 for a null or empty list. For example, items with
	 * ids 41, 40, 38 give 38.
	 */
	public long getLastNotificationId() {
		return ((contentList == null || contentList.isEmpty()) ? 0 : contentList.get(contentList.size() -1).notif_id);
	}
	
	/**
	 * Stores the given list itself and refreshes at once, which also sends the empty-list
	 * broadcast.
	 */
	public void setDataSet(List<NotificationObj> list) {
		synchronized (lock) {	
			contentList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		synchronized (lock) {
			return (contentList==null?0:contentList.size());
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return (contentList==null?null:contentList.get(index));
		}
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		synchronized (lock) {
			Object obj = getItem(position);
			if (obj != null) {
				NotificationObj notficationObj = (NotificationObj)obj;
				
				if(convertView==null)
					convertView = mInflater.inflate(R.layout.panel_notification, null);
				
				
				// Read items get the light style and unread items the dark one. The row panel
				// hands the whole notification to the listener.
				convertView.findViewById(R.id.row_panel).setBackgroundResource((notficationObj.readflag?R.drawable.row_grey_light_style:R.drawable.row_grey_dark_style));
				convertView.findViewById(R.id.row_panel).setTag(notficationObj);
				convertView.findViewById(R.id.row_panel).setOnClickListener(listener);

				ImageView activity_avatar = (ImageView)convertView.findViewById(R.id.activity_avatar);
				TextView user_name = (TextView)convertView.findViewById(R.id.user_name);
				ImageView activity_icon = (ImageView)convertView.findViewById(R.id.activity_icon);
				TextView activity_time = (TextView)convertView.findViewById(R.id.activity_time);
				
				
				// The default image is set first so a recycled row does not show an earlier
				// thumbnail while the new one loads.
				activity_avatar.setImageResource(R.drawable.default_eateryimg);
				// The thumbnail string is used directly as the cache key and URL. There is no
				// profile or eatery URL step here, unlike in the other adapters.
				if (!notficationObj.thumbnail.equals("")) {				
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(notficationObj.thumbnail);			
					if (tmpBitmap == null) {
						appEx.getImageCache().loadImage(notficationObj.thumbnail, this);
					}
					else {
						activity_avatar.setImageBitmap(tmpBitmap);
					}
				}

				// icon by notification event type: follow, gift, like, comment, 8 Days says, deal
				switch(notficationObj.eventtype) {
				// An eventtype outside 0 to 5 matches no case and leaves the icon the recycled row
				// already had.
				case 0:
					activity_icon.setImageResource(R.drawable.icon_follow);
					break;
				case 1:
					activity_icon.setImageResource(R.drawable.icon_gift);
					break;
				case 2:
					activity_icon.setImageResource(R.drawable.icon_like_c);
					break;
				case 3:
					activity_icon.setImageResource(R.drawable.icon_comment_c);
					break;
				case 4:
					activity_icon.setImageResource(R.drawable.filter_8days_says);
					break;				
				case 5:
					activity_icon.setImageResource(R.drawable.icon_deal);
					break;
				}
				
				
				// The message is parsed as HTML, so markup in it renders as styled text.
				user_name.setText(Html.fromHtml(notficationObj.message));
				
				// The time is shown relative to the device-server value held in MySession.
				activity_time.setText(Tools.getUpdatedXAgo(notficationObj.datecreated, MySession.getInstance().deviceServerDt));
			}
			return convertView;
		}
	}
}
