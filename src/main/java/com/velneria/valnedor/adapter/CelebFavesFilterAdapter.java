/*
 * Backs a list of celebrities with tick marks that can be narrowed by a name search. The full list
 * comes from the shared store into dataset. displayset is what the list shows: it starts as the
 * same list and is replaced by each filter result. Every read and swap of the two lists happens
 * under one lock object, so filter matching off the UI thread and row binding on it see a
 * consistent pair. Each row view carries the celebrity's id, name and full-list index as tags for
 * the click listener.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.LinkedList;
import java.util.List;

public class CelebFavesFilterAdapter extends BaseAdapter
{
	private LayoutInflater mInflater = null;
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	private List<CelebObj> dataset = null;
	private List<CelebObj> displayset = null;
	private Byte lock = new Byte((byte) 0);
	private ImageView img_tick  = null;

	public CelebFavesFilterAdapter(ApplicationEx appEx, View.OnClickListener listener)
	{
		super();
		this.appEx = appEx;
		this.listener = listener;
		mInflater = LayoutInflater.from(appEx);
		// Loads the list without notifying, since no view is attached to the adapter yet.
		setDataSet(false);
	}

	/**
	 * Reloads the full list and clears any active filter by pointing displayset back at it;
	 * passing true makes attached views redraw.
	 */
	public void setDataSet(boolean notifyUIChange)
	{
		synchronized (lock)
		{
			dataset = Shared.getInstance().getCelebList(appEx);
			displayset = dataset;
			if (notifyUIChange)
				notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		synchronized (lock)
		{
			return (displayset == null) ? 0 : displayset.size();
		}
	}

	public Object getItem(int paramInt)
	{
		synchronized (lock)
		{
			return (displayset == null) ? null : displayset.get(paramInt);
		}
	}

	/**
	 * Every row reports id 0, so row ids do not tell rows apart.
	 */
	public long getItemId(int paramInt)
	{
		return 0;
	}

	/**
	 * Returns the index in the shown list of the first name whose first character equals c exactly
	 * (case-sensitive); '#' or no match gives 0. With shown names Amy, Ben, Bo, 'B' gives 1 and
	 * 'Z' gives 0.
	 */
	public int getPositionForLetter(char c)
	{
		synchronized (lock)
		{
			int ii = 0;
			if (c == '#')//return first item
			{
				ii = 0;
			}
			else if (displayset != null)
			{
				for (int i = 0; i < displayset.size(); i++)
				{
					CelebObj obj = displayset.get(i);
					if (obj.name.charAt(0) == c)
					{
						ii = i;
						break;
					}
				}
			}
			return ii;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		synchronized (lock)
		{
			Object o = getItem(position);

			if (o == null)
				return convertView;

			if (convertView == null)
				convertView = mInflater.inflate(R.layout.celeb_fave_filter_row, null);

			convertView.setId(R.layout.celeb_fave_filter_row);
		
			convertView.setOnClickListener(listener);
			CelebObj itemObj = (CelebObj) o;
			
			ImageView img_tick  = (ImageView) convertView.findViewById(R.id.img_tick);			
			TextView celeb_name = (TextView) convertView.findViewById(R.id.celeb_name_text);
			celeb_name.setText(itemObj.name);

			convertView.setTag(R.id.celeb_id, itemObj.id);
			convertView.setTag(R.id.celeb_name, itemObj.name);
			// The position tag is the index in the full list, not the shown one: if a search shows
			// only the fourth celebrity, its row at position 0 is tagged 3.
			convertView.setTag(R.id.listitem_position, dataset.indexOf(itemObj));

			if (itemObj.checked){
				img_tick.setVisibility(View.VISIBLE);
			}else{
				img_tick.setVisibility(View.GONE);
			}

			ImageView img_thumbnail = (ImageView) convertView.findViewById(R.id.celeb_avatar);
			if (itemObj.image_url != null && !itemObj.image_url.equals(""))
			{
				String thumbnailURL = Tools.getFinalEateryImageURL(itemObj.image_url);
				
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
				// On a cache miss the placeholder is shown and the cache is asked to load the
				// image, with this adapter passed along.
				if (tmpBitmap == null)
				{
					img_thumbnail.setImageResource(R.drawable.default_male);
					appEx.getImageCache().loadImage(thumbnailURL, this);
				}
				else
				{
					img_thumbnail.setImageBitmap(tmpBitmap);
				}

			}
			else
			{
				img_thumbnail.setImageResource(R.drawable.default_male);
				
			}

			return convertView;
		}
	}

	public Filter getFilter()
	{
		return new Filter()
		{

			@Override
			protected void publishResults(CharSequence query, FilterResults filterResults)
			{
				synchronized (lock)
				{
					// A null result empties the shown list, so getCount returns 0.
					if (filterResults.values == null)
						displayset = null;
					else
						displayset = (LinkedList<CelebObj>) filterResults.values;

					notifyDataSetChanged();
				}

			}

			@Override
			protected FilterResults performFiltering(CharSequence query)
			{
				synchronized (lock)
				{
					List<CelebObj> tempList = new LinkedList<CelebObj>();

					for (int i = 0; i < dataset.size(); i++)
					{
						// Matches by case-insensitive substring; the length check drops queries
						// longer than the name, and an empty query matches every name. The query
						// "an" keeps both "Diana" and "Andy".
						if (query.length() <= (dataset.get(i).name.length()) && (dataset.get(i).name.toString().toLowerCase().contains(query
								.toString().toLowerCase())))
						{
							tempList.add(dataset.get(i));
						}
					}
					AppLog.log("");
					FilterResults filterResults = new FilterResults();
					filterResults.values = tempList;
					return filterResults;
				}
			}

		};
	}

	/**
	 * Returns the full list rather than the filtered one, so callers see every celebrity including
	 * those hidden by a search.
	 */
	public List<CelebObj> getListItems()
	{
		return dataset;
	}

}
