/*
 * Shows a tick-box list of filter options for one search category, taken from Shared: 0 for
 * locations, 1 for food types and 4 for partners. For any other searchby value the list stays null
 * and the count is 0. Tapping a row flips that item's checked flag in place and redraws the list.
 * getSelectedItemsString then joins the ids of the checked items with commas.
 */
package com.velneria.valnedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class DealsFilterAdapter extends BaseAdapter implements
		View.OnClickListener {
	private LayoutInflater mInflater = null;
	private List<ListItemObj> listOptional1 = null;
	private Byte lock = new Byte((byte) 0);
	private ApplicationEx appEx = null;
	private int searchby = 0;

	public DealsFilterAdapter(ApplicationEx appEx,
			View.OnClickListener listener, int searchby) {
		// Any exception while loading is only logged, so the adapter can end up empty instead of
		// failing to construct.
		try {
			this.appEx = appEx;
			this.searchby = searchby;
			this.mInflater = LayoutInflater.from(appEx);
			// 0 = location, 1 = food type, 4 = partner
			switch (searchby) {
			case 0:
				this.listOptional1 = Shared.getInstance().getLocationList(appEx);
				break;
			case 1:
				this.listOptional1 = Shared.getInstance().getFoodTypeList(appEx);
				break;
			case 4:
				this.listOptional1 = Shared.getInstance().getPartnerList(appEx);
				break;
			}
		} catch (Exception e) {
			AppLog.log("SignUpOptionalAdapter:" + e.getMessage());
		}
	}

	/**
	 * Fetches the list again for the same category, discarding the previous checked state unless
	 * Shared returns the same objects.
	 */
	public void reloadDataSet() {
		synchronized (lock) {
			switch (searchby) {
			case 0:
				this.listOptional1 = Shared.getInstance().getLocationList(appEx);
				break;
			case 1:
				this.listOptional1 = Shared.getInstance().getFoodTypeList(appEx);
				break;
			case 4:
				this.listOptional1 = Shared.getInstance().getPartnerList(appEx);
				break;
			}
			super.notifyDataSetChanged();
		}
	}

	public int getCount() {
		synchronized (lock) {
			return (listOptional1 == null ? 0 : listOptional1.size());
		}
	}

	public Object getItem(int index) {
		synchronized (lock) {
			return (listOptional1 == null ? null : listOptional1.get(index));
		}
	}

	public long getItemId(int id) {
		return (id);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			Object obj = this.getItem(position);
			if (obj == null)
				return (convertView);

			if (convertView == null)
				convertView = mInflater.inflate(
						R.layout.list_deal_filter_row, null);
			ListItemObj itemObj = (ListItemObj) obj;

			RelativeLayout panel = (RelativeLayout) convertView
					.findViewById(R.id.row_content);
			// The adapter itself handles row taps, and the position tag tells onClick which item
			// to toggle.
			panel.setOnClickListener(this);
			panel.setTag(R.id.listitem_position, position);

			TextView rowLabel = (TextView) convertView
					.findViewById(R.id.row_label);
			rowLabel.setText(itemObj.name);

			ImageView row_tick = (ImageView) convertView
					.findViewById(R.id.row_tick);
			// The tick drawable is cleared when the item is unchecked, so a recycled row never
			// keeps another item's tick.
			if (itemObj.checked) {
				row_tick.setBackgroundResource(R.drawable.tick);
			} else {
				row_tick.setBackgroundDrawable(null);
			}
			return (convertView);
		}
	}

	/**
	 * Returns the live list, so changes to checked made by callers show up here.
	 */
	public List<ListItemObj> getListItems() {
		return (this.listOptional1);
	}

	public String getSelectedItemsString() {
		StringBuffer buffer = new StringBuffer();
		boolean isnew = true;
		synchronized (lock) {
			for (ListItemObj itemObj : listOptional1) {
				if (itemObj.checked) {
					// With items 3, 5 and 7 where only 3 and 7 are checked, the result is "3,7".
					// With nothing checked it is "".
					buffer.append((isnew ? "" : ",") + itemObj.id);
					isnew = false;
				}
			}
		}
		return (buffer.toString());
	}

	public void onClick(View view) {
		int position = (Integer) view.getTag(R.id.listitem_position);
		synchronized (lock) {
			// The bounds check ignores a tap whose stored position is past the end of a list that
			// has since shrunk after a reload.
			if (position < listOptional1.size()) {
				ListItemObj itemObj = listOptional1.get(position);
				itemObj.checked = !itemObj.checked;
			}
		}

		// Called outside the lock so the redraw it triggers can take the lock in getView.
		this.notifyDataSetChanged();
	}
}
