/*
 * Shows a sorted list of eateries with name, distance, address, pick badge and thumbnail.
 * sortDataSet takes a caller's list, sorts it in place with MyEateryComparator and refreshes.
 * removeEatery deletes a row by id. Every refresh goes through the overridden
 * notifyDataSetChanged, which broadcasts "EVENT_LIST_NORESULTS" with a flag that is true for an
 * empty list before doing the normal refresh. All reads and changes of dataset hold the same lock.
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

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.comparator.MyEateryComparator;
import com.velneria.valnedor.object.MyEateryObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Collections;
import java.util.List;

public class MyEateryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyEateryObj> dataset = null;
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener;
	
	public MyEateryAdapter(ApplicationEx appEx, View.OnClickListener listener) {
		mInflater = LayoutInflater.from(appEx);
		this.appEx = appEx;
		this.listener = listener;
	}	
	
	/**
	 * Removes only the first row whose id matches, and still refreshes when nothing matched. A
	 * null dataset is left alone with no refresh.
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
	
	/**
	 * Keeps the caller's list itself, not a copy, so Collections.sort also reorders the caller's
	 * list. A null list empties the adapter.
	 */
	public void sortDataSet(List<MyEateryObj> dataset) {
		synchronized (lock) {			
			this.dataset = dataset;
			if (this.dataset != null) {
				Collections.sort(this.dataset, new MyEateryComparator());
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {		
		// The empty flag is computed from getCount at the moment of this call. A null or empty
		// dataset sends true.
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
		// Ids are positions, so they change after a sort or a removal.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			Object obj = getItem(position);
			if (obj != null) {
				if(convertView==null) {
					convertView = mInflater.inflate(R.layout.list_myeatery_row, null);
				}
				
				// The background is set on every bind, so new and recycled rows look the same.
				convertView.setBackgroundResource(R.drawable.header_bg_sidemenu_style);
				
				MyEateryObj eateryObj = (MyEateryObj) obj;
				
				// The row's click handler reads the eatery id from this tag.
				convertView.findViewById(R.id.panel_top_background).setOnClickListener(listener);
				convertView.findViewById(R.id.panel_top_background).setTag(eateryObj.id);
				
				TextView lbl_name = (TextView) convertView.findViewById(R.id.eatery_name);
				lbl_name.setText(eateryObj.eatery_name);
				
				TextView lbl_distance = (TextView) convertView.findViewById(R.id.eatery_distance);
				lbl_distance.setText(Tools.formatDistance(eateryObj.distance));				
				String distance = Tools.formatDistance(eateryObj.distance);
				// When formatDistance yields null or empty text, both the distance label and its
				// icon are hidden.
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
					// On a cache miss the default image stays while the cache loads the URL, with
					// this adapter passed to it.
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
}
