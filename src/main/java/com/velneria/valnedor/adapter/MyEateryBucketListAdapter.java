/*
 * Shows a sorted eatery list in which each row carries a toggle, and remembers which eatery ids
 * are checked. checkedEatery keeps those ids across list replacements. sortDataSet marks matching
 * objects of a new list as checked before sorting it in place with MyEateryComparator.
 * clickCheckbox flips one row and keeps the map in step, and getCheckedList collects the ids of
 * checked rows. All access to dataset holds one lock, and each refresh broadcasts
 * "EVENT_LIST_NORESULTS" with an empty-list flag through the overridden notifyDataSetChanged.
 */
package com.velneria.valnedor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.comparator.MyEateryComparator;
import com.velneria.valnedor.object.MyEateryObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyEateryBucketListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyEateryObj> dataset = null;
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener;
	/**
	 * Ids of eateries checked through clickCheckbox. Only true is ever stored; an unchecked id is
	 * removed rather than set to false.
	 */
	Map<Long, Boolean> checkedEatery = new HashMap<Long, Boolean>();
	
	public MyEateryBucketListAdapter(ApplicationEx appEx, View.OnClickListener listener) {
		mInflater = LayoutInflater.from(appEx);
		this.appEx = appEx;
		this.listener = listener;
	}	
	
	/**
	 * Removes the first match only and leaves its id in checkedEatery, so the eatery comes back
	 * checked if a later list contains it.
	 */
	public void removeEatery(long eatery_id) {
		synchronized (lock) {			
			if (dataset != null) {
				for(int i=0;i<dataset.size();i++) {
					MyEateryObj obj = dataset.get(i);
					if (obj.id == eatery_id) {
						dataset.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}
	
	public void sortDataSet(List<MyEateryObj> dataset) {
		synchronized (lock) {			
			this.dataset = dataset;
			if (this.dataset != null) {
				// Carries checks over to the new objects by id, so a reload keeps the user's
				// choices. Objects not in the map keep whatever checked value they arrived with.
				if (checkedEatery.size() > 0) {
					for(MyEateryObj obj : dataset) {
						if (checkedEatery.get(obj.id) != null) {
							obj.checked = true;
						}
					}
				}			
				
				Collections.sort(this.dataset, new MyEateryComparator());
			}
			
			// The empty-list flag is broadcast here and again from notifyDataSetChanged, with the
			// same value both times.
			Intent intent = new Intent("EVENT_LIST_NORESULTS");
			intent.putExtra("DATA_LIST_NORESULTS", (getCount() > 0?false:true));
			appEx.sendBroadcast(intent);
			
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {		
		Intent intent = new Intent("EVENT_LIST_NORESULTS");
		intent.putExtra("DATA_LIST_NORESULTS", (getCount() <= 0));
		appEx.sendBroadcast(intent);
				
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		synchronized (lock) {
			return (dataset==null?0:dataset.size());
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return (dataset==null?null:dataset.get(index));
		}
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		synchronized (lock) {
			Object obj = getItem(position);
			if (obj != null) {
				MyEateryObj eateryObj = (MyEateryObj) obj;
				
				if(convertView==null) {
					convertView = mInflater.inflate(R.layout.list_myeatery_bucket_row, null);
				}
				
				convertView.findViewById(R.id.panel_top_background).setOnClickListener(listener);
				convertView.findViewById(R.id.panel_top_background).setTag(eateryObj.id);
				convertView.setBackgroundResource(R.drawable.header_bg_sidemenu_style);
				
				ToggleButton checkBox = (ToggleButton) convertView.findViewById(R.id.bucketlist_checkbox);
				checkBox.setOnClickListener(listener);
				// The listener reads the position tag to call clickCheckbox, and the default tag
				// for the eatery id. The position is valid only for the current sorted order.
				checkBox.setTag(R.id.listitem_position, position);
				checkBox.setTag(eateryObj.id);
				// Restores the toggle from the object, since a recycled row may still show another
				// row's state.
				checkBox.setChecked(eateryObj.checked);
				
				TextView lbl_name = (TextView) convertView.findViewById(R.id.eatery_name);
				lbl_name.setText(eateryObj.eatery_name);
				
				TextView lbl_distance = (TextView) convertView.findViewById(R.id.eatery_distance);
				lbl_distance.setText(Tools.formatDistance(eateryObj.distance));				
				String distance = Tools.formatDistance(eateryObj.distance);
				// A null or empty formatted distance hides both the label and its icon.
				if (distance == null || distance.equals("")) {
					convertView.findViewById(R.id.eatery_icons2).setVisibility(View.GONE);
					convertView.findViewById(R.id.eatery_distance).setVisibility(View.GONE);
				}
				else {
					convertView.findViewById(R.id.eatery_icons2).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.eatery_distance).setVisibility(View.VISIBLE);
					lbl_distance.setText(distance);
				}
				
				TextView lbl_address = (TextView) convertView.findViewById(R.id.eatery_address);
				lbl_address.setText(eateryObj.address);
							
				convertView.findViewById(R.id.img_ispick).setVisibility(eateryObj.is8dayspick?View.VISIBLE:View.GONE);
				
				ImageView img_thumbnail = (ImageView)convertView.findViewById(R.id.img_thumbnail);
				if (eateryObj.thumbnail != null && !eateryObj.thumbnail.equals("")) {
					String thumbnailURL = Tools.getFinalEateryImageURL(eateryObj.thumbnail);
					
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);			
					if (tmpBitmap == null) {
						img_thumbnail.setImageResource(R.drawable.default_eateryimg);
						appEx.getImageCache().loadImage(thumbnailURL, this);
					}
					else {
						img_thumbnail.setImageBitmap(tmpBitmap);
					}
				}	
				else {
					img_thumbnail.setImageResource(R.drawable.default_eateryimg);
				}
				
				
			}
			return convertView;
		}
	}
	
	/**
	 * Toggles the row at this position in the current order; positions at or past the end are
	 * ignored. The list is resorted afterwards, so the same eatery may move to another position.
	 */
	public void clickCheckbox(int position) {
		synchronized (lock) {	
			if (position < dataset.size()) {
				MyEateryObj itemObj = dataset.get(position);
				itemObj.checked = !itemObj.checked;
				
				if (itemObj.checked) {
					checkedEatery.put(itemObj.id, true);
				}
				else {
					checkedEatery.remove(itemObj.id);
				}
				
				if (dataset != null) {
					Collections.sort(dataset, new MyEateryComparator());
				}				
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns the ids of checked rows in current list order, as a new list built under the lock. A
	 * null dataset gives an empty list.
	 */
	public List<Long> getCheckedList() {
		List<Long> tmplist = new LinkedList<Long>();
		
		synchronized (lock) {	
			if (dataset != null) {
				for(int i=0;i<dataset.size();i++) {
					MyEateryObj obj = dataset.get(i);
					if (obj.checked) {
						tmplist.add(obj.id);
					}
				}
			}
		}
		
		return tmplist;
	}
}
