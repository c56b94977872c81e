/*
 * Shows a tickable list of food types taken from Shared. Each row's tick follows the item's
 * checked flag. A row click flips that flag and redraws the list, and getSelectedItemsString joins
 * the checked items' ids. Every method that reads the list holds the lock monitor, which is
 * reentrant, so getView can call getItem and getCount while inside it.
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

public class FilterFoodtypeAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater = null;
	protected List<ListItemObj> listOptional1 = null;
	private Byte lock = new Byte((byte) 0);

	public FilterFoodtypeAdapter(ApplicationEx appEx) {
		try {
			mInflater = LayoutInflater.from(appEx);
			// If loading throws, the error is only logged and listOptional1 stays null, so
			// getCount gives 0 and the list is empty.
			listOptional1 = Shared.getInstance().getFoodTypeList(appEx);
		} catch (Exception e) {
			AppLog.log("SignUpOptionalAdapter:" + e.getMessage());
		}

	}

	@Override
	public int getCount() {
		synchronized (lock) {
			return (listOptional1 == null ? 0 : listOptional1.size());
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return (listOptional1 == null ? null : listOptional1.get(index));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			View view = null;
			Object obj = getItem(position);
			if (obj == null)
				return view;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_text_tick_row, null);
			}

			ListItemObj itemObj = (ListItemObj) obj;

			RelativeLayout panel = (RelativeLayout) convertView.findViewById(R.id.row_content);
			panel.setOnClickListener(this);
			// onClick reads this position back to find the item to toggle.
			panel.setTag(R.id.listitem_position, position);

			TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
			rowLabel.setText(itemObj.name);

			// Position 0 is tested first, so a one-row list gets only the top style. With three
			// rows, rows 0, 1 and 2 get top, middle and bottom.
			if(position==0){
				panel.setBackgroundResource(R.drawable.panel_top_style);
			}else if(position==getCount()-1){
				panel.setBackgroundResource(R.drawable.panel_bottom_style);
			}else{
				panel.setBackgroundResource(R.drawable.panel_middle_style);
			}

			// setBackgroundResource takes on the drawable's padding, so this keeps the horizontal
			// padding and zeroes top and bottom.
			panel.setPadding(panel.getPaddingLeft(), 0, panel.getPaddingRight(), 0);

			ImageView row_tick = (ImageView) convertView.findViewById(R.id.row_tick);

			if (itemObj.checked) {
				row_tick.setBackgroundResource(R.drawable.tick);
			} else
				row_tick.setBackgroundDrawable(null);
			return convertView;
		}
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public void onClick(View view) {
		int position;
		position = (Integer) view.getTag(R.id.listitem_position);

		synchronized (lock) {
			if (position < listOptional1.size()) {
				ListItemObj itemObj = listOptional1.get(position);
				// The shared ListItemObj is changed in place, so getListItems callers see it too,
				// and notifyDataSetChanged redraws the tick.
				itemObj.checked = !itemObj.checked;
			}
		}

		notifyDataSetChanged();
	}

	public String getSelectedItemsString() {
		StringBuffer buffer = new StringBuffer();
		boolean isnew = true;

		synchronized (lock) {
			// Checked ids are joined in list order, e.g. checked ids 4 and 9 give "4,9". With none
			// checked the result is empty.
			for (ListItemObj itemObj : listOptional1) {
				if (itemObj.checked) {
					buffer.append((!isnew ? "," : "") + itemObj.id);
					isnew = false;
				}
			}

		}

		return buffer.toString();
	}

	public List<ListItemObj> getListItems() {
		return listOptional1;
	}

}
